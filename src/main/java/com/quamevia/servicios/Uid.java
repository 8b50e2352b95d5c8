/*
 * Generates numeric user ids and validates incoming ids. A failed validation is signalled with
 * HTTP-style exceptions, never with a false result.
 */
package com.quamevia.servicios;

import com.quamevia.excepciones.BadRequestException;
import com.quamevia.excepciones.UnauthorizedException;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Clase para la generación del uid del usuario del API
 *
 */
public class Uid {

	/**
	 * Each cycle appends a number from 1 to 99999, and the result is padded with "0" up to length.
	 * Requiring length of at least ciclos*5 keeps the digits from exceeding length. Example:
	 * length 15 and ciclos 3 with draws 4821, 77310, 9 give 4821773109 plus five zeros.
	 */
	public static String generarUid(int length, int ciclos) {
		Random rnd;
		StringBuffer uid;

		rnd = new Random();
		try {
			if (ciclos < 1 || length < (ciclos * 5))
				return "0";

			uid = new StringBuffer("");
			for (int i = 1; i <= ciclos; i++)
				uid.append((int) (rnd.nextDouble() * 99999.0 + 1.0));

			while (uid.toString().length() < length)
				uid.append("0");

			return uid.toString();
		} catch (Exception e) {
			return "0";
		}
	}
	
	/**
	 * Accepts exactly 15 uppercase letters or digits. Null or blank input raises 401; any other
	 * mismatch raises 400, with the length message when the size is not 15.
	 */
	public static boolean validarUid(String uid) {
		String mensaje = "El uid solo debe contener números y letras";
		Pattern pat;
		Matcher mat;

		if (uid == null || uid.isBlank()) {
			throw new UnauthorizedException(
					"401" /* Estado HTTP */, 
					"C20001" /* Código */, 
					"No estas autorizado, favor de validar.", 
					"-",
					"Uid-validarUid",
					"El uid no puede ser nulo o vacio.");
		}
		
		pat = Pattern.compile("([A-Z0-9]){15}");
		mat = pat.matcher(uid);
		if (mat.matches()) 
			return true;
		
		if (uid.length() != 15)
			mensaje = "El uid debe tener una longitud de 15.";
		
		throw new BadRequestException("400" /* Estado HTTP */, 
				"C20001" /* Código */, 
				"Datos de entrada incorrectos, por favor valide su información.", 
				uid,
				"Uid-validarUid",
				mensaje);
	}
}
