package com.quamevia.models;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Partes de un codigo compuesto como "200.Validar-Token.C00000".
 */
@Data
@AllArgsConstructor
public class RespuestasCodigo {

  /**
   * First dot-separated part of the compound code, e.g. "200".
   */
  private String estadoHttp;

  /**
   * Last part, e.g. "C00000". Any middle parts are dropped.
   */
  private String codigo;
}
