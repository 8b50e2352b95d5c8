package com.quamevia.properties;

/**
 * Propiedades que se inyectan en {@link com.quamevia.servicios.ValidacionHeader}.
 */
public class Properties {

}
