/*
 * Sustituto (stand-in) de dos servidores externos que ValidacionHeader invoca y que no se tienen
 * aqui: el servicio de tokens (GET /remesas/token/validar, por HTTP) y el de llaves del API
 * (GET /remesas/llaves-api/obtener, por HTTPS). Solo JDK.
 *
 * Uso: java stubs/ServiciosRemesas.java <puerto>   (0 toma un puerto libre; se imprime)
 * La libreria conserva sus hosts; se llega aqui por el proxy de la JVM, con -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<puerto> -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<puerto>, y se atiende por la
 * ruta de la peticion. El certificado del HTTPS se hace con keytool en cada inicio, en
 * target/remesas.p12 (clave "remesas"), que la JVM cliente usa de almacen de confianza. Los tokens y
 * los idAcceso conocidos se leen de stubs/remesas.properties.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiciosRemesas {

  private static final Properties DATOS = new Properties();

  /** Un par de llaves RSA por idAcceso, hecho la primera vez que se pide. */
  private static final Map<String, KeyPair> LLAVES = new ConcurrentHashMap<>();

  private static final String CLAVE = "remesas";

  public static void main(String[] args) throws Exception {
    try (Reader datos = Files.newBufferedReader(Path.of("stubs", "remesas.properties"))) {
      DATOS.load(datos);
    }
    HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    servidor.createContext("/remesas/token/validar", ServiciosRemesas::validarToken);
    servidor.start();
    HttpsServer seguro = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    seguro.setHttpsConfigurator(new HttpsConfigurator(contextoTls(Path.of("target", "remesas.p12"))));
    seguro.createContext("/remesas/llaves-api/obtener", ServiciosRemesas::obtenerLlaves);
    seguro.start();
    ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
    enHilo(() -> {
      while (true) {
        Socket cliente = proxy.accept();
        enHilo(() -> atender(cliente, servidor.getAddress().getPort(), seguro.getAddress().getPort()));
      }
    });
    System.out.println("Servicios de remesas en el puerto " + proxy.getLocalPort());
  }

  interface Accion {
    void correr() throws IOException;
  }

  private static void enHilo(Accion accion) {
    new Thread(() -> {
      try {
        accion.correr();
      } catch (IOException e) {
        // la conexion se cerro
      }
    }).start();
  }

  /** Un CONNECT abre un tunel al servidor HTTPS; cualquier otra peticion pasa tal cual al HTTP. */
  private static void atender(Socket cliente, int puertoHttp, int puertoHttps) throws IOException {
    try (cliente) {
      InputStream entrada = cliente.getInputStream();
      String cabecera = "";
      for (int c; !cabecera.endsWith("\r\n\r\n") && (c = entrada.read()) != -1;) {
        cabecera += (char) c;
      }
      if (!cabecera.endsWith("\r\n\r\n")) {
        return;
      }
      boolean tunel = cabecera.startsWith("CONNECT ");
      try (Socket destino = new Socket(InetAddress.getLoopbackAddress(), tunel ? puertoHttps : puertoHttp)) {
        if (tunel) {
          cliente.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } else {
          destino.getOutputStream().write(cabecera.getBytes(StandardCharsets.ISO_8859_1));
        }
        enHilo(() -> {
          entrada.transferTo(destino.getOutputStream());
          destino.shutdownOutput();
        });
        destino.getInputStream().transferTo(cliente.getOutputStream());
      }
    }
  }

  /** Hace con keytool un certificado para servicio-b.example en el almacen dado y el contexto TLS que lo presenta. */
  private static SSLContext contextoTls(Path almacen) throws Exception {
    Files.createDirectories(almacen.getParent());
    Files.deleteIfExists(almacen);
    int salida = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
        "-alias", "remesas", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=servicio-b.example",
        "-ext", "SAN=dns:servicio-b.example", "-storetype", "PKCS12", "-keystore", almacen.toString(),
        "-storepass", CLAVE, "-keypass", CLAVE).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    if (salida != 0) {
      throw new IllegalStateException("keytool termino con " + salida);
    }
    KeyManagerFactory administrador = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    administrador.init(KeyStore.getInstance(almacen.toFile(), CLAVE.toCharArray()), CLAVE.toCharArray());
    SSLContext contexto = SSLContext.getInstance("TLS");
    contexto.init(administrador.getKeyManagers(), null, null);
    return contexto;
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
