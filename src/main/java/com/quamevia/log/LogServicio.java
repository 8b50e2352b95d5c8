package com.quamevia.log;

import com.quamevia.servicios.MetodosGenericos;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * Clase para el registro de bitacoras y errores
 */

public class LogServicio {

  private static final Logger serviceLogger = LogManager.getLogger(LogServicio.class);

  private static final String TIEMPO = "tiempo";

  private StringBuilder sb = null;

  private HashMap<String, DtoLog> hs = null;

  private static final String[] arrExclusions = {"WARN", "ERROR", "SEVERE", "EXCEPTION"};

  /**
   * Constructor de la clase
   */
  public LogServicio() {
    this.sb = new StringBuilder();
    this.hs = new HashMap<>();
  }

  /**
   * Método que registra el tiempo inicial de un servicio.
   *
   * @param nombreClaseMetodo Nombre de la clase que invocó el metodo
   * @param nombreAplicacion  Nombre del servicio
   */
  public void iniciarTiempoMetodo(final String nombreClaseMetodo, final String nombreAplicacion) {
    hs.put(nombreClaseMetodo, new DtoLog(nombreClaseMetodo, nombreAplicacion, System.currentTimeMillis()));
  }

  /**
   * Método que registra el tiempo final de un servicio.
   *
   * @param nombreClaseMetodo Nombre de la clase que invocó el metodo
   */
  public void terminarTiempoMetodo(final String nombreClaseMetodo) {
    // A name never started is ignored, so no null access happens here.
    if (null != hs.get(nombreClaseMetodo)) {
      // Replaces the start timestamp with elapsed milliseconds; calling twice would subtract a
      // duration from the clock.
      hs.get(nombreClaseMetodo).setTime(System.currentTimeMillis() - hs.get(nombreClaseMetodo).getTime());
      hs.get(nombreClaseMetodo).setTerminateTime(true);
    }
  }

  /**
   * Método que da formato a los registros consignador en los diferentes métodos
   *
   * @return Cadena con formato JSON
   */
  public String obtenerFormatoLogueo() {
    // sb is cleared first, so each call gives only the current entries.
    sb.setLength(0);
    int i = 0;
    for (final DtoLog bl : hs.values()) {
      sb.append("{");
      sb.append("\"servicio\":");
      sb.append("\"");
      sb.append(bl.getServicio());
      sb.append("\",");
      sb.append("\"Sistema\":");
      sb.append("\"");
      sb.append(bl.getSistema());
      sb.append("\",");
      sb.append("\"Tiempo\":");
      sb.append(bl.getTime());
      i++;
      // Only the last entry omits the trailing comma; the list has no enclosing brackets.
      if (hs.size() == i) {
        sb.append("}");
      } else {
        sb.append("},");
      }
    }
    return sb.toString();
  }

  /**
   * Método que calcula el tiempo total invertido por la clase enviada
   *
   * @param nombreClaseMetodo Nombre de la clase del servicio a calcular el tiempo
   * @return tiempoTotal Tiempo total
   */
  public long obtenerTiempoTotal(final String nombreClaseMetodo) {
    // Sums all other services, then reduces the named one by that sum: named 500, others 120 and
    // 80 gives named 300 and a total of 500.
    long tiempoTotal = 0;
    for (final DtoLog value : hs.values()) {
      if (!value.getServicio().equals(nombreClaseMetodo)) {
        tiempoTotal += value.getTime();
      }
    }

    // Throws if nombreClaseMetodo was never started; the caller's catch then logs the exception
    // instead of the message.
    final Long aux = hs.get(nombreClaseMetodo).getTime();
    hs.get(nombreClaseMetodo).setTime(aux - tiempoTotal);
    tiempoTotal += hs.get(nombreClaseMetodo).getTime();
    return tiempoTotal;
  }

  /**
   * Método que registra mediante el Log4j los errores obtenidos en la capa de
   * servicios
   *
   * @param excepcion Error que se registrara
   * @param mensaje   Mensaje descriptivo del error
   */
  public void registrarExcepcion(final Exception excepcion, String mensaje) {

    // Resets the time context so the error line does not carry a prior duration.
    ThreadContext.put(TIEMPO, "0");
    final StringBuilder error = new StringBuilder();
    try {
      if ((mensaje != null) && !mensaje.equals("")) {
        mensaje = MetodosGenericos.limpiarCadenaConCaracteres(mensaje);
      }

      // On failure while building, the partial text is logged twice: once in the catch and again
      // below.
      if (excepcion.getStackTrace() != null) {
        error.append(formarCuerpoExcepcion(excepcion, mensaje));
      } else {
        error.append("Exception: ");
        error.append(excepcion);
        error.append((mensaje != null) && !mensaje.equals("") ? " MENSAJE -->> " + mensaje.trim() : "");
      }

    } catch (final Exception ex) {
      serviceLogger.error(error.toString().trim());
      serviceLogger.info(ex);
    }

    serviceLogger.error(error.toString().trim());
  }

  private StringBuilder formarCuerpoExcepcion(final Exception excepcion, final String mensaje) {
    final StringBuilder error = new StringBuilder();
    int i = 0;
    final int sizeStk = excepcion.getStackTrace().length;
    for (i = 0; i < sizeStk; i++) {
      // Reports only the first stack frame from the com.quamevia packages; if none exists the body is
      // empty.
      if (excepcion.getStackTrace()[i].getClassName().contains("com.quamevia")) {
        error.append("CLASE -->> ");
        error.append(excepcion.getStackTrace()[i].getClassName());
        error.append(" METODO -->> ");
        error.append(excepcion.getStackTrace()[i].getMethodName());
        error.append(" LINEA -->> ");
        error.append(excepcion.getStackTrace()[i].getLineNumber());
        error.append(" EXCEPTION -->> ");
        error.append(excepcion.toString().trim().replace("\"", "\\\""));
        error.append((mensaje != null) && !mensaje.equals("") ? " MENSAJE -->> " + mensaje.trim() : "");
        break;
      }
    }

    return error;
  }

  /**
   * Método que registra mediante el Log4j los mensajes obtenidos en la capa de
   * servicios
   *
   * @param nombreClaseMetodo Clase en la que se produjo el mensaje.
   * @param mensaje           Descripción del mensaje
   */
  public void registrarMensaje(final String nombreClaseMetodo, String mensaje) {

    try {

      // Closes every still-open timer before reporting, so nothing is left as a raw timestamp.
      for (final DtoLog value : hs.values()) {
        if (!value.isTerminateTime()) {
          hs.get(value.getServicio()).setTime(System.currentTimeMillis() - hs.get(value.getServicio()).getTime());
          hs.get(value.getServicio()).setTerminateTime(true);
        }
      }

      // Masks the level words so an info message is not taken for a warning or error by log
      // filters.
      for (final String exclusion : arrExclusions) {
        mensaje = mensaje.replace(exclusion, " T_T");
      }

      mensaje = MetodosGenericos.limpiarCadenaConCaracteres(mensaje);

      ThreadContext.put(TIEMPO, Long.toString(obtenerTiempoTotal(nombreClaseMetodo)));
      ThreadContext.put("servicios", obtenerFormatoLogueo());
      serviceLogger.info(mensaje.replace('\n', '_').replace('\r', '_').replace("\"", "\\\""));

      ThreadContext.put(TIEMPO, "0");

      // Clears all context values of this thread, including ones set by other code.
      ThreadContext.clearAll();

    } catch (final Exception ex) {
      serviceLogger.info(ex);
      serviceLogger.error(ex);
    }

  }

  /**
   * Método que registra mediante el Log4j las Tramas obtenidas en la capa de
   * servicios
   *
   * @param nombreClaseMetodo Nombre del servicio a registrar el Log
   * @param mensaje           Descripción del detalle del Log
   */
  public void registrarTramas(final String nombreClaseMetodo, final String mensaje) {

    ThreadContext.put("servicios", nombreClaseMetodo);
    // Throws if the name was never started; there is no catch here.
    ThreadContext.put(TIEMPO, Long.toString(System.currentTimeMillis() - hs.get(nombreClaseMetodo).getTime()));
    serviceLogger.info(mensaje.replace('\n', '_').replace('\r', '_'));
    ThreadContext.clearAll();
  }

}
