package com.quamevia.iservicios;

public interface ValidacionUtilsService {

  /**
   * Validates dto against the given validation groups, failing by exception.
   */
  void ValidarDTO(Object dto, Object ValidationGroups) throws Exception;

}
