package com.quamevia.anotaciones;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacion utilizada para indicar que una propiedad debe ser desencriptada
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DesCifrarValor {

	/**
	 * Both flags default to true, so a field marked with this annotation and no arguments is
	 * treated as needing both operations.
	 */
	boolean desEncriptar() default true;
	boolean encriptar() default true;
}
