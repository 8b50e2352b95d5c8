/*
 * Decrypts RSA-encrypted fields by reusing Cifrador's loop. desencriptarObjeto passes a predicate
 * for DesCifrarValorRSA and a function that decrypts with the private key of the given LlavesApi,
 * so error codes and the inactive switch work as in Cifrador. desencriptarTextoRSA decrypts a
 * single string, using a private key taken from a system property instead.
 */
package com.quamevia.servicios;

import com.quamevia.anotaciones.DesCifrarValorRSA;
import com.quamevia.iservicios.AbstractUtilsService;
import com.quamevia.models.llaves.LlavesApi;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Desencripta con RSA las propiedades marcadas con {@link DesCifrarValorRSA}.
 */
public class CifradorRSA extends AbstractUtilsService {

  /**
   * Must match the transformation the client used to encrypt, as in Ejemplo.cifrar.
   */
  private static final String ALGORITHM_CYPHER_RSA = "RSA/ECB/PKCS1Padding";

  private final Cifrador cifrador;

  /**
   * Defaults to active, so decryption runs unless false is passed.
   */
  public CifradorRSA() {
    this(true);
  }

  public CifradorRSA(final boolean activo) {
    this.cifrador = new Cifrador(activo);
  }

  public void desencriptarObjeto(final Object entrada, final Object salida, final LlavesApi llaves) throws Exception {
    cifrador.desencriptarCampos(entrada, salida,
        campo -> campo.isAnnotationPresent(DesCifrarValorRSA.class) && campo.getAnnotation(DesCifrarValorRSA.class).desEncriptar(),
        valor -> desencriptarRSA(valor, llaves.getLlavePrivada()));
  }

  /**
   * Desencripta un texto con la llave privada de la propiedad de sistema cifrado.rsa.llavePrivada.
   */
  public String desencriptarTextoRSA(final String texto) throws NoSuchAlgorithmException, InvalidKeySpecException,
      InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
    // The property must hold a Base64 PKCS#8 private key; JsonWebTokenRemesasTest sets it this
    // way.
    return desencriptarRSA(texto, System.getProperty("cifrado.rsa.llavePrivada"));
  }

  /**
   * Decodes the Base64 PKCS#8 key and the Base64 ciphertext, then reads the decrypted bytes as
   * UTF-8.
   */
  private static String desencriptarRSA(final String texto, final String llavePrivada) throws NoSuchAlgorithmException,
      InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
      UnsupportedEncodingException {
    final Cipher cipher = Cipher.getInstance(ALGORITHM_CYPHER_RSA);
    cipher.init(Cipher.DECRYPT_MODE,
        KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(llavePrivada))));
    return new String(cipher.doFinal(Base64.decodeBase64(texto)), ENCODE_UTF8);
  }
}
