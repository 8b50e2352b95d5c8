/*
 * Declares the headers of an API request and their @Validacion rules. The access and request ids
 * take 1 to 50 letters, digits or hyphens. The token only needs 1 to 5000 characters, with no
 * character restriction.
 */
package com.quamevia.models;

import com.quamevia.anotaciones.Validacion;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Headers de una peticion al API.
 */
@Data
@AllArgsConstructor
public class HeaderApi {

  @Validacion(tipoDato = Validacion.tiposDato.VARCHAR, longitudMin = 1, longitudMax = 50, caracteresValidos = Validacion.LETRAS_Y_NUMEROS + "-")
  private String accesoId;

  @Validacion(tipoDato = Validacion.tiposDato.VARCHAR, longitudMin = 1, longitudMax = 50, caracteresValidos = Validacion.LETRAS_Y_NUMEROS + "-")
  private String requestId;

  @Validacion(tipoDato = Validacion.tiposDato.VARCHAR, longitudMin = 1, longitudMax = 5000)
  private String token;
}
