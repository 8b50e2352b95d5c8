package com.quamevia.log;

import lombok.Data;

/**
 * Clase para manejar el tiempo de un servicio
 */
@Data
public class DtoLog {

  private String servicio;

  private String sistema;

  /**
   * Holds the start time in milliseconds until finished, then the elapsed time.
   */
  private Long time;

  private boolean terminateTime = false;

  public DtoLog(final String servicio, final String sistema, final Long time) {
    this.servicio = servicio;
    this.sistema = sistema;
    this.time = time;
  }
}
