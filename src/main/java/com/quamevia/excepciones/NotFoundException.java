package com.quamevia.excepciones;

import lombok.Data;

import org.eclipse.microprofile.openapi.annotations.media.Schema;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * <b>Descripcion: </b> 
 * Se lanza una excepcion personalizada con un código 404 cuando el recurso solicitado no existe.
 */
@ResponseStatus(value = HttpStatus.NOT_FOUND)
@Data
public class NotFoundException extends RuntimeException {

	/** Versión de la clase. */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * Código del error interno que identificará a que módulo, regla, etc corresponde.<br/>
     * <b>Ejemplos: </b><br/>
     * - 404.PagoDeContado.C0012 <br/>
     * - 404.PagoDeContado.P0001 <br/>
     * - 404.PagoDeContado.CC0001 
     * */
    @Schema(example="404.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String codigo;
    
    /** Es el mensaje para mostrar al Usuario en los canales. */
    @Schema(example="Datos de entrada incorrectos, por favor valide su informaci\u00f3n.")
    private String mensaje;
    
    /** Es el id identificador del UID */
    @Schema(example="UID201910011922")
    private String folio;
    
    /** Es el enlace de la documentación del código de la excepción en Developers. */
    @Schema(example="https://developer.example/info#404.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String info;
    
    /** Este campo contendrá el módulo donde se creó la excepción. */
    @Schema(example="M\u00f3dulo en donde ocurri\u00f3 el error.")
    private String proceso;
    
    /** En este campo se puede indicar más informacion acerca del error. */
    @Schema(example="Error en la conexion de BD.")
    private String detalles;

    /**
     * The HTTP status comes from the caller, so the composite code may disagree with the NOT_FOUND
     * status on the annotation.
     */
    public NotFoundException(String estadoHttp, String codigo, String mensaje, String uid, String proceso, String detalles) {
    	// For example, "404", "C0012" and "PagoDeContado" give "404.PagoDeContado.C0012".
    	this.codigo = estadoHttp + "." + proceso + "." + codigo;
    	this.mensaje = mensaje;
    	this.folio = uid;
    	// Holds the base link only, without the code fragment that the schema example shows.
    	this.info = "https://developer.example/info#";
    	this.proceso = proceso;
    	this.detalles = detalles;
	}
}
