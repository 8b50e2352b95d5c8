package com.quamevia.iservicios;

public interface DaoUtilsService {

  /**
   * Builds the call text for a database function from schema, package, name and parameter count.
   */
  String obtenerFuncion(String esquema, String paquete, String nombre, int numParametros);

  String obtenerProcedure(String esquema, String paquete, String nombre, int numParametros);

}
