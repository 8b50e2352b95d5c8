/*
 * Decrypts in place the String fields of an object that a predicate selects, stops at the first
 * failure and reports it into a separate output object through RespuestaUtils. desencriptarObjeto
 * supplies the DesCifrarValor marker and AES decryption with the key and IV taken from system
 * properties. desencriptarCampos is package-visible, so CifradorRSA reuses the same loop and error
 * mapping with its own marker and RSA. An instance built inactive touches neither object.
 */
package com.quamevia.servicios;

import com.quamevia.anotaciones.DesCifrarValor;
import com.quamevia.iservicios.AbstractUtilsService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Desencripta con AES las propiedades marcadas con {@link DesCifrarValor}; la llave y el vector se
 * leen de las propiedades de sistema cifrado.aes.llave y cifrado.aes.iv.
 */
public class Cifrador extends AbstractUtilsService {

  /** Tipo de error de MAP_ERRORES_DESENCRIPTAR que corresponde a cada excepcion. */
  private static final Map<Class<?>, String> TIPOS_ERROR = Map.of(
      BadPaddingException.class, "BAD_PADDING",
      IllegalBlockSizeException.class, "ILLEGAL_BLOCKSIZE",
      InvalidAlgorithmParameterException.class, "INVALID_ALGORITHM",
      InvalidKeyException.class, "INVALID_KEY",
      NoSuchAlgorithmException.class, "NOSUCH_ALGORITHM",
      NoSuchPaddingException.class, "NOSUCH_PADDING",
      UnsupportedEncodingException.class, "UNSUPPORTED_ENCODING");

  /**
   * When false, desencriptarCampos returns at once, so neither desencriptarObjeto here nor
   * CifradorRSA's path changes the entry or writes to salida.
   */
  private final boolean activo;

  /** Funcion que desencripta un valor. */
  interface Descifrado {
    /**
     * May throw any exception; desencriptarCampos turns it into an error code instead of letting
     * it propagate.
     */
    String aplicar(String valor) throws Exception;
  }

  public Cifrador(final boolean activo) {
    this.activo = activo;
  }

  public void desencriptarObjeto(final Object entrada, final Object salida) throws Exception {
    // Both conditions are needed: a field annotated with desEncriptar() false is left as it is,
    // still encrypted.
    desencriptarCampos(entrada, salida,
        campo -> campo.isAnnotationPresent(DesCifrarValor.class) && campo.getAnnotation(DesCifrarValor.class).desEncriptar(),
        this::desencriptarAES);
  }

  /**
   * Reemplaza cada propiedad String marcada y con valor por su valor desencriptado; al primer
   * error escribe en salida el codigo y el mensaje, y se detiene.
   */
  void desencriptarCampos(final Object entrada, final Object salida, final Predicate<Field> marcado,
      final Descifrado descifrado) throws Exception {
    if (!activo) {
      return;
    }
    // Fields are handled one after another, so if a later field fails, fields before it stay
    // decrypted in the entry object.
    for (final Field campo : ObtenerCamposAValidar(entrada)) {
      // Only String fields are decrypted; a marked field of any other type is skipped without an
      // error.
      if (campo.getType() != String.class || !marcado.test(campo)) {
        continue;
      }
      final String valor = (String) FieldUtils.readField(campo, entrada, true);
      // Null and empty values are skipped without an error, so an absent optional value passes
      // through untouched.
      if (valor == null || valor.isEmpty()) {
        continue;
      }
      try {
        FieldUtils.writeField(campo, entrada, descifrado.aplicar(valor), true);
      } catch (final Exception excepcion) {
        // The map's exception classes are unrelated to one another, so at most one key matches
        // despite Map.of's unspecified order. For example, a BadPaddingException from a wrong key
        // gives BAD_PADDING. Anything else gives GENERAL, including the NullPointerException that
        // desencriptarAES throws when a cifrado.aes property is unset.
        final String tipo = TIPOS_ERROR.entrySet().stream().filter(error -> error.getKey().isInstance(excepcion))
            .map(Map.Entry::getValue).findFirst().orElse("GENERAL");
        // The message names the field but not its value.
        RespuestaUtils.escribirRespuesta(salida, (String) MAP_ERRORES_DESENCRIPTAR.get(tipo),
            "No fue posible desencriptar el dato '" + campo.getName() + "'.");
        // Returning here leaves every later field still encrypted.
        return;
      }
    }
  }

  /**
   * The property strings' UTF-8 bytes are used directly as key and IV, not decoded first, so their
   * byte lengths must suit AES. Only the input value is Base64-decoded, and the plaintext is read
   * back as UTF-8.
   */
  private String desencriptarAES(final String valor) throws Exception {
    final Cipher cipher = Cipher.getInstance(ALGORITHM_CYPHER_PKCS5PADDING);
    cipher.init(Cipher.DECRYPT_MODE,
        new SecretKeySpec(System.getProperty("cifrado.aes.llave").getBytes(ENCODE_UTF8), ALGORITHM_METHOD_AES),
        new IvParameterSpec(System.getProperty("cifrado.aes.iv").getBytes(ENCODE_UTF8)));
    return new String(cipher.doFinal(Base64.decodeBase64(valor)), ENCODE_UTF8);
  }
}
