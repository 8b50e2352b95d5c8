/*
 * Base for services, holding result-code and AES cipher-name constants and two per-instance maps
 * from a cipher failure kind to an error code. It also has reflection helpers: two check whether a
 * type name is a wrapper or primitive type, one gathers a DTO's declared fields including
 * inherited ones, and one trims dots from a field path. The methods share no state and can be
 * called in any order.
 */
package com.quamevia.iservicios;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractUtilsService {

  public static final String CODIGO_EXITO = "C00000";
  public static final String CODIGO_ERROR_GENERAL = "C20000";
  public static final String CODIGO_ERROR_CAMPO_DEFAULT = "C10000";

  public static final String ENCODE_UTF8 = "UTF-8";
  public static final String ALGORITHM_METHOD_AES = "AES";
  public static final String ALGORITHM_CYPHER_PKCS5PADDING = "AES/CBC/PKCS5Padding";

  public static final String ENCRIPTAR = "ENCRIPTAR";
  public static final String DESENCRIPTAR = "DESENCRIPTAR";

  /**
   * The decryption map uses the same keys, so callers pick the map by operation and look up the
   * failure kind, e.g. "BAD_PADDING" gives C20005 here and C20016 when decrypting.
   */
  public Map<Object, Object> MAP_ERRORES_ENCRIPTAR = new HashMap<Object, Object>() {
    private static final long serialVersionUID = 1L;

    {
      put("BAD_PADDING", "C20005");
      put("ILLEGAL_BLOCKSIZE", "C20006");
      put("INVALID_ALGORITHM", "C20007");
      put("ILLEGAL_KEYSIZE", "C20008");
      put("INVALID_KEY", "C20009");
      put("NOSUCH_ALGORITHM", "C20010");
      put("NOSUCH_PADDING", "C20011");
      put("UNSUPPORTED_ENCODING", "C20012");
      put("GENERAL", "C20015");
    }
  };

  public Map<Object, Object> MAP_ERRORES_DESENCRIPTAR = new HashMap<Object, Object>() {
    private static final long serialVersionUID = 1L;

    {
      put("BAD_PADDING", "C20016");
      put("ILLEGAL_BLOCKSIZE", "C20017");
      put("INVALID_ALGORITHM", "C20018");
      put("ILLEGAL_KEYSIZE", "C20019");
      put("INVALID_KEY", "C20020");
      put("NOSUCH_ALGORITHM", "C20021");
      put("NOSUCH_PADDING", "C20022");
      put("UNSUPPORTED_ENCODING", "C20023");
      put("GENERAL", "C20026");
    }
  };

  /**
   * Matches by substring, so a generic type name such as "java.util.List<java.lang.Integer>"
   * returns true, while primitives are not listed and "int" returns false; a null tipo throws.
   */
  public boolean ValidaTipoLista(final String tipo) {
    boolean esListaNormal = false;
    final Class[] arrayTipos = {String.class, Integer.class, Double.class, Short.class, Long.class, Byte.class, Float.class, Boolean.class};
    for (int i = 0; i < arrayTipos.length; i++) {

      // Class.toString gives "class java.lang.Integer", which this turns into "java.lang.Integer".
      final String arrayClass = arrayTipos[i].toString().replace("class", "").trim();
      if (tipo.contains(arrayClass)) {
        esListaNormal = true;
        break;
      }

    }
    return esListaNormal;
  }

  public boolean ValidaTipoAtributo(final String tipo) {
    boolean esatributoNormal = false;
    final Class[] arrayTipos = {String.class, Integer.class, Double.class, Short.class, Long.class, Byte.class, Float.class, Boolean.class,
        int.class, double.class, char.class, byte.class, short.class, long.class, float.class, boolean.class};
    for (int i = 0; i < arrayTipos.length; i++) {

      // Primitive classes print without the "class" prefix, e.g. "int"; the whole name must match.
      final String arrayClass = arrayTipos[i].toString().replace("class", "").trim();
      // Unlike ValidaTipoLista, the whole name must match, so "class java.lang.Long" is true but
      // "java.util.List<java.lang.Long>" is false.
      if (tipo.replace("class ", "").equals(arrayClass)) {
        esatributoNormal = true;
        break;
      }

    }
    return esatributoNormal;
  }

  /**
   * Walks the superclass chain without instantiating it; a null dto yields an empty list.
   */
  public static List<Field> ObtenerCamposAValidar(final Object dto)
      throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
      SecurityException {

    final List<Field> listaCampos = new ArrayList<>();

    if (dto != null) {
      // para campos heredados
      Class<?> superClass = dto.getClass();
      // The loop steps to the superclass before adding, so it records the direct parent first and
      // stops after java.lang.Object; the list ends with the dto's own fields.
      do {
        superClass = superClass.getSuperclass();

        listaCampos.addAll(Arrays.asList(superClass.getDeclaredFields()));

      } while (!superClass.getName().contains("java.lang.Object"));

      // para campos propios
      listaCampos.addAll(Arrays.asList(dto.getClass().getDeclaredFields()));

    }

    return listaCampos;
  }

  public String LimpiarCampo(final String campo) {
    // Dots become spaces so trim removes the outer ones before spaces turn back into dots, e.g.
    // ".dto.nombre." gives "dto.nombre" and "a b" gives "a.b".
    return campo.replace(".", " ").trim().replace(" ", ".");
  }

}
