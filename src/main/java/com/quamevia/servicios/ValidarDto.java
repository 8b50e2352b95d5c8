/*
 * Decrypts an incoming request and, only if that step leaves CODIGO_EXITO on the output object,
 * validates the request's annotated fields with ValidacionObjeto. Both steps record their outcome
 * on the output object. Two entry points share this flow: one uses Cifrador, and the other uses
 * CifradorRSA with the supplied LlavesApi keys.
 */
package com.quamevia.servicios;

import com.quamevia.iservicios.AbstractUtilsService;
import com.quamevia.iservicios.ValidacionUtilsService;
import com.quamevia.models.llaves.LlavesApi;

public class ValidarDto extends AbstractUtilsService {

    /**
     * The input is decrypted first. Validation runs only when decryption left the success code
     * CODIGO_EXITO, so a decryption error is never overwritten.
     */
    public void validarPeticion(Object objetoEntrada, Object objetoSalida) throws Exception
    {
            Cifrador cifrador = new Cifrador(true);
            cifrador.desencriptarObjeto(objetoEntrada, objetoSalida);
            String codigo = RespuestaUtils.obtenerCodigoRespuesta(objetoSalida);
            if (codigo.equals(CODIGO_EXITO)) {
                ValidacionUtilsService validador = new ValidacionObjeto();
                validador.ValidarDTO(objetoEntrada, objetoSalida);
            }
    }

    /**
     * Follows the same order as validarPeticion: a decryption failure recorded on objetoSalida
     * skips validation and is left as the reported result.
     */
    public void validarPeticionRSA(Object objetoEntrada, Object objetoSalida, LlavesApi llaves) throws Exception
    {
            CifradorRSA cifrador = new CifradorRSA(true);
            cifrador.desencriptarObjeto(objetoEntrada, objetoSalida, llaves);
            String codigo = RespuestaUtils.obtenerCodigoRespuesta(objetoSalida);
            if (codigo.equals(CODIGO_EXITO)) {
                ValidacionUtilsService validador = new ValidacionObjeto();
                validador.ValidarDTO(objetoEntrada, objetoSalida);
            }
    }
}
