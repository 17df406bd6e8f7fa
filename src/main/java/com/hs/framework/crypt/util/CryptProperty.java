/*
 * Command-line helper that passes one argument to HDIdeaCipher.Encode and prints the result both
 * bare and wrapped as "crypt(...)", followed by sample properties lines. transform builds a new
 * cipher on each call.
 */
package com.hs.framework.crypt.util;

import com.hs.framework.crypt.common.HDIdeaCipher;

public class CryptProperty {
	public static String transform(String text) throws Exception {
		HDIdeaCipher cipher = new HDIdeaCipher();
		return cipher.Encode(text);
	}

	private static void usage() {
		System.out.println("java -classpath hsframework-crypt.jar com.hs.framework.crypt.util.CryptProperty text");
		System.out.println("text = clearText | cipherText");
		System.out.println("clearText and cipherText are excluding the crypt prefix \"crypt(\" and crypt postfix \")\">");
	}

	private static void printCryptSample(String text, String result) {
		System.out
				.println("You can set the text of \"crypted text in properties\" into the properties.");
		System.out
				.println("The text is including the crypt prefix \"crypt(\" and crypt postfix \")\".");
		System.out.println("ex) in jhoms.properties");
		// The same result is printed for both entries, as a format sample only.
		System.out.println("jdbc.jhoms.user=crypt(" + result + ")");
		System.out.println("jdbc.jhoms.password=crypt(" + result + ")");
	}

	public static void main(String[] args) throws Exception {

		// Any other argument count prints usage and returns without an error status.
		if (args.length != 1) {
			usage();
			return;
		}

		String text = args[0];
		String result = transform(text);

		// A null result is reported as an invalid key, and the process exits with status 1 before
		// anything else is printed.
		if (result == null) {
			System.err.println("key is invalid");
			System.exit(1);
		}

		System.out.println("");
		System.out.println("plain text is \"" + text + "\"");
		System.out.println("crypted text is \"" + result + "\"");
		System.out.println("crypted text in properties is \"crypt(" + result
				+ ")\"");

		printCryptSample(text, result);
	}
}
