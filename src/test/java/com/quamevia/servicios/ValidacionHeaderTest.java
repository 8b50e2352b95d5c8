/*
 * Checks that ValidacionHeader writes its verdict into a Salida: valid data leaves "<<VALIDO>>" or
 * code C00000, and a bad value sets C10000 with a message naming the header and its value.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidacionHeaderTest {

  @Test
  void validarDatosApiNombraElHeader() {
    Salida salida = new Salida();
    new ValidacionHeader().validarDatosApi("API-01", "REQ-01", "token", salida);
    assertEquals("<<VALIDO>>", salida.getMensaje());

    salida = new Salida();
    // An underscore in the request id is rejected, where the hyphen above is accepted.
    new ValidacionHeader().validarDatosApi("API-01", "REQ_01", "token", salida);
    assertEquals("C10000", salida.getCodigo());
    assertTrue(salida.getMensaje().startsWith(" El dato 'x-request-id' con valor 'REQ_01' NO es válido."), salida.getMensaje());
  }

  @Test
  void validarUid() {
    Salida salida = new Salida();
    new ValidacionHeader().validarUid("UID201910011922", salida);
    assertEquals("C00000", salida.getCodigo());

    salida = new Salida();
    // The lower-case form of the uid accepted just above is rejected.
    new ValidacionHeader().validarUid("uid201910011922", salida);
    assertEquals("C10000", salida.getCodigo());
  }
}
