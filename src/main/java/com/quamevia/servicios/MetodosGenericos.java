package com.quamevia.servicios;

import com.quamevia.models.RespuestasCodigo;

import java.text.Normalizer;

/**
 * Metodos de uso general.
 */
public class MetodosGenericos {

  /**
   * Quita los acentos y demas signos diacriticos de la cadena.
   */
  public static String limpiarCadenaConCaracteres(final String cadena) {
    // NFD splits "ó" into "o" plus a combining mark, and \p{M} then removes the mark.
    return Normalizer.normalize(cadena, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
  }

  /**
   * Separa un codigo compuesto, "200.Validar-Token.C00000" da estado "200" y codigo "C00000".
   */
  public static RespuestasCodigo obtenerEstadoHttpCodigoRespuesta(final String codigoCompuesto) {
    // A code without dots, e.g. "C00000", gives the whole string as both estado and codigo.
    final String[] partes = codigoCompuesto.split("\\.");
    return new RespuestasCodigo(partes[0], partes[partes.length - 1]);
  }
}
