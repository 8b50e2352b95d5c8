/*
 * Checks that ValidarDto decrypts annotated fields before validating them. The helpers encrypt
 * test values either with AES-CBC under a fixed key and IV, or with RSA under a freshly generated
 * 2048-bit pair. The tests then expect the plain value written back into the object and a valid
 * Salida. When decryption fails, they expect code C20016 with a message naming the field. A field
 * declared in the parent Base is handled as well as one declared in the subclass.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quamevia.anotaciones.DesCifrarValor;
import com.quamevia.anotaciones.DesCifrarValorRSA;
import com.quamevia.anotaciones.Validacion;
import com.quamevia.anotaciones.Validacion.tiposDato;
import com.quamevia.models.llaves.LlavesApi;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;

import org.junit.jupiter.api.Test;

class ValidarDtoTest {

  /**
   * Both strings are 16 ASCII characters, giving a 128-bit AES key and an IV that matches the
   * 16-byte AES block.
   */
  static final String LLAVE_AES = "llave-de-prueba1";
  static final String IV_AES = "vector-de-prueba";

  @Data
  public static class Base {
    @DesCifrarValor
    @Validacion(tipoDato = tiposDato.VARCHAR, longitudMin = 1, longitudMax = 40, caracteresValidos = Validacion.LETRAS)
    private String nombre;
  }

  @Data
  public static class PeticionCifrada extends Base {
    @DesCifrarValorRSA
    @Validacion(tipoDato = tiposDato.NUMERIC, longitudMin = 1, longitudMax = 40)
    private String cuenta;
  }

  /**
   * Encrypts with the same key and IV that the first test publishes as system properties, so
   * ValidarDto can reverse it.
   */
  static String cifrarAES(String texto) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LLAVE_AES.getBytes(StandardCharsets.UTF_8), "AES"),
        new IvParameterSpec(IV_AES.getBytes(StandardCharsets.UTF_8)));
    return Base64.getEncoder().encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
  }

  static String cifrarRSA(String texto, Key llavePublica) throws Exception {
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, llavePublica);
    return Base64.getEncoder().encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
  }

  static KeyPair generarLlaves() throws Exception {
    KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
    generador.initialize(2048);
    return generador.generateKeyPair();
  }

  @Test
  void validarPeticionDesencriptaCampoHeredadoYValida() throws Exception {
    // The properties are set before validarPeticion runs and stay set for the rest of the JVM.
    System.setProperty("cifrado.aes.llave", LLAVE_AES);
    System.setProperty("cifrado.aes.iv", IV_AES);
    PeticionCifrada peticion = new PeticionCifrada();
    peticion.setNombre(cifrarAES("Ana"));
    peticion.setCuenta("12345");
    Salida salida = new Salida();
    new ValidarDto().validarPeticion(peticion, salida);
    assertEquals("Ana", peticion.getNombre());
    assertEquals("C00000", salida.getCodigo());
    assertEquals("<<VALIDO>>", salida.getMensaje());

    byte[] danado = Base64.getDecoder().decode(cifrarAES("Ana"));
    // "Ana" fits in one 16-byte block, so flipping a bit in its last byte garbles the whole
    // decrypted block and the padding check almost surely fails, which the test expects to surface
    // as C20016.
    danado[danado.length - 1] ^= 1;
    peticion.setNombre(Base64.getEncoder().encodeToString(danado));
    salida = new Salida();
    new ValidarDto().validarPeticion(peticion, salida);
    assertEquals("C20016", salida.getCodigo());
    assertEquals("No fue posible desencriptar el dato 'nombre'.", salida.getMensaje());
  }

  @Test
  void validarPeticionRSADesencriptaConLasLlavesDelApi() throws Exception {
    KeyPair llaves = generarLlaves();
    PeticionCifrada peticion = new PeticionCifrada();
    // nombre is left in plain text, and on the RSA path the test still expects a valid result.
    peticion.setNombre("Luis");
    peticion.setCuenta(cifrarRSA("4321", llaves.getPublic()));
    Salida salida = new Salida();
    new ValidarDto().validarPeticionRSA(peticion, salida, new LlavesApi(
        Base64.getEncoder().encodeToString(llaves.getPublic().getEncoded()),
        Base64.getEncoder().encodeToString(llaves.getPrivate().getEncoded())));
    assertEquals("4321", peticion.getCuenta());
    assertEquals("<<VALIDO>>", salida.getMensaje());

    // Encrypted under an unrelated key pair, so the private key supplied below cannot recover it;
    // the public key is passed as null.
    peticion.setCuenta(cifrarRSA("4321", generarLlaves().getPublic()));
    salida = new Salida();
    new ValidarDto().validarPeticionRSA(peticion, salida, new LlavesApi(null,
        Base64.getEncoder().encodeToString(llaves.getPrivate().getEncoded())));
    assertEquals("C20016", salida.getCodigo());
    assertEquals("No fue posible desencriptar el dato 'cuenta'.", salida.getMensaje());
  }
}
