package com.quamevia.models.llaves;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Llaves RSA de un API (Base64), publica X.509 y privada PKCS#8.
 */
@Data
@AllArgsConstructor
public class LlavesApi {

  /**
   * Base64 X.509 key that the client encrypts with.
   */
  private String llavePublica;

  /**
   * Base64 PKCS#8 key that CifradorRSA decrypts fields with.
   */
  private String llavePrivada;
}
