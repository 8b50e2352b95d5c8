package com.quamevia.iservicios;

public interface DaoUtilsService {

  /**
   * Builds the call text for a database function from schema, name and parameter list.
   */
  String obtenerFuncion(String nombreEsquema, String nombre, String parametros, int cantidadParametros);

  String obtenerProcedure(String nombreEsquema, String nombre, String parametros, int cantidadParametros);

}
