/*
 * Signs a token with a fresh RSA pair, its subject being the user encrypted with the public key,
 * then exercises validarTokenJwt. The right user keeps C00000. A wrong user or an empty token
 * throws BadRequestException, and a token signed by another key throws
 * InternalServerErrorException.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quamevia.excepciones.BadRequestException;
import com.quamevia.excepciones.InternalServerErrorException;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.KeyPair;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class JsonWebTokenRemesasTest {

  @Test
  void validarTokenJwt() throws Exception {
    KeyPair llaves = ValidarDtoTest.generarLlaves();
    // Sets the same property that CifradorRSA.desencriptarTextoRSA reads, holding the private half
    // of the pair whose public key encrypted the subject.
    System.setProperty("cifrado.rsa.llavePrivada", Base64.getEncoder().encodeToString(llaves.getPrivate().getEncoded()));
    String publica = Base64.getEncoder().encodeToString(llaves.getPublic().getEncoded());
    String token = Jwts.builder().setSubject(ValidarDtoTest.cifrarRSA("usuario1", llaves.getPublic()))
        .signWith(llaves.getPrivate(), SignatureAlgorithm.RS256).compact();

    Salida salida = new Salida();
    // Clearing the code first means the C00000 assertion proves that validarTokenJwt wrote it.
    salida.setCodigo(null);
    JsonWebTokenRemesas.validarTokenJwt(publica, "usuario1", token, salida);
    assertEquals("C00000", salida.getCodigo());

    assertEquals("Usuario incorrecto.", assertThrows(BadRequestException.class,
        () -> JsonWebTokenRemesas.validarTokenJwt(publica, "usuario2", token, new Salida())).getDetalles());
    // The two failure codes differ in status and method part: an empty token gives 400, a foreign
    // signature gives 500.
    assertEquals("400.JsonWebTokenRemesas-validarToken.C20001", assertThrows(BadRequestException.class,
        () -> JsonWebTokenRemesas.validarTokenJwt(publica, "usuario1", "", new Salida())).getCodigo());
    String otraFirma = Jwts.builder().setSubject("x").signWith(ValidarDtoTest.generarLlaves().getPrivate(), SignatureAlgorithm.RS256).compact();
    assertEquals("500.JsonWebTokenRemesas-validarTokenJwt.C20001", assertThrows(InternalServerErrorException.class,
        () -> JsonWebTokenRemesas.validarTokenJwt(publica, "usuario1", otraFirma, new Salida())).getCodigo());
  }
}
