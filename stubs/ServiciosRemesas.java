/*
 * Sustituto (stand-in) de dos servidores externos que ValidacionHeader invoca y que no se tienen
 * aqui: el servicio de tokens (GET /remesas/token/validar) y el de llaves del API
 * (GET /remesas/llaves-api/obtener). Solo JDK.
 *
 * Uso: java stubs/ServiciosRemesas.java <puerto>   (0 toma un puerto libre; se imprime)
 * La libreria conserva sus hosts; se llega aqui con -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<puerto>,
 * y se atiende por la ruta de la peticion que llega al proxy. Los tokens y los idAcceso conocidos
 * se leen de stubs/remesas.properties.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ServiciosRemesas {

  private static final Properties DATOS = new Properties();

  /** Un par de llaves RSA por idAcceso, hecho la primera vez que se pide. */
  private static final Map<String, KeyPair> LLAVES = new ConcurrentHashMap<>();

  public static void main(String[] args) throws IOException {
    try (Reader datos = Files.newBufferedReader(Path.of("stubs", "remesas.properties"))) {
      DATOS.load(datos);
    }
    HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    servidor.createContext("/remesas/token/validar", ServiciosRemesas::validarToken);
    servidor.createContext("/remesas/llaves-api/obtener", ServiciosRemesas::obtenerLlaves);
    servidor.start();
    System.out.println("Servicios de remesas en el puerto " + servidor.getAddress().getPort());
  }

  private static void validarToken(HttpExchange intercambio) throws IOException {
    String uid = header(intercambio, "uid");
    String token = header(intercambio, "token");
    if (!token.isEmpty() && token.equals(DATOS.getProperty("token." + uid))) {
      responder(intercambio, "200.Validar-Token.C00000", "La operación fue un éxito", uid, "true");
    } else {
      responder(intercambio, "401.Validar-Token.C20001", "El token no es válido para el uid " + uid + ".", uid, "false");
    }
  }

  private static void obtenerLlaves(HttpExchange intercambio) throws IOException {
    String idAcceso = header(intercambio, "idAcceso");
    String uid = header(intercambio, "uid");
    if (!DATOS.containsKey("acceso." + idAcceso)) {
      responder(intercambio, "404.Llaves-Api.C20002", "No hay llaves para el idAcceso " + idAcceso + ".", uid, "null");
      return;
    }
    KeyPair llaves = LLAVES.computeIfAbsent(idAcceso, id -> generarLlaves());
    responder(intercambio, "200.Llaves-Api.C00000", "La operación fue un éxito", uid,
        "{\"llavePublica\":" + texto(Base64.getEncoder().encodeToString(llaves.getPublic().getEncoded()))
        + ",\"llavePrivada\":" + texto(Base64.getEncoder().encodeToString(llaves.getPrivate().getEncoded())) + "}");
  }

  private static KeyPair generarLlaves() {
    try {
      KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
      generador.initialize(2048);
      return generador.generateKeyPair();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String header(HttpExchange intercambio, String nombre) {
    String valor = intercambio.getRequestHeaders().getFirst(nombre);
    return valor == null ? "" : valor;
  }

  private static String texto(String valor) {
    return "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  /** Responde en la forma {codigo, mensaje, uid, resultado}, con el estado HTTP del codigo. */
  private static void responder(HttpExchange intercambio, String codigo, String mensaje, String uid, String resultado) throws IOException {
    byte[] cuerpo = ("{\"codigo\":" + texto(codigo) + ",\"mensaje\":" + texto(mensaje) + ",\"uid\":" + texto(uid)
        + ",\"resultado\":" + resultado + "}").getBytes(StandardCharsets.UTF_8);
    intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    intercambio.sendResponseHeaders(Integer.parseInt(codigo.substring(0, 3)), cuerpo.length);
    try (OutputStream salida = intercambio.getResponseBody()) {
      salida.write(cuerpo);
    }
  }
}
