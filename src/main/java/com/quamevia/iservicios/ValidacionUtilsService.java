package com.quamevia.iservicios;

public interface ValidacionUtilsService {

  /**
   * Validates dto by its @Validacion annotations, writing the code and message into resultadoValidacion.
   */
  void ValidarDTO(Object dto, Object resultadoValidacion) throws Exception;

}
