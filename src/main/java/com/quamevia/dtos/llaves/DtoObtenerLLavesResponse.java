/*
 * Carries the keys lookup response: a result code, a message, a process identifier and a LlavesApi
 * payload. All four are set once through the constructor and read through getters, with no
 * setters, so an instance does not change after it is built.
 */
package com.quamevia.dtos.llaves;

import com.quamevia.models.llaves.LlavesApi;

import org.eclipse.microprofile.openapi.annotations.media.Schema;

public class DtoObtenerLLavesResponse {
	
	@Schema(example = "200.Restriccciones-Cliente.C00000", description = "Código que indica el resultado de la solicitud.")
	private String codigo;
	
	@Schema(example = "La operación fue un éxito", description = "Mensaje personalizado de acuerdo al resultado.")
	private String mensaje;
	
	@Schema(example = "UID201910011922", description = "Identificador único del proceso.")
	private String uid;
	
	@Schema(description = "Contiene las restricciones (cuestionarios y/o bloqueos) a solicitar de ser necesario(s).")
	private LlavesApi resultado;

	/**
	 * Arguments arrive in the order codigo, mensaje, uid, resultado; the first three share the
	 * String type, so swapped arguments still compile.
	 */
	public DtoObtenerLLavesResponse(String codigo, String mensaje, String uid, LlavesApi resultado) {
		super();
		this.codigo = codigo;
		this.mensaje = mensaje;
		this.uid = uid;
		this.resultado = resultado;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getMensaje() {
		return mensaje;
	}

	public String getUid() {
		return uid;
	}

	public LlavesApi getResultado() {
		return resultado;
	}

}
