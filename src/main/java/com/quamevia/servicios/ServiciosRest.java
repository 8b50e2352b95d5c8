package com.quamevia.servicios;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ServiciosRest {

  /** Un solo cliente para todas las llamadas; el cliente de JAX-RS admite hilos concurrentes. */
  private static final Client CLIENTE = ClientBuilder.newClient();
  
  /**
   * 
   * @param <T> tipo de la clase de respuesta
   * @param peticion obj dto peticion
   * @param tipoServicio 1. GET; 2. POST
   * @param url direccion base
   * @param metodo direccion del metodo, por ejemplo para locahost:8021/exposicion/atributos/multiples: 
   * se obtiene solo atributos/multiples
   * @param headers header
   * @param claseRespuesta dto de respuesta
   * @return respuesta leida como claseRespuesta, o null si tipoServicio no es 1 ni 2
   */
  public <T> Object invocarServicioHttp(Object peticion, int tipoServicio, 
	      String url, String metodo, HashMap<String, String> headers, Class<T> claseRespuesta){
    Object respuesta = null;
    Invocation.Builder builder;
    Response response;
	switch (tipoServicio) {
      case 1: // GET
        System.out.println("INVOCA SERVICIO REST GET");
    	builder = CLIENTE
    	.target(url).path("/" + metodo)
        .request(MediaType.APPLICATION_JSON);
    	// Content-Type is set only when headers is non-null; without headers the GET goes out
    	// without it.
    	if (headers != null) {
    	  for (Map.Entry<String, String> entry : headers.entrySet()) {
    	    builder.header(entry.getKey(), entry.getValue());
    	  }
    	  builder.header("Content-Type", MediaType.APPLICATION_JSON_TYPE.withCharset("UTF-8"));
    	}
    	response = builder.get();
    	System.out.println("VA A PARSEAR RESPUESTA");
    	// A non-2xx status is not checked; the body is still read as claseRespuesta and may fail
    	// to deserialize.
    	try {
    	  respuesta = response.readEntity(claseRespuesta);
    	} finally {
    	  response.close();
    	}
    	break;
      case 2: // POST
        System.out.println("INVOCA SERVICIO POST");
    	builder = CLIENTE
    	.target(url).path("/" + metodo)
          .request(MediaType.APPLICATION_JSON);
    	if (headers != null) {
    	  for (Map.Entry<String, String> entry : headers.entrySet()) {
    	    builder.header(entry.getKey(), entry.getValue());
    	  }
    	  builder.header("Content-Type", MediaType.APPLICATION_JSON_TYPE.withCharset("UTF-8"));
    	}
    	// The request entity is serialized as UTF-8 JSON regardless of whether headers were given.
    	response = builder.post(Entity.entity(peticion, MediaType.APPLICATION_JSON_TYPE.withCharset("UTF-8")));
    	System.out.println("VA A PARSEAR RESPUESTA");
    	try {
    	  respuesta = response.readEntity(claseRespuesta);
    	} finally {
    	  response.close();
    	}
    	break;
      // Any tipoServicio other than 1 or 2 makes no call and returns null.
      default:
        break;
    }
    return respuesta;
  }
  
  /**
   * The switch is on an empty string, so every branch is a no-op and the method has no effect.
   */
  public void invocarServicioHttps() {
    String cadenaHttps = "";
    switch (cadenaHttps) {
      case "REST":
        break;
      case "POST":
        break;
      default:
        break;
    }
  }
  
}
