package com.hs.frmwk.util;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;

/**
 * Stand-in for the host server framework's string utilities; the framework itself can't be had.
 */
public class StringUtils {
	/**
	 * Replaces each ${name} by the system property of that name; unknown names stay as written.
	 */
	public static String replaceByProperties(String text) {
		return new StringSubstitutor(StringLookupFactory.INSTANCE.systemPropertyStringLookup())
				.replace(text);
	}

	/**
	 * Splits the text at any of the delimiter characters, leaving out empty tokens.
	 */
	public static String[] split(String text, String delimiters) {
		return org.apache.commons.lang3.StringUtils.split(text, delimiters);
	}
}
