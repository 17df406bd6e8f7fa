/*
 * Command-line helper that passes one argument to HDIdeaCipher.Decode and prints the input and the
 * decoded text. It also prints a sample showing the input inside "crypt(...)" in a properties
 * line.
 */
package com.hs.framework.crypt.util;

import com.hs.framework.crypt.common.HDIdeaCipher;

public class DecryptProperty {

	/**
	 * Builds a new cipher on each call; main treats a null return as an invalid key.
	 */
	public static String transform(String text) throws Exception {
		HDIdeaCipher cipher = new HDIdeaCipher();
		return cipher.Decode(text);
	}

	private static void usage() {
		System.out.println("java -classpath hsframework-crypt.jar com.hs.framework.crypt.util.CryptProperty text");
		System.out.println("text = clearText | cipherText");
		System.out.println("clearText and cipherText are excluding the crypt prefix \"crypt(\" and crypt postfix \")\">");
	}

	private static void printDecryptSample(String text, String result) {
		System.out
				.println("You can use the crypted text excluding the crypt prefix \"crypt(\" and crypt postfix \")\".");
		System.out.println("ex) in jhoms.properties");
		// The input is shown wrapped in "crypt(" and ")", and the decoded result is shown as the
		// argument to the encrypting tool.
		System.out.println("jdbc.jhoms.user=crypt(" + text + ")");
		System.out
				.println("java -classpath hsframework-crypt.jar com.hs.framework.crypt.util.CryptProperty "
						+ result);
		System.out
				.println("text = <crypted text excluding the crypt prefix \"crypt(\" and crypt postfix \")\">");
		System.out.println("");
	}

	public static void main(String[] args) throws Exception {

		// Any argument count other than one prints usage and returns without an error status.
		if (args.length != 1) {
			usage();
			return;
		}

		String text = args[0];
		String result = transform(text);

		if (result == null) {
			System.err.println("key is invalid");
			// Exiting with status 1 here skips the output and sample below.
			System.exit(1);
		}

		System.out.println("");
		System.out.println("crypt text is \"" + text + "\"");
		System.out.println("plain text is \"" + result + "\"");

		printDecryptSample(text, result);
	}
}
