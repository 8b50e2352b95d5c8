/*
 * Checks a signed JWT against an RSA public key and an expected user, and on success writes a
 * success code and message into the caller's response object through RespuestaUtils.
 * validarTokenJwt is the public entry and validarToken does the checks. generarExcepcion raises
 * the 400 errors, which pass through unchanged, while any other failure becomes a 500.
 */
package com.quamevia.servicios;

import com.quamevia.excepciones.BadRequestException;
import com.quamevia.excepciones.InternalServerErrorException;
import com.quamevia.iservicios.AbstractUtilsService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class JsonWebTokenRemesas {

  /**
   * Any exception other than BadRequestException is rethrown as InternalServerErrorException with
   * the original message as detail. This includes a bad signature, a malformed or expired token
   * and an undecodable key.
   */
  public static void validarTokenJwt(String clavePublica, String usuarioToken, String token, Object objetoSalida) {
    try {
      System.out.println("ENTRA A validarTokenJwt");
      validarToken(clavePublica, usuarioToken, token, objetoSalida);
    } catch (BadRequestException bad_excepcion) {
      throw bad_excepcion;
    } catch (Exception excepcion) {
      System.out.println("EXCEPCION: "+excepcion.getMessage());
      // Se arroja excepcion generica, al surgir un error no contemplado.
      throw new InternalServerErrorException("500", "C20001", "Ocurrió un incoveniente al procesar la solicitud.",
          "-", "JsonWebTokenRemesas-validarTokenJwt", excepcion.getMessage());
    }
  }
  
  private static void validarToken(String clavePublica, String usuarioToken, String token, Object objetoSalida)
      throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException,
      IllegalBlockSizeException, BadPaddingException, IOException {
    System.out.println("ENTRA A validarToken");
    if (token == null || token.isEmpty()) {
      // Se arroja un excepcion 400 por validacion de datos de entrada correctos
        System.out.println("EL TOKEN ES NULO");
      generarExcepcion("El token es requerido.");
    }else {
        System.out.println("EL TOKEN NO ES NULO");
        PublicKey publicKey = obtenerPublicKey(clavePublica);
        System.out.println("OBTIENE LLAVE PUBLICA");
        // parseClaimsJws verifies the signature with the public key and throws on unsigned or
        // expired tokens, so claims are only read from a verified token.
        Claims claims = Jwts.parser()
                .setSigningKey(publicKey)
                .parseClaimsJws(token).getBody();
        System.out.println("OBTIENE CLAIMS");
        // The null check runs first, so a token without a subject never reaches decryption. The
        // subject is RSA-encrypted and must decrypt to exactly usuarioToken.
        if (claims.getSubject() == null || !new CifradorRSA().desencriptarTextoRSA(claims.getSubject()).equals(usuarioToken)) {
            // Se arroja un excepcion 400 por validacion de datos de entrada correctos
            System.out.println("USUARIO INCORRECTO");
            generarExcepcion("Usuario incorrecto.");
        }
        System.out.println("EXITO AL VALIDAR JWT");
        // Reached only when neither check threw, because generarExcepcion never returns.
        RespuestaUtils.escribirRespuesta(objetoSalida, AbstractUtilsService.CODIGO_EXITO, "La validación del token se realizó correctamente.");
    }
  }
  
  /**
   * Expects Base64 of an X.509 SubjectPublicKeyInfo with no PEM header or footer lines.
   */
  private static PublicKey obtenerPublicKey(String clavePublica) throws NoSuchAlgorithmException, InvalidKeySpecException {
    System.out.println("ENTRA A obtenerPublicKey");
    byte[] decode = Base64.decodeBase64(clavePublica);
    System.out.println("OBTUVO DECODE");
    X509EncodedKeySpec spec = new X509EncodedKeySpec(decode);
    System.out.println("OBTUVO SPEC");
    // generatePublic throws InvalidKeySpecException when the decoded bytes are not an RSA
    // SubjectPublicKeyInfo.
    KeyFactory kf = KeyFactory.getInstance("RSA");
    System.out.println("OBTUVO INSTANCIA RSA");
    System.out.println("SALE DE obtenerPublicKey");
    return kf.generatePublic(spec);
  }
  
  /**
   * Always throws. The fixed text is the user-facing message and mensaje becomes the detail, so
   * callers rely on this method not returning.
   */
  private static void generarExcepcion(String mensaje) {
    throw new BadRequestException("400", "C20001",
        "Datos de entrada incorrectos, por favor valide su información.", 
        "-", "JsonWebTokenRemesas-validarToken", mensaje);
  }
  
}
