/*
 * Holds the token validation response as four values set once in the constructor and read through
 * getters. The payload is typed as Object, so any result shape can be carried.
 */
package com.quamevia.dtos.token;

import org.eclipse.microprofile.openapi.annotations.media.Schema;

public class DtoValidarTokenResponse {

	@Schema(required = false, example = "UID201910011922", description = "Identificador único del proceso.")
	private String uid;

	@Schema(required = false, example = "200.Validar-Token.C00000", description = "Código que indica el resultado de la solicitud.")
	private String codigo;

	@Schema(required = false, example = "La operación fue un éxito", description = "Identificador del país al que pertenece la sucursal.")
	private String mensaje;
	private Object resultado;

	/**
	 * Parameters come as codigo, mensaje, uid, resultado, which differs from the field order that
	 * starts with uid.
	 */
	public DtoValidarTokenResponse(String codigo, String mensaje, String uid, Object resultado) {
		super();
		this.codigo = codigo;
		this.mensaje = mensaje;
		this.uid = uid;
		this.resultado = resultado;
	}

	public String getUid() {
		return uid;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getMensaje() {
		return mensaje;
	}

	public Object getResultado() {
		return resultado;
	}

}
