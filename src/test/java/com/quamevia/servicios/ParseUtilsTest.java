/*
 * Runs ParseUtils' XML helpers over one SOAP response that holds folio under two parents. Reading
 * by element fills a bean from resultado only. The tag-list version copies tag folio into property
 * estatus and ends up with the later folio, F-0. Missing or empty tags come back as empty strings.
 */
package com.quamevia.servicios;

import static org.junit.jupiter.api.Assertions.assertEquals;

import lombok.Data;

import org.junit.jupiter.api.Test;

class ParseUtilsTest {

  /**
   * Two folio elements, F-1 and then F-0, and a self-closing nota, cover element scoping and empty
   * tags.
   */
  static final String RESPUESTA = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
      + "<consultaResponse><resultado><folio>F-1</folio><estatus>Aprobado</estatus><nota/></resultado>"
      + "<anterior><folio>F-0</folio></anterior></consultaResponse></soap:Body></soap:Envelope>";

  @Data
  public static class Resultado {
    private String folio;
    private String estatus;
    private String nota;
  }

  @Test
  void leeLaRespuestaSoap() throws Exception {
    Resultado resultado = new Resultado();
    // Limiting the read to resultado is what yields F-1 rather than F-0; the empty nota element
    // gives "" rather than null.
    ParseUtils.obtenerValoresElementoXmlEnObjeto(RESPUESTA, "resultado", new String[] {"folio", "estatus", "nota"},
        new String[] {"folio", "estatus", "nota"}, resultado);
    assertEquals("F-1", resultado.getFolio());
    assertEquals("Aprobado", resultado.getEstatus());
    assertEquals("", resultado.getNota());

    ParseUtils.obtenerValoresTagsXml(RESPUESTA, new String[] {"folio"}, new String[] {"estatus"}, resultado);
    assertEquals("F-0", resultado.getEstatus());

    assertEquals("Aprobado", ParseUtils.obtenerValorTagXml(RESPUESTA, "estatus"));
    // A tag that does not exist gives an empty string, not null.
    assertEquals("", ParseUtils.obtenerValorTagXml(RESPUESTA, "importe"));

    // The numeric reference becomes ó, while the newline and the escaped angle brackets disappear,
    // leaving "Operaciónb".
    assertEquals("Operaci\u00f3nb", ParseUtils.limpiarXml("Operaci&#xF3;n\n&lt;b&gt;"));

    Resultado convertido = ParseUtils.convertirXmlAObjeto(RESPUESTA, Resultado.class, "resultado");
    assertEquals("F-1", convertido.getFolio());
    assertEquals("Aprobado", convertido.getEstatus());
  }
}
