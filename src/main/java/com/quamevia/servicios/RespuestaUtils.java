/*
 * Reads and writes a response code and message on any object by finding its fields annotated with
 * Code and Msj, inherited ones included. Writes go through PropertyUtils and need a public setter
 * named after the field, while reads take the field value directly. Reflection errors are
 * swallowed, which leaves the field unchanged or the result at its default.
 */
package com.quamevia.servicios;

import com.quamevia.anotaciones.Code;
import com.quamevia.anotaciones.Msj;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

public class RespuestaUtils {

  /**
   * Every field marked Code gets codigo and every field marked Msj gets mensaje. An object with no
   * marked fields is left as it was.
   */
  protected static void escribirRespuesta(final Object obj, final String codigo, final String mensaje) {
    FieldUtils.getFieldsListWithAnnotation(obj.getClass(), Code.class)
      .forEach(code -> {
        try {
          PropertyUtils.setProperty(obj, code.getName(), codigo);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
        }
      });
      FieldUtils.getFieldsListWithAnnotation(obj.getClass(), Msj.class)
        .forEach(msj -> {
          try {
            PropertyUtils.setProperty(obj, msj.getName(), mensaje);
          } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
          }
        });
  }
  
  protected static String obtenerCodigoRespuesta(final Object obj) {
    String code = "";
    // With several marked fields the last one in the list wins. With none the result is the empty
    // string, and a null field gives null.
    for (Field f : FieldUtils.getFieldsListWithAnnotation(obj.getClass(), Code.class)) {
      try {
        // setAccessible lets private fields be read without a getter.
        f.setAccessible(true);
        code = (String) f.get(obj);
      } catch (Exception e) {
      }
    }
    return code;
  }
  
  protected static String obtenerMensajeRespuesta(final Object obj) {
    String mensaje = "";
    for (Field f : FieldUtils.getFieldsListWithAnnotation(obj.getClass(), Msj.class)) {
      try {
        f.setAccessible(true);
        mensaje = (String) f.get(obj);
      } catch (Exception e) {
      }
    }
    return mensaje;
  }
  
  protected static void escribirMensajeRespuesta(final Object obj, String mensaje) {
    FieldUtils.getFieldsListWithAnnotation(obj.getClass(), Msj.class)
      .forEach(msj -> {
        try {
          PropertyUtils.setProperty(obj, msj.getName(), mensaje);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
        }
      });
  }
  
  protected static void escribirCodigoRespuesta(final Object obj, final String codigo) {
    FieldUtils.getFieldsListWithAnnotation(obj.getClass(), Code.class)
    .forEach(code -> {
      try {
        PropertyUtils.setProperty(obj, code.getName(), codigo);
      } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
      }
    });
  }
  
}
