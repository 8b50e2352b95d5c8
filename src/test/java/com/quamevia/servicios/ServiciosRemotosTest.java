/*
 * Starts the stub server from stubs/ in a child JVM and makes it this JVM's HTTP and HTTPS proxy,
 * so ValidacionHeader's remote token and key calls are answered by the stub. The tests check
 * microservice-token validation and key lookup feeding an RSA round trip through ValidarDto. A
 * separate test calls ServiciosRest against a local echo server. The proxy settings stay in place
 * until all tests end.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quamevia.excepciones.BadRequestException;
import com.quamevia.excepciones.UnauthorizedException;
import com.quamevia.models.llaves.LlavesApi;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Llama a los servicios de tokens y de llaves del sustituto de stubs/, por el proxy HTTP y HTTPS de la JVM. */
class ServiciosRemotosTest {

  static Process sustituto;

  @BeforeAll
  static void iniciarSustituto() throws Exception {
    // Runs the stub in source-file mode with the same java binary; the port it uses is read from
    // its output, not fixed here.
    sustituto = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "stubs/ServiciosRemesas.java", "0").redirectErrorStream(true).start();
    // Blocks until the child prints its first line; a null line means the stream ended before any
    // output.
    String linea = new BufferedReader(new InputStreamReader(sustituto.getInputStream())).readLine();
    assertNotNull(linea, "el sustituto no inicio");
    for (String esquema : new String[] {"http", "https"}) {
      System.setProperty(esquema + ".proxyHost", "127.0.0.1");
      // The port is the last space-separated word of that line; a line ending in " 41235" gives
      // proxyPort 41235.
      System.setProperty(esquema + ".proxyPort", linea.substring(linea.lastIndexOf(' ') + 1));
    }
    // HTTPS answers that come through the stub are verified against this truststore.
    System.setProperty("javax.net.ssl.trustStore", "target/remesas.p12");
    System.setProperty("javax.net.ssl.trustStorePassword", "remesas");
  }

  @AfterAll
  static void detenerSustituto() {
    // Clears the proxy settings so later test classes in the same JVM do not route through a
    // stopped process.
    for (String esquema : new String[] {"http", "https"}) {
      System.clearProperty(esquema + ".proxyHost");
      System.clearProperty(esquema + ".proxyPort");
    }
    sustituto.destroy();
  }

  @Test
  void validarDatosMicroservicio() {
    Salida salida = new Salida();
    // The stub accepts this token for this uid, so the success code is left as it was.
    new ValidacionHeader().validarDatosMicroservicio("tk-7f3a9c2e51b84d06", "UID201910011922", salida);
    assertEquals("C00000", salida.getCodigo());

    // A token that does not match the uid is a 401 whose details name the uid.
    UnauthorizedException rechazo = assertThrows(UnauthorizedException.class,
        () -> new ValidacionHeader().validarDatosMicroservicio("tk-otro", "UID201910011922", new Salida()));
    assertEquals("401.Header-validarDatosMicroservicio.C20001", rechazo.getCodigo());
    assertEquals("El token no es válido para el uid UID201910011922.", rechazo.getDetalles());

    // A lowercase uid is refused earlier, with a 400 and a different code from the token mismatch.
    assertEquals("400.Header-validarDatosMicroservicio.C10000", assertThrows(BadRequestException.class,
        () -> new ValidacionHeader().validarDatosMicroservicio("tk-7f3a9c2e51b84d06", "uid201910011922", new Salida())).getCodigo());
  }

  @Test
  void validarLlaves() throws Exception {
    Salida salida = new Salida();
    // Keys come from the stub. The request is encrypted with their public key, so ValidarDto must
    // decrypt it back to 987654 with the private key and mark it valid.
    LlavesApi llaves = new ValidacionHeader().validarLlaves("API-REMESAS-01", "UID201910011922", salida);
    ValidarDtoTest.PeticionCifrada peticion = new ValidarDtoTest.PeticionCifrada();
    peticion.setNombre("Ana");
    peticion.setCuenta(ValidarDtoTest.cifrarRSA("987654", KeyFactory.getInstance("RSA")
        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(llaves.getLlavePublica())))));
    new ValidarDto().validarPeticionRSA(peticion, salida, llaves);
    assertEquals("987654", peticion.getCuenta());
    assertEquals("<<VALIDO>>", salida.getMensaje());

    salida = new Salida();
    // An unknown access id returns null and writes C20002 into salida instead of throwing.
    assertNull(new ValidacionHeader().validarLlaves("API-DESCONOCIDA", "UID201910011922", salida));
    assertEquals("C20002", salida.getCodigo());
    assertEquals("No hay llaves para el idAcceso API-DESCONOCIDA.", salida.getMensaje());
  }

  @Test
  void invocarServicioHttpPost() throws Exception {
    ObjectMapper json = new ObjectMapper();
    // Port 0 lets the system choose a free port, read back when building the URL.
    HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Echoes codigo and mensaje and appends the uid request header, which proves the headers map
    // was sent.
    servidor.createContext("/remesas/eco", intercambio -> {
      Map<?, ?> recibido = json.readValue(intercambio.getRequestBody(), Map.class);
      byte[] cuerpo = json.writeValueAsBytes(Map.of("codigo", recibido.get("codigo"),
          "mensaje", recibido.get("mensaje") + " de " + intercambio.getRequestHeaders().getFirst("uid")));
      intercambio.getResponseHeaders().set("Content-Type", "application/json");
      intercambio.sendResponseHeaders(200, cuerpo.length);
      intercambio.getResponseBody().write(cuerpo);
      intercambio.close();
    });
    servidor.start();
    try {
      Salida peticion = new Salida();
      peticion.setMensaje("Hola");
      HashMap<String, String> headers = new HashMap<>(Map.of("uid", "UID201910011922"));
      Salida respuesta = (Salida) new ServiciosRest().invocarServicioHttp(peticion, 2,
          "http://127.0.0.1:" + servidor.getAddress().getPort() + "/remesas", "eco", headers, Salida.class);
      assertEquals("C00000", respuesta.getCodigo());
      assertEquals("Hola de UID201910011922", respuesta.getMensaje());
    } finally {
      // Stopped in finally so a failing assertion does not leave the port open.
      servidor.stop(0);
    }
  }
}
