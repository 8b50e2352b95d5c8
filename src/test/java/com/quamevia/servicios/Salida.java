package com.quamevia.servicios;

import com.quamevia.anotaciones.Code;
import com.quamevia.anotaciones.Msj;

import lombok.Data;

/** Objeto de salida de las pruebas; empieza con el codigo de exito, como lo inician los llamadores. */
@Data
public class Salida {

  @Code
  private String codigo = "C00000";

  @Msj
  private String mensaje;
}
