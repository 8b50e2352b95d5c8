/*
 * Unchecked exception that Spring answers with HTTP 401 when it leaves a handler; Lombok's @Data
 * gives the error fields accessors, equals, hashCode and toString, and the constructor fills all
 * six fields at once.
 */
package com.quamevia.excepciones;

import lombok.Data;
import org.eclipse.microprofile.openapi.annotations.media.Schema;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.UNAUTHORIZED)
@Data
public class UnauthorizedException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  @Schema(example = "401.{Nombre-Microservicio}.{Código-Error}")
  private String codigo;

  @Schema(example = "No estas autorizado, favor de validar.")
  private String mensaje;

  @Schema(example = "UID201910011922")
  private String folio;

  @Schema(example = "https://portal-desarrollo.example/info#401.{Nombre-Microservicio}.{Código-Error}")
  private String info;

  @Schema(example = "Módulo en donde ocurrió el error.")
  private String proceso;

  @Schema(example = "El token no puede ser nulo o vacio..")
  private String detalles;

  public UnauthorizedException(final String estadoHttp, final String codigo, final String mensaje, final String uid, final String proceso,
      final String detalles) {

    // The code joins status, process and code in that order, so "401", "C10000", "Auth" gives
    // "401.Auth.C10000".
    this.codigo = estadoHttp + "." + proceso + "." + codigo;
    this.mensaje = mensaje;
    this.folio = uid;
    // info is the same fixed base text for every instance, whatever arguments are passed.
    this.info = "https://portal-desarrollo.example/info#";
    this.proceso = proceso;
    this.detalles = detalles;

  }
}
