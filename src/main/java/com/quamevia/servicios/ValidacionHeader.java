/*
 * Checks request headers by combining bean validation of header models with remote REST calls that
 * validate a token or fetch a key pair. Validation outcomes travel through the caller's
 * objetoSalida, which RespuestaUtils reads and writes. Header failures become 400 or 401
 * exceptions, and any unexpected error becomes a 500 InternalServerErrorException that carries the
 * request id or uid as reference.
 */
package com.quamevia.servicios;

import com.quamevia.dtos.llaves.DtoObtenerLLavesResponse;
import com.quamevia.dtos.token.DtoValidarTokenResponse;
import com.quamevia.excepciones.BadRequestException;
import com.quamevia.excepciones.InternalServerErrorException;
import com.quamevia.excepciones.UnauthorizedException;
import com.quamevia.iservicios.AbstractUtilsService;
import com.quamevia.iservicios.ValidacionUtilsService;
import com.quamevia.models.HeaderApi;
import com.quamevia.models.HeaderMicroservicio;
import com.quamevia.models.HeaderUid;
import com.quamevia.models.RespuestasCodigo;
import com.quamevia.models.llaves.LlavesApi;
import com.quamevia.properties.Properties;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 * Clase con los métodos para validar los headers
 *
 */
public class ValidacionHeader {

	@Autowired
	private Properties properties;
	
	/**
	 * A validation failure does not throw; the caller reads the outcome from objetoSalida. On a
	 * non-success code, field names in the message are rewritten to the header names clients send,
	 * so "accesoId ..." becomes "x-idAcceso ...".
	 */
	public void validarDatosApi(String accesoId, String requestId, String token, Object objetoSalida) {
		ValidacionUtilsService validador;

		validador = new ValidacionObjeto();
		try {
			validador.ValidarDTO(new HeaderApi(accesoId, requestId, token), objetoSalida);
			String codigo = RespuestaUtils.obtenerCodigoRespuesta(objetoSalida);
			String mensaje = RespuestaUtils.obtenerMensajeRespuesta(objetoSalida);
			
			if (!codigo.equals(AbstractUtilsService.CODIGO_EXITO)) {
				if(mensaje.contains("accesoId")) {
					mensaje = mensaje.replace("accesoId", "x-idAcceso");
				}
				if(mensaje.contains("requestId")) {
					mensaje = mensaje.replace("requestId", "x-request-id");
				}
				
				RespuestaUtils.escribirRespuesta(objetoSalida, codigo, mensaje);
			}

		} catch (Exception excepcion) {
			
			// The nested ternary maps only an empty requestId to "-"; whitespace-only and ordinary
			// values pass through unchanged.
			throw new InternalServerErrorException("500" /* Estado HTTP */,
					"C20001" /* Código */, 
					"Ocurrió un incoveniente al procesar la solicitud.", 
					(requestId.isBlank() ? requestId.isEmpty() ? "-" : requestId : requestId),
					"ValidacionHeader-validarHeaderApi",
					excepcion.getMessage());
		}
	}

	/**
	 * Validates token and uid, then asks the token service whether the token is valid. A failed
	 * header check throws 400 with the validator's code. A non-success code from the service, once
	 * mapped by obtenerEstadoHttpCodigoRespuesta, throws 401 with the service's message.
	 */
	public void validarDatosMicroservicio(String token, String uid, Object objetoSalida) {
		ValidarDto validador;
		String codigo;
		String mensaje;

		validador = new ValidarDto();
		try {
			System.out.println("ENTRA LLAMADA SERVCIO");
			System.out.println("UID: " + uid);
			
			validador.validarPeticion(new HeaderMicroservicio(token, uid), objetoSalida);

			System.out.println("OBTIENE CODIGO");
			codigo = RespuestaUtils.obtenerCodigoRespuesta(objetoSalida);

			System.out.println("OBTIENE MENSAJE: " + codigo);
			mensaje = RespuestaUtils.obtenerMensajeRespuesta(objetoSalida);
			
			System.out.println("EVALUA RESPUESTA: " + mensaje);
			if (!codigo.equals(AbstractUtilsService.CODIGO_EXITO)) {
				System.out.println("ENTRA A EXCEPCION");
				throw new BadRequestException("400" /* Estado HTTP */,
						codigo /* Código */,
						"Datos de entrada incorrectos, por favor valide su información.",
						(uid.isBlank() ? uid.isEmpty() ? "-" : uid : uid),
						"Header-validarDatosMicroservicio",
						mensaje);
			}

			System.out.println("INVOCA SERVICIO REST");
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("token", token);
			header.put("uid", uid);

			ServiciosRest servicioRest = new ServiciosRest();
			DtoValidarTokenResponse respuesta = (DtoValidarTokenResponse) servicioRest.invocarServicioHttp(null, 
					1, 
					"http://servicio-a.example/remesas/token" /* url */,
					"validar",
					header, 
					DtoValidarTokenResponse.class);
			
			System.out.println("VA A OBTENER RESPUESTAS QUE COMPONEN EL CODIGO");
			// A null response makes getCodigo() throw, which the generic catch turns into a 500.
			RespuestasCodigo codigos = MetodosGenericos.obtenerEstadoHttpCodigoRespuesta(respuesta.getCodigo());
			
			System.out.println("CODIGO: " + codigos.getCodigo());
			System.out.println("ESTADO: " + codigos.getEstadoHttp());
			System.out.println("OBTUVO CODIGO HTTP Y CODIGO");
			
			if (!codigos.getCodigo().equals(AbstractUtilsService.CODIGO_EXITO)) {
				throw new UnauthorizedException("401" /* Estado HTTP */, 
						codigos.getCodigo() /* Código */,
						"No estas autorizado, favor de validar.",
						uid,
						"Header-validarDatosMicroservicio",
						respuesta.getMensaje());
			}

		} catch (BadRequestException bad_excepcion) {
			// These catches precede catch (Exception) so the 400 and 401 raised above reach the
			// caller unchanged instead of being rewrapped as a 500.
			throw bad_excepcion;
		} catch (UnauthorizedException unauthorized_excepcion) {
			throw unauthorized_excepcion;
		} catch (Exception excepcion) {
			System.out.println("EXCEPCION: " + excepcion.getMessage());
			throw new InternalServerErrorException("500" /* Estado HTTP */,
					"C20001" /* Código */,
					"Ocurrió un incoveniente al procesar la solicitud.",
					(uid.isBlank() ? uid.isEmpty() ? "-" : uid : uid),
					"ValidacionHeader-validarHeaderMicroservicio",
					excepcion.getMessage());
		}
	}
	
	/**
	 * Only an exception during validation is converted to a 500. The validation result itself
	 * stays in objetoSalida for the caller to inspect.
	 */
	public void validarUid(String uid, Object objetoSalida) {
		ValidacionUtilsService validador;

		validador = new ValidacionObjeto();
		try {
			validador.ValidarDTO(new HeaderUid(uid), objetoSalida);
		} catch (Exception excepcion) {
			throw new InternalServerErrorException("500" /* Estado HTTP */,
					"C20001" /* Código */,
					"Ocurrió un incoveniente al procesar la solicitud.",
					(uid.isBlank() ? uid.isEmpty() ? "-" : uid : uid),
					"ValidacionHeader-validarUid",
					excepcion.getMessage());
		}
	}

	/**
	 * The mapped code and the service's message are written into objetoSalida whenever no
	 * exception occurs. A LlavesApi is built only on the success code, so otherwise the method
	 * returns null, and callers must check the null or objetoSalida.
	 */
	public LlavesApi validarLlaves(String idAcceso, String uid, Object objetoSalida) {
		DtoObtenerLLavesResponse respuesta = null;
		LlavesApi llaves = null;
		
		System.out.println("INVOCA SERVICIO REST");
		try {
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("idAcceso", idAcceso);
			header.put("uid", uid);
	
			ServiciosRest servicioRest = new ServiciosRest();
			respuesta = (DtoObtenerLLavesResponse) servicioRest.invocarServicioHttp(null, 
					1, 
					"https://servicio-b.example/remesas/llaves-api" /* url */,
					"obtener",
					header, 
					DtoObtenerLLavesResponse.class);
	
			System.out.println("VA A OBTENER RESPUESTAS QUE COMPONEN EL CODIGO");
			RespuestasCodigo codigos = MetodosGenericos.obtenerEstadoHttpCodigoRespuesta(respuesta.getCodigo());
			
			System.out.println("CODIGO: " + codigos.getCodigo());
			System.out.println("ESTADO: " + codigos.getEstadoHttp());
			System.out.println("OBTUVO CODIGO HTTP Y CODIGO");
			
			if (codigos.getCodigo().equals(AbstractUtilsService.CODIGO_EXITO))
				llaves = new LlavesApi(respuesta.getResultado().getLlavePublica(),
						respuesta.getResultado().getLlavePrivada());
			
			RespuestaUtils.escribirRespuesta(objetoSalida, codigos.getCodigo(), respuesta.getMensaje());
			
			return llaves;
		} catch (Exception excepcion) {
			System.out.println("EXCEPCION: " + excepcion.getMessage());
			throw new InternalServerErrorException("500" /* Estado HTTP */,
					"C20001" /* Código */,
					"Ocurrió un incoveniente al procesar la solicitud.",
					uid,
					"ValidacionHeader-validarLlaves",
					excepcion.getMessage());
		}
	}
}
