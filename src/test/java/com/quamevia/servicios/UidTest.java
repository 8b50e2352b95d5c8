/*
 * Checks the Uid helpers: a generated id of length 15 passes validation, and validation rejects
 * blank, short and lower-case values with different exception types, codes and detail messages.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamevia.excepciones.BadRequestException;
import com.quamevia.excepciones.UnauthorizedException;

import org.junit.jupiter.api.Test;

class UidTest {

  @Test
  void generarUidDaUnUidValido() {
    String uid = Uid.generarUid(15, 3);
    assertEquals(15, uid.length());
    assertTrue(Uid.validarUid(uid));
    // With a length of 10 the test expects the literal "0" instead of a 10-character id.
    assertEquals("0", Uid.generarUid(10, 3));
  }

  @Test
  void validarUidRechaza() {
    // A blank value raises UnauthorizedException with a 401 code, while a too-short value raises
    // BadRequestException with a 400 code.
    assertEquals("401.Uid-validarUid.C20001", assertThrows(UnauthorizedException.class, () -> Uid.validarUid(" ")).getCodigo());
    BadRequestException corto = assertThrows(BadRequestException.class, () -> Uid.validarUid("UID2019"));
    assertEquals("400.Uid-validarUid.C20001", corto.getCodigo());
    assertEquals("El uid debe tener una longitud de 15.", corto.getDetalles());
    assertEquals("El uid solo debe contener números y letras",
        assertThrows(BadRequestException.class, () -> Uid.validarUid("uid201910011922")).getDetalles());
  }
}
