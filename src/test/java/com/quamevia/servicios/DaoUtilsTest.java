/*
 * Checks the JDBC call strings DaoUtils builds: a function gets a return placeholder and one ? per
 * parameter, and zero parameters give empty parentheses.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DaoUtilsTest {

  @Test
  void textoDeFuncionYProcedimiento() {
    assertEquals("{? = call ESQ.PAQ.FN_SALDO(?,?,?)}", new DaoUtils().obtenerFuncion("ESQ", "PAQ", "FN_SALDO", 3));
    assertEquals("{ call ESQ.PAQ.SP_CIERRE()}", new DaoUtils().obtenerProcedure("ESQ", "PAQ", "SP_CIERRE", 0));
  }
}
