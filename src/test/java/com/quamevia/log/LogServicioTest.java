/*
 * Checks LogServicio's console format by capturing System.out while one service timer runs nested
 * inside a method timer, and then a message and an exception are logged. The first line must carry
 * the total time and both service entries. It must also carry the message in altered form:
 * "Operación sin ERROR" comes out as "Operacion sin  T_T". The second line is the ERROR line with
 * class, method, line and exception.
 */
package com.quamevia.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class LogServicioTest {

  @Test
  void registraTiemposMensajesYExcepciones() throws Exception {
    ByteArrayOutputStream capturado = new ByteArrayOutputStream();
    PrintStream original = System.out;
    // Autoflush keeps every line in the buffer, and the finally block puts back the real
    // System.out even when logging throws.
    System.setOut(new PrintStream(capturado, true, StandardCharsets.UTF_8));
    try {
      LogServicio log = new LogServicio();
      log.iniciarTiempoMetodo("ConsultaSaldo", "remesas");
      log.iniciarTiempoMetodo("ServicioExterno", "core");
      // The 30 ms pause is what makes the total time check below, at least 30, meaningful.
      Thread.sleep(30);
      log.terminarTiempoMetodo("ServicioExterno");
      log.registrarMensaje("ConsultaSaldo", "Operaci\u00f3n sin ERROR");
      log.registrarExcepcion(new IllegalStateException("falla"), "Conexi\u00f3n rechazada");
    } finally {
      System.setOut(original);
    }
    String[] lineas = capturado.toString(StandardCharsets.UTF_8).split("\n");
    assertTrue(lineas[0].matches("INFO  tiempo=(\\d+) servicios=.*\"servicio\":\"ConsultaSaldo\",\"Sistema\":\"remesas\".* Operacion sin  T_T"),
        lineas[0]);
    assertTrue(lineas[0].contains("{\"servicio\":\"ServicioExterno\",\"Sistema\":\"core\",\"Tiempo\":"), lineas[0]);
    assertTrue(Long.parseLong(lineas[0].replaceAll("INFO  tiempo=(\\d+) .*", "$1")) >= 30, lineas[0]);
    assertTrue(lineas[1].matches("ERROR tiempo=0 servicios= CLASE -->> com.quamevia.log.LogServicioTest METODO -->> "
        + "registraTiemposMensajesYExcepciones LINEA -->> \\d+ EXCEPTION -->> java.lang.IllegalStateException: falla MENSAJE -->> Conexion rechazada"),
        lineas[1]);
  }
}
