package com.quamevia.excepciones;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.eclipse.microprofile.openapi.annotations.media.Schema;

/**
 * Lighter error body that names the identifier uid and has no info link.
 */
public class DtoExcepcion {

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
    @JsonProperty("uid")
    @Schema(example="UID201910011922")
    private String uid;
        
    /**
     * Typed as Object so that any serializable detail structure can be returned.
     */
    @JsonProperty("detalles")
    @Schema(example="Ocurri\u00f3 un error al validar los datos de entrada, favor de revisar.")
    private Object detalles;

	/**
	 * Fields are stored exactly as given, so codigo must already be the full composite code.
	 */
	public DtoExcepcion(String codigo, String mensaje, String uid, Object detalles) {
		super();
		this.codigo = codigo;
		this.mensaje = mensaje;
		this.uid = uid;
		this.detalles = detalles;
	}

}
