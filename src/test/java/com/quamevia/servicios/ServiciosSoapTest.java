/*
 * Starts an HTTP server and an HTTPS server on loopback, both backed by one handler that adds two
 * numbers from a SOAP envelope. ServiciosSoap's call variants are driven against them: plain, with
 * SOAPAction, with Basic credentials, with a Fault, over TLS, with a client keystore and through a
 * local CONNECT proxy. A PKCS12 key pair made by keytool in a temporary folder is both the server
 * certificate and the truststore. The folder is also set as the server base directory, so the
 * calls find the keystore by the bare name llaves.p12 under config.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Servidores SOAP de prueba en esta maquina: suman los numeros a y b del sobre. */
class ServiciosSoapTest {

  static final String SOBRE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";
  /**
   * Adds 2 and 40, so every successful call must return 42.
   */
  static final String PETICION = String.format(SOBRE, "<sumar><a>2</a><b>40</b></sumar>");
  /**
   * a must come directly before b; a body without that pair, like the one with only <a>dos</a>,
   * falls through to the Fault.
   */
  static final Pattern SUMANDOS = Pattern.compile("<a>(-?\\d+)</a><b>(-?\\d+)</b>");
  /**
   * One password serves both the keystore and the key entry inside it.
   */
  static final String CLAVE = "secreto";

  @TempDir
  static Path carpeta;
  static Path llaves;
  static HttpServer http;
  static HttpsServer https;

  /** En /seguro exige Basic usuario:clave; una peticion sin sumandos recibe un Fault con 500. */
  static void sumar(HttpExchange intercambio) throws IOException {
    // The whole body is read before any response is chosen.
    Matcher sumandos = SUMANDOS.matcher(new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String esperada = "Basic " + Base64.getEncoder().encodeToString("usuario:clave".getBytes(StandardCharsets.UTF_8));
    // The 500 Fault is the default, replaced only by the 401 or 200 branch.
    int estado = 500;
    String cuerpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Peticion no valida</faultstring></soap:Fault>";
    // Credentials are checked only on /seguro and before the numbers, so a wrong password gets 401
    // even with valid sums.
    if (intercambio.getHttpContext().getPath().equals("/seguro") && !esperada.equals(intercambio.getRequestHeaders().getFirst("Authorization"))) {
      estado = 401;
      cuerpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>No autorizado</faultstring></soap:Fault>";
    } else if (sumandos.find()) {
      estado = 200;
      // For 2 and 40 the result is 42. The SOAPAction header is echoed back, as the text null when
      // absent.
      cuerpo = "<sumarResponse><resultado>" + (Integer.parseInt(sumandos.group(1)) + Integer.parseInt(sumandos.group(2)))
          + "</resultado><accion>" + intercambio.getRequestHeaders().getFirst("SOAPAction") + "</accion></sumarResponse>";
    }
    byte[] respuesta = String.format(SOBRE, cuerpo).getBytes(StandardCharsets.UTF_8);
    intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    intercambio.sendResponseHeaders(estado, respuesta.length);
    // Closing the body stream completes the exchange; the length was already declared.
    try (OutputStream salida = intercambio.getResponseBody()) {
      salida.write(respuesta);
    }
  }

  @BeforeAll
  static void iniciarServidores() throws Exception {
    llaves = Files.createDirectories(carpeta.resolve("config")).resolve("llaves.p12");
    assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
        "-alias", "servidor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
        "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", llaves.toString(),
        "-storepass", CLAVE, "-keypass", CLAVE).inheritIO().start().waitFor());
    System.setProperty("oracle.j2ee.home", carpeta.toString());
    System.setProperty("jboss.server.base.dir", carpeta.toString());
    // The self-signed certificate is its own trust anchor, so the client trusts the server only
    // through this file.
    System.setProperty("javax.net.ssl.trustStore", llaves.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", CLAVE);

    // Binds to any free loopback port; URLs are built with localhost to match the certificate.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/sumar", ServiciosSoapTest::sumar);
    // /seguro shares the handler, and the handler alone applies the credential check.
    http.createContext("/seguro", ServiciosSoapTest::sumar);
    http.start();

    KeyStore almacen = KeyStore.getInstance("PKCS12");
    try (FileInputStream entrada = new FileInputStream(llaves.toFile())) {
      almacen.load(entrada, CLAVE.toCharArray());
    }
    KeyManagerFactory administrador = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    administrador.init(almacen, CLAVE.toCharArray());
    SSLContext contexto = SSLContext.getInstance("TLS");
    // The server presents the keystore's key; null trust managers mean defaults, and no client
    // certificate is requested.
    contexto.init(administrador.getKeyManagers(), null, null);
    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(contexto));
    https.createContext("/sumar", ServiciosSoapTest::sumar);
    https.start();
  }

  @AfterAll
  static void detenerServidores() {
    http.stop(0);
    https.stop(0);
  }

  static String url(HttpServer servidor, String ruta) {
    // HttpsServer extends HttpServer, so one helper serves both servers and picks the scheme by
    // type.
    return (servidor instanceof HttpsServer ? "https" : "http") + "://localhost:" + servidor.getAddress().getPort() + ruta;
  }

  /**
   * Returns the resultado tag's text, or an empty string when the response has none.
   */
  static String resultado(String respuesta) throws Exception {
    return ParseUtils.obtenerValorTagXml(respuesta, "resultado");
  }

  @Test
  void llamadaSimpleConYSinSoapAction() throws Exception {
    assertEquals("42", resultado(ServiciosSoap.invocarServicio(url(http, "/sumar"), PETICION, 0, false, null, 5000)));
    String respuesta = ServiciosSoap.invocarServicioSoapAction(url(http, "/sumar"), PETICION, 1, false, null, "urn:sumar");
    assertEquals("42", resultado(respuesta));
    // The accion tag shows that the SOAPAction value reached the server as a header.
    assertEquals("urn:sumar", ParseUtils.obtenerValorTagXml(respuesta, "accion"));
  }

  @Test
  void llamadaConCredenciales() throws Exception {
    assertEquals("42", resultado(ServiciosSoap.invocarServicioConCredenciales(url(http, "/seguro"), PETICION, 1, false, null, "usuario", "clave")));
    // A wrong password returns the Fault body as text; the call does not throw.
    assertEquals("No autorizado", ParseUtils.obtenerValorTagXml(ServiciosSoap.invocarServicioConCredenciales(url(http, "/seguro"),
        PETICION, 1, false, null, "usuario", "otra"), "faultstring"));
  }

  @Test
  void unFaultLlegaPorElFlujoDeError() throws Exception {
    // The server answers 500, yet the Fault text still comes back as the response string.
    String respuesta = ServiciosSoap.invocarServicio(url(http, "/sumar"), String.format(SOBRE, "<sumar><a>dos</a></sumar>"), 1, false, null, 5000);
    assertEquals("Peticion no valida", ParseUtils.obtenerValorTagXml(respuesta, "faultstring"));
  }

  /** Descriptores de este proceso abiertos sobre el archivo. */
  static long abiertos(Path archivo) throws IOException {
    // Lists this process's open descriptors through /proc/self/fd and counts those linked to the
    // file, which works only where that directory exists.
    try (var descriptores = Files.list(Path.of("/proc/self/fd"))) {
      return descriptores.filter(fd -> {
        try {
          return Files.readSymbolicLink(fd).equals(archivo);
        } catch (IOException e) {
          return false;
        }
      }).count();
    }
  }

  @Test
  void llamadasHttps() throws Exception {
    // Saves the JVM-wide defaults, so the assertSame checks below show the calls did not replace
    // them.
    var fabrica = HttpsURLConnection.getDefaultSSLSocketFactory();
    var verificador = HttpsURLConnection.getDefaultHostnameVerifier();
    assertEquals("42", resultado(ServiciosSoap.invocarServicioHttps(url(https, "/sumar"), PETICION, 1, false, null, null, null, 0,
        "urn:sumar", "TLSv1.2", 5000)));
    assertEquals("42", resultado(ServiciosSoap.invocarServicioConCertificado(url(https, "/sumar"), PETICION, 1, false, null,
        "llaves.p12", CLAVE, "PKCS12")));
    assertEquals("42", resultado(ServiciosSoap.invocarServicioConLlaves(url(https, "/sumar"), PETICION, 1, false, null,
        "llaves.p12", CLAVE, "PKCS12")));
    assertSame(fabrica, HttpsURLConnection.getDefaultSSLSocketFactory());
    assertSame(verificador, HttpsURLConnection.getDefaultHostnameVerifier());
    // The real path is needed because descriptor links resolve to it; zero means every keystore
    // stream was closed.
    assertEquals(0, abiertos(llaves.toRealPath()));
  }

  /** El certificado del servidor solo nombra a localhost, y sin su almacen de confianza nadie lo firma. */
  @Test
  void httpsRechazaUnNombreOUnCertificadoQueNoCorresponden() {
    String porIp = "https://127.0.0.1:" + https.getAddress().getPort() + "/sumar";
    assertThrows(SSLHandshakeException.class, () -> ServiciosSoap.invocarServicioHttps(porIp, PETICION, 1, false, null, null, null, 0,
        "urn:sumar", "TLSv1.2", 5000));
    assertThrows(SSLHandshakeException.class, () -> ServiciosSoap.invocarServicioConCertificado(porIp, PETICION, 1, false, null,
        "llaves.p12", CLAVE, "PKCS12"));
    assertThrows(SSLHandshakeException.class, () -> ServiciosSoap.invocarServicioConLlaves(porIp, PETICION, 1, false, null,
        "llaves.p12", CLAVE, "PKCS12"));
    // Without a truststore, nothing vouches for the self-signed certificate; the finally block
    // restores the settings for other tests.
    System.clearProperty("javax.net.ssl.trustStore");
    System.clearProperty("javax.net.ssl.trustStorePassword");
    try {
      assertThrows(SSLHandshakeException.class, () -> ServiciosSoap.invocarServicioHttps(url(https, "/sumar"), PETICION, 1, false, null,
          null, null, 0, "urn:sumar", "TLSv1.2", 5000));
    } finally {
      System.setProperty("javax.net.ssl.trustStore", llaves.toString());
      System.setProperty("javax.net.ssl.trustStorePassword", CLAVE);
    }
  }

  /**
   * Like Runnable, but allowed to throw IOException.
   */
  interface Accion {
    void correr() throws IOException;
  }

  /** Corre la accion en un hilo propio, hasta que su socket se cierra. */
  static void enHilo(Accion accion) {
    // Daemon threads keep leftover tunnels from holding the JVM open; an IOException just ends the
    // thread.
    Thread hilo = new Thread(() -> {
      try {
        accion.correr();
      } catch (IOException e) {
        // el socket se cerro
      }
    });
    hilo.setDaemon(true);
    hilo.start();
  }

  /** Proxy en 127.0.0.1 y el puerto 8080 que fija ServiciosSoap: abre un tunel por cada CONNECT. */
  @Test
  void llamadasConCertificadoYLlavesPorElProxy() throws Exception {
    // Counts CONNECT requests, so the test can show that both calls went through the proxy.
    AtomicInteger tuneles = new AtomicInteger();
    // Binds loopback port 8080 directly, so the test needs that port free; closing the socket ends
    // the accept loop with an exception.
    try (ServerSocket proxy = new ServerSocket(8080, 0, InetAddress.getLoopbackAddress())) {
      enHilo(() -> {
        while (true) {
          Socket cliente = proxy.accept();
          InputStream entrada = cliente.getInputStream();
          String cabecera = "";
          // Reads one byte at a time up to the blank line, so no bytes past the headers are
          // consumed and the TLS bytes that follow stay for the tunnel.
          for (int c; !cabecera.endsWith("\r\n\r\n") && (c = entrada.read()) != -1;) {
            cabecera += (char) c;
          }
          // The request line "CONNECT localhost:40123 HTTP/1.1" yields host localhost and port
          // 40123.
          String[] destino = cabecera.split(" ")[1].split(":");
          Socket servidor = new Socket(destino[0], Integer.parseInt(destino[1]));
          // The client waits for this 200 before starting TLS through the tunnel.
          cliente.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          tuneles.incrementAndGet();
          // Two threads copy bytes in each direction until either socket closes.
          enHilo(() -> entrada.transferTo(servidor.getOutputStream()));
          enHilo(() -> servidor.getInputStream().transferTo(cliente.getOutputStream()));
        }
      });
      assertEquals("42", resultado(ServiciosSoap.invocarServicioConCertificado(url(https, "/sumar"), PETICION, 1, true, "127.0.0.1",
          "llaves.p12", CLAVE, "PKCS12")));
      assertEquals("42", resultado(ServiciosSoap.invocarServicioConLlaves(url(https, "/sumar"), PETICION, 1, true, "127.0.0.1",
          "llaves.p12", CLAVE, "PKCS12")));
    }
    // Two tunnels, one per call, show that each call went through the proxy rather than directly
    // to the server.
    assertEquals(2, tuneles.get());
  }
}
