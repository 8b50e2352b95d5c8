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
public @interface DesCifrarValorRSA {

	/**
	 * Both flags default to true, so a bare use of this annotation requests both decryption and
	 * encryption.
	 */
	boolean desEncriptar() default true;
	boolean encriptar() default true;
}
