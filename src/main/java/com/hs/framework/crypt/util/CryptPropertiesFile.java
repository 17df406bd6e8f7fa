/*
 * Copies a properties-style text file line by line to an output file and replaces the values of
 * chosen keys with what getEncryptedValue returns for them. main takes an input path, a
 * ';'-separated key list and an optional output path. cryptFile normalises the key list, reads
 * each line and sends it through encodeLine. encodeLine leaves comment lines, lines without a key
 * and keys not in the list unchanged.
 */
package com.hs.framework.crypt.util;

import com.hs.framework.crypt.common.CodeCryptFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class CryptPropertiesFile {
	/**
	 * Only a '#' in the very first column counts, so an indented "  #a=b" is handled as key "#a".
	 */
	private boolean isComment(String line) {
		return line.startsWith("#");
	}

	private boolean isKeyAndValue(String line) {
		// A key must have at least one character before the first '=', counted on the untrimmed
		// line; lines such as "=x" are copied unchanged.
		return line.indexOf("=") > 0;
	}

	/**
	 * The key is the text before the first '='.
	 */
	private String getKey(String line) {
		return line.substring(0, line.indexOf("=")).trim();
	}

	/**
	 * The value is everything after the first '=', so "p = a=b" gives key "p" and value "a=b".
	 */
	private String getValue(String line) {
		return line.substring(line.indexOf("=") + 1).trim();
	}

	private String encodeLine(String line, String keys) {
		if (isComment(line)) {
			return line;
		}

		if (!isKeyAndValue(line)) {
			return line;
		}

		String key = getKey(line.trim());
		String value = getValue(line.trim());

		// Keys are matched with ';' on both sides as delimiters, so the key list must end with ';'
		// (see cryptFile).
		if (((";" + keys).indexOf(";" + key + ";")) < 0) {
			return line;
		}
		
		String encodedValue = CodeCryptFactory.getCryptProperties().getEncryptedValue(value);

		// The rewritten line always has the fixed "key = value" form, whatever spacing the input
		// line had.
		return key + " = " + encodedValue;
	}

	private void cryptFile(String path, String keys, String outpath)
			throws Exception {
		// Appending ';' delimits the last entry like the others, e.g. "a;b" becomes "a;b;".
		keys = keys.trim();
		if (!keys.endsWith(";")) {
			keys += ";";
		}
		
		BufferedReader in = null;
		BufferedWriter out = null;

		try {
			in = new BufferedReader(new FileReader(path));
			out = new BufferedWriter(new FileWriter(outpath));

			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				}

				String encodedLine = encodeLine(line, keys);

				out.write(encodedLine);
				// newLine writes the platform line separator, so output line endings may differ
				// from the input's.
				out.newLine();
			}
		} finally {
			// Each close has its own catch, so a failing close on one stream still lets the other
			// close and does not replace an exception thrown while copying.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignore) {}

			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignore) {}
		}
	}
	
	private static void usage() {
		System.out.println("usage)");
		System.out.println("java -classpath hsframework-crypt.jar com.hs.framework.crypt.util.CryptPropertiesFile < file> <keys> <output-file>");
		System.out.println("file = the input file encrypted in properties format(key = value)");
		System.out.println("keys = the encrypted keys in the propertis file, the text of keys is delimited with ';'");
		System.out.println("output-file = the output file encrypted");
		System.out.println("ex) java -classpath hsframework-crypt.jar com.hs.framework.crypt.util.CryptPropertiesFile intranet_SYSTEM.ini \"szINTRANET_USER;szINTRANET_PASSWORD\" intranet_SYSTEM.ini.crypted");
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 3) {
			usage();
			return;
		}
				
		String path = args[0];
		String keys = args[1];
		
		// With two arguments the output path is derived, e.g. "a.ini" gives "a.ini.crypted".
		String outpath = (args.length != 3) ? (path + ".crypted") : args[2];
		
		CryptPropertiesFile cryptFile = new CryptPropertiesFile();
		cryptFile.cryptFile(path, keys, outpath);
	}
}
