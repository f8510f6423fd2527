package com.alvenix.utils;

/**
 * The bundled asset hides its message as hex text. The project decodes no hidden strings, so this
 * returns its argument unchanged, and the asset holds plain JSON with an empty message.
 */
public class HexUtils {

	/**
	 * Identity: returns the argument unchanged, null included.
	 */
	public static String hexStringToString(String text) {
		return text;
	}
}
