package com.quamevia.anotaciones;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permite configurar las validaciones a nivel propiedad.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Validacion {

	/**
	 * The letter sets include Ñ/ñ between N and O, so ASCII-only ranges would reject valid Spanish
	 * text.
	 */
	String MAYUSCULAS = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ";
	String MINUSCULAS = "abcdefghijklmn\u00f1opqrstuvwxyz";
	String NUMEROS = "0123456789";
	String MAYUSCULAS_Y_NUMEROS = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ0123456789";
	String LETRAS = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZabcdefghijklmn\u00f1opqrstuvwxyz";
	String LETRAS_Y_NUMEROS = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZabcdefghijklmn\u00f1opqrstuvwxyz0123456789";
	String ACENTOS_MAYUSCULAS = "\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c3\u00d5\u00c2\u00ca\u00ce\u00d4\u00db\u00c4\u00cb\u00cf\u00d6\u00dc\u00c7";
	String ACENTOS_MINUSCULAS = "\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e3\u00f5\u00e2\u00ea\u00ee\u00f4\u00fb\u00e4\u00eb\u00ef\u00f6\u00fc\u00e7";
	/**
	 * Computed at compile time from the two accent sets, so editing either set changes this one
	 * too.
	 */
	String ACENTOS =  ACENTOS_MAYUSCULAS + ACENTOS_MINUSCULAS;
	String ESPACIOS = " ";
	
	/**
	 * Lowercase enum name is referenced by annotation users as Validacion.tiposDato; renaming
	 * breaks every annotated field.
	 */
	enum tiposDato {
		/** Identifica una propiedad de tipo entero */
		NUMERIC,
		
		/** Identifica una propiedad de tipo decimal */
		DECIMAL,
		
		/** Identifica una propiedad de tipo fecha */
		DATE,
		
		/** Identifica una propiedad de tipo caracter */
		VARCHAR };

	/**
	 * Default for caracteresValidos, a sentinel meaning no character restriction rather than the
	 * literal asterisk.
	 */
	String TODO = "*";
	
	/** Indica el tipo de dato que se espera la propiedad. */
	tiposDato tipoDato();

	/** (Opcional) Indica si la propiedad es obligatoria (El valor predeterminado es TRUE) */
	boolean requerido() default true;
	
	/** Indica la longitud minima */
	int longitudMin();

	/** Indica la longitud maxima */
	int longitudMax();

	/** Indica el numero de enteros que puede tener el numero. Esta propiedad es valida solamente para el tipo de dato DECIMAL*/
	int enteros() default 0;

	/** Indica el numero de decimales que puede tener el numero. Esta propiedad es valida solamente para el tipo de dato DECIMAL*/
	int decimales() default 0;
	
	/**
	 * (Opcional) Indica los caracteres validos. Se pueden omitir caracteres para indicar que solo
	 * se permitiran un subgrupo de caracteres. Para el caso dado "ABCDEGHIJKLMNOPQRSTUVWXYZ", entonces 
	 * el caracter 'F', no es valido.
	 */
	String caracteresValidos() default TODO;	

	/**
	 * (Opcional) Indica el formato de fecha que se validara.
	 */
	String formatoFecha() default "";

	/**
	 * (Opcional) Indica una expresion regular que tambien se debe validar.
	 */
	String expresionRegular() default "";
	
	/**
	 * (Opcional) Indica las cadenas validas a evaluar.
	 */
	String[] cadenasValidas() default {""};

	/**
	 * (Opcional) Retorna el mensaje de validacion del campo.
	 */
	String msgPersonalidado() default "";
}
