/*
 * Builds JDBC call escape strings for stored functions and procedures, so
 * obtenerFuncion("S","P","F",2) gives "{? = call S.P.F(?,?)}".
 */
package com.quamevia.servicios;

import com.quamevia.iservicios.DaoUtilsService;

public class DaoUtils implements DaoUtilsService{

  @Override
  public String obtenerFuncion(String esquema, String paquete, String nombre,
      int numParametros) {
    return "{? = call " + esquema + "." + paquete + "." +
        obtenerNombreSPFN(nombre, numParametros) + "}";
  }

  @Override
  public String obtenerProcedure(String esquema, String paquete, String nombre,
      int numParametros) {
    return "{ call " + esquema + "." + paquete + "." +
        obtenerNombreSPFN(nombre, numParametros) + "}";
  }
  
  private String obtenerNombreSPFN(String nombre, int numParametros) {
    String parametros = "";

    if (numParametros > 0) {
      for (int i=0; i<numParametros; i++) {
        parametros = parametros + "?,";
      }
    }
    // The space round trip drops the trailing comma: 3 gives "?,?,?," then "? ? ?" then "?,?,?".
    // Zero or a negative count gives "()".
    return nombre + "(" +
        parametros.replace(",", " ").trim().replace(" ", ",") + ")";
  }

}
