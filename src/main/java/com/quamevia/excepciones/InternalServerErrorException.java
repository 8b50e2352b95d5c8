package com.quamevia.excepciones;

import lombok.Data;

import org.eclipse.microprofile.openapi.annotations.media.Schema;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * <b>Descripcion: </b> 
 * Se lanza una excepcion personalizada con un código 500 cuando no es posible resolver un error y no es culpa del usuario.
 * Por ejemplo, una falla en la base de datos, la memoria, un timeout, etc.
 */
@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
@Data
public class InternalServerErrorException extends RuntimeException {

	/** Versión de la clase */
	private static final long serialVersionUID = 1L;
	
	/** Código del error interno que identificará a que módulo, regla, etc corresponde.<br/>
     * <b>Ejemplos: </b><br/>
     * - 500.PagoDeContado.C0012 <br/>
     * - 500.PagoDeContado.P0001 <br/>
     * - 500.PagoDeContado.CC0001 **/
    @Schema(example="500.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String codigo;
    
    /** Es el mensaje para mostrar al Usuario en los canales. **/
    @Schema(example="Ocurrio un incoveniente al procesar la solicitud.")
    private String mensaje;
    
    /** Es el id identificador del UID **/
    @Schema(example="UID201910011922")
    private String folio;
    
    /** Es el enlace de la documentación del código de la excepción en Developers. **/
    @Schema(example="https://developer.example/info#500.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String info;
    
    /** Este campo contendrá el módulo donde se creó la excepción. **/
    @Schema(example="M\u00f3dulo en donde ocurri\u00f3 el error.")
    private String proceso;
    
    /** En este campo se puede indicar más informacion acerca del error. **/
    @Schema(example="Error en la conexion de BD.")
    private String detalles;

    /**
     * Same argument order as the other exceptions: estado, codigo, mensaje, uid, proceso,
     * detalles.
     */
    public InternalServerErrorException(String estadoHttp, String codigo, String mensaje, String uid, String proceso, String detalles) {
    	// For example, "500", "C0012" and proceso "PagoDeContado" give "500.PagoDeContado.C0012";
    	// a null part becomes the text "null".
    	this.codigo = estadoHttp + "." + proceso + "." + codigo;
    	this.mensaje = mensaje;
    	this.folio = uid;
    	// Only the base link is stored; the code is not appended, so this does not match the
    	// schema example.
    	this.info = "https://developer.example/info#";
    	this.proceso = proceso;
    	this.detalles = detalles;
	}
}
