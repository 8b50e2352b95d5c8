/*
 * Exercises ValidacionObjeto.ValidarDTO on annotated request classes through a helper that builds
 * a valid Peticion, applies one change and returns the Salida holding the code and message. The
 * cases cover nested objects and lists of objects, whose failures are named by a dotted field
 * path, and annotated string lists checked element by element. They also cover fields inherited
 * from an abstract base, and each rule type failing with its own message.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamevia.anotaciones.Validacion;
import com.quamevia.anotaciones.Validacion.tiposDato;

import java.util.List;
import java.util.function.Consumer;

import lombok.Data;

import org.junit.jupiter.api.Test;

class ValidacionObjetoTest {

  @Data
  public static class Direccion {
    @Validacion(tipoDato = tiposDato.VARCHAR, longitudMin = 1, longitudMax = 30)
    private String calle = "Reforma";
  }

  @Data
  public static class Peticion {
    @Validacion(tipoDato = tiposDato.VARCHAR, longitudMin = 2, longitudMax = 10, caracteresValidos = Validacion.LETRAS)
    private String nombre = "Ana";
    @Validacion(tipoDato = tiposDato.DECIMAL, longitudMin = 1, longitudMax = 10, enteros = 5, decimales = 2)
    private String monto = "10.50";
    @Validacion(tipoDato = tiposDato.DATE, longitudMin = 10, longitudMax = 10, formatoFecha = "yyyy-MM-dd")
    private String fecha = "2026-12-12";
    @Validacion(tipoDato = tiposDato.VARCHAR, longitudMin = 3, longitudMax = 3, cadenasValidas = {"MXN", "USD"})
    private String moneda = "MXN";
    /**
     * No annotation here, yet the nested object's own annotated fields are still checked and
     * reported as 'direccion.calle'.
     */
    private Direccion direccion = new Direccion();
    /**
     * The annotation applies to each element of the list, and a null list is reported as required.
     */
    @Validacion(tipoDato = tiposDato.NUMERIC, longitudMin = 1, longitudMax = 5)
    private List<String> cantidades = List.of("1", "20");
    /**
     * Unannotated list of objects: each element is checked, failures are named 'otras.calle' with
     * no index, and a null list passes.
     */
    private List<Direccion> otras = List.of(new Direccion());
  }

  @Data
  public abstract static class Base {
    /**
     * The default "W" is shorter than the exact length of 3, so a Hija instance fails on this
     * inherited field.
     */
    @Validacion(tipoDato = tiposDato.VARCHAR, longitudMin = 3, longitudMax = 3)
    private String canal = "W";
  }

  public static class Hija extends Base {
  }

  /**
   * Each call starts from a fresh, valid Peticion, so only the change applied by the consumer can
   * make validation fail.
   */
  private static Salida validar(Consumer<Peticion> cambio) throws Exception {
    Peticion peticion = new Peticion();
    cambio.accept(peticion);
    Salida salida = new Salida();
    new ValidacionObjeto().ValidarDTO(peticion, salida);
    return salida;
  }

  @Test
  void objetoValidoConAnidadoYListas() throws Exception {
    Salida salida = validar(p -> { });
    assertEquals("C00000", salida.getCodigo());
    assertEquals("<<VALIDO>>", salida.getMensaje());
  }

  @Test
  void requeridoVacioNombraLaRutaDelCampo() throws Exception {
    Salida salida = validar(p -> p.getDireccion().setCalle(""));
    assertEquals("C10000", salida.getCodigo());
    assertTrue(salida.getMensaje().contains("'direccion.calle'"), salida.getMensaje());
    assertTrue(salida.getMensaje().contains("El dato es requerido"), salida.getMensaje());

    Direccion vacia = new Direccion();
    vacia.setCalle(null);
    assertTrue(validar(p -> p.setOtras(List.of(vacia))).getMensaje().contains("'otras.calle'"));
  }

  @Test
  void listasAusentes() throws Exception {
    Salida salida = validar(p -> p.setCantidades(null));
    assertEquals("C10000", salida.getCodigo());
    assertTrue(salida.getMensaje().contains("'cantidades' con valor 'null' NO es válido. El dato es requerido"), salida.getMensaje());
    assertEquals("<<VALIDO>>", validar(p -> p.setOtras(null)).getMensaje());
  }

  @Test
  void camposDeUnaBaseAbstracta() throws Exception {
    Salida salida = new Salida();
    new ValidacionObjeto().ValidarDTO(new Hija(), salida);
    assertTrue(salida.getMensaje().contains("'canal' con valor 'W'"), salida.getMensaje());
  }

  @Test
  void reglasQueFallan() throws Exception {
    assertTrue(validar(p -> p.setNombre("A")).getMensaje().contains("Debe tener un mínimo de 2"));
    assertTrue(validar(p -> p.setNombre("Ana1")).getMensaje().contains("No debe contener los siguientes caracteres: 1"));
    assertTrue(validar(p -> p.setNombre("   ")).getMensaje().contains("No debe contener solo espacios"));
    // "10.5" fails because it has one decimal digit, while the default "10.50" with two passes.
    assertTrue(validar(p -> p.setMonto("10.5")).getMensaje().contains("(2 decimales)"));
    // Month 13 does not parse with the pattern, so the date is rejected even though its length is
    // 10.
    assertTrue(validar(p -> p.setFecha("2026-13-01")).getMensaje().contains("formato 'yyyy-MM-dd'"));
    assertTrue(validar(p -> p.setMoneda("EUR")).getMensaje().contains("[MXN-USD]"));
    // Only the second element is invalid, and the message quotes that element's value, not the
    // whole list.
    Salida lista = validar(p -> p.setCantidades(List.of("1", "x")));
    assertEquals("C10000", lista.getCodigo());
    assertTrue(lista.getMensaje().contains("'cantidades' con valor 'x'"), lista.getMensaje());
  }
}
