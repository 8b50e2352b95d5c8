/*
 * Holds the token and uid headers of a call between microservices. The uid must be exactly 15
 * uppercase letters or digits, while the token only needs 1 to 5000 characters.
 */
package com.quamevia.models;

import com.quamevia.anotaciones.Validacion;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Headers de una peticion entre microservicios.
 */
@Data
@AllArgsConstructor
public class HeaderMicroservicio {

  @Validacion(tipoDato = Validacion.tiposDato.VARCHAR, longitudMin = 1, longitudMax = 5000)
  private String token;

  @Validacion(tipoDato = Validacion.tiposDato.VARCHAR, longitudMin = 15, longitudMax = 15, caracteresValidos = Validacion.MAYUSCULAS_Y_NUMEROS)
  private String uid;
}
