/*
 * Ejemplo corto de un microservicio que usa la libreria, contra el sustituto de stubs/ (ver el
 * comando del README): headers, llaves del API, una peticion cifrada con ellas, token de
 * microservicio y bitacora de tiempos.
 */
import com.quamevia.anotaciones.Code;
import com.quamevia.anotaciones.DesCifrarValorRSA;
import com.quamevia.anotaciones.Msj;
import com.quamevia.anotaciones.Validacion;
import com.quamevia.log.LogServicio;
import com.quamevia.models.llaves.LlavesApi;
import com.quamevia.servicios.ValidacionHeader;
import com.quamevia.servicios.ValidarDto;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Runs each check with a fresh Salida, so an error code written by one step never shows up in a
 * later printout.
 */
public class Ejemplo {

  public static class Salida {
    @Code
    private String codigo = "C00000";
    @Msj
    private String mensaje;

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getMensaje() { return mensaje; }
    public void setMensaje(String mensaje) { this.mensaje = mensaje; }
  }

  /** Peticion del microservicio; el cliente cifra la cuenta con la llave publica de su API. */
  public static class Transferencia {
    @DesCifrarValorRSA
    @Validacion(tipoDato = Validacion.tiposDato.NUMERIC, longitudMin = 10, longitudMax = 18)
    private String cuenta;
    @Validacion(tipoDato = Validacion.tiposDato.DECIMAL, longitudMin = 1, longitudMax = 12, enteros = 8, decimales = 2)
    private String monto;

    public Transferencia(String cuenta, String monto) { this.cuenta = cuenta; this.monto = monto; }
    public String getCuenta() { return cuenta; }
    public String getMonto() { return monto; }
  }

  public static void main(String[] args) throws Exception {
    String idAcceso = "API-REMESAS-01", uid = "UID201910011922", token = "tk-7f3a9c2e51b84d06";
    LogServicio log = new LogServicio();
    log.iniciarTiempoMetodo("Ejemplo-transferir", "ejemplo");
    ValidacionHeader headers = new ValidacionHeader();

    Salida salida = new Salida();
    headers.validarDatosApi(idAcceso, "REQ-0001", token, salida);
    imprimir("validarDatosApi", salida);

    salida = new Salida();
    headers.validarUid(uid, salida);
    imprimir("validarUid", salida);

    salida = new Salida();
    // Gives the key lookup its own timing entry, closed right after the call, inside the outer
    // "Ejemplo-transferir" timing.
    log.iniciarTiempoMetodo("ServicioLlavesApi", "llaves-api");
    LlavesApi llaves = headers.validarLlaves(idAcceso, uid, salida);
    log.terminarTiempoMetodo("ServicioLlavesApi");
    imprimir("validarLlaves", salida);

    // cifrar needs the llaves returned above. The empty account is encrypted too, so it arrives
    // non-empty and goes through decryption, then holds fewer digits than longitudMin 10.
    for (String cuenta : new String[] {"012180001234567890", ""}) {
      salida = new Salida();
      new ValidarDto().validarPeticionRSA(new Transferencia(cifrar(cuenta, llaves), "1500.00"), salida, llaves);
      imprimir("validarPeticionRSA (cuenta '" + cuenta + "')", salida);
    }

    salida = new Salida();
    headers.validarDatosMicroservicio(token, uid, salida);
    imprimir("validarDatosMicroservicio", salida);

    log.registrarMensaje("Ejemplo-transferir", "Transferencia validada");
  }

  /**
   * Encrypts the way a client would: RSA/ECB/PKCS1Padding with the Base64 X.509 public key,
   * returning Base64. This padding limits plaintext to the key size minus 11 bytes, e.g. 245 bytes
   * for a 2048-bit key.
   */
  static String cifrar(String texto, LlavesApi llaves) throws Exception {
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(llaves.getLlavePublica()))));
    return Base64.getEncoder().encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
  }

  static void imprimir(String paso, Salida salida) {
    System.out.println(">> " + paso + ": " + salida.getCodigo() + " " + salida.getMensaje());
  }
}
