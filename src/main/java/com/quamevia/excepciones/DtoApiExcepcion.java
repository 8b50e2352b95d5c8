package com.quamevia.excepciones;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.eclipse.microprofile.openapi.annotations.media.Schema;

/**
 * Error body that exposes the folio and a documentation link in addition to the code and message.
 */
public class DtoApiExcepcion {

	/** Código del error interno que identificará a que módulo, regla, etc corresponde.<br/>
     * <b>Ejemplos: </b><br/>
     * - 404.msa-v1-crear-venta.C0012 <br/>
     * - 404.msa-v1-crear-venta.P0001 <br/>
     * - 404.msa-v1-crear-venta.CC0001 **/
	@JsonProperty("codigo")
    @Schema(example="{Estado-Http}.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String codigo;
    
    /** Es el mensaje para mostrar al Usuario en los canales. **/
    @JsonProperty("mensaje")
    @Schema(example="Datos de entrada incorrectos, por favor valide su informaci\u00f3n.")
    private String mensaje;
    
    /** Es el id identificador del UID **/
    @JsonProperty("folio")
    @Schema(example="UID201910011922")
    private String folio;
    
    /** Es el enlace de la documentación del código de la excepción en Developers. **/
    @JsonProperty("info")
    @Schema(example="https://developer.example/info#{Estado-http}.{Nombre-Microservicio}.{C\u00f3digo-Error}")
    private String info;
        
    /**
     * Typed as Object, so detalles can carry a structured payload, not just text.
     */
    @JsonProperty("detalles")
    @Schema(example="Ocurri\u00f3 un error al validar los datos de entrada, favor de revisar.")
    private Object detalles;

	/**
	 * The info argument is taken as a base link that gets codigo appended.
	 */
	public DtoApiExcepcion(String codigo, String mensaje, String folio, String info, Object detalles) {
		super();
		this.codigo = codigo;
		this.mensaje = mensaje;
		this.folio = folio;
		this.info = info + codigo;
		this.detalles = detalles;
	}

	
}
