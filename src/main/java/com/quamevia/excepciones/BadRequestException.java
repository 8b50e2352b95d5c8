package com.quamevia.excepciones;

import lombok.Data;

import org.eclipse.microprofile.openapi.annotations.media.Schema;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * <b>Descripcion: </b> 
 * Se lanza una excepcion personalizada con un código 400 cuando la petición por parte del cliente tiene errores.
 */
@ResponseStatus(value = HttpStatus.BAD_REQUEST)
@Data
public class BadRequestException extends RuntimeException {

    /** Versión de la clase */
	private static final long serialVersionUID = 1L;
    
    /** Código del error interno que identificará a que módulo, regla, etc corresponde.<br/>
     * <b>Ejemplos: </b><br/>
     * - 400.PagoDeContado.C0012 <br/>
     * - 400.PagoDeContado.P0001 <br/>
     * - 400.PagoDeContado.CC0001 **/
    @Schema(example="400.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String codigo;
    
    /** Es el mensaje para mostrar al Usuario en los canales. **/
    @Schema(example="Datos de entrada incorrectos, por favor valide su informaci\u00f3n.")
    private String mensaje;
    
    /** Es el id identificador del UID **/
    @Schema(example="UID201910011922")
    private String folio;
    
    /** Es el enlace de la documentación del código de la excepción en Developers. **/
    @Schema(example="https://developer.example/info#400.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String info;
    
    /** Este campo contendrá el módulo donde se creó la excepción. **/
    @Schema(example="M\u00f3dulo en donde ocurri\u00f3 el error.")
    private String proceso;
    
    /** En este campo se puede indicar más informacion acerca del error. **/
    @Schema(example="Ocurri\u00f3 un error al validar los datos de entrada, favor de revisar.")
    private String detalles;

    /**
     * Argument order is estado, codigo, mensaje, uid, proceso, detalles; swapping codigo and
     * proceso silently produces a wrong composite code.
     */
    public BadRequestException(String estadoHttp, String codigo, String mensaje, String uid, String proceso, String detalles) {
    	// The composite code places proceso between status and code, e.g. "400", "C0012", proceso
    	// "PagoDeContado" gives "400.PagoDeContado.C0012".
    	this.codigo = estadoHttp + "." + proceso + "." + codigo;
    	this.mensaje = mensaje;
    	this.folio = uid;
    	// Holds only the base link; the error code is not appended here, unlike in
    	// DtoApiExcepcion.
    	this.info = "https://developer.example/info#";
    	this.proceso = proceso;
    	this.detalles = detalles;
	}
}
