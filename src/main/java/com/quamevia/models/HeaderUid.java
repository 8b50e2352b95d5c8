/*
 * Wraps the process uid alone, under the same rule as in HeaderMicroservicio: exactly 15 uppercase
 * letters or digits.
 */
package com.quamevia.models;

import com.quamevia.anotaciones.Validacion;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Header con el uid del proceso.
 */
@Data
@AllArgsConstructor
public class HeaderUid {

  @Validacion(tipoDato = Validacion.tiposDato.VARCHAR, longitudMin = 15, longitudMax = 15, caracteresValidos = Validacion.MAYUSCULAS_Y_NUMEROS)
  private String uid;
}
