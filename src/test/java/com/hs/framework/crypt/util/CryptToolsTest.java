/*
 * Tests the command-line tools that encrypt and decrypt single values and whole properties files.
 * It also tests how DefaultCodeCrypt treats values without the crypt(...) wrapper.
 */
package com.hs.framework.crypt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hs.framework.crypt.common.CodeCrypt;
import com.hs.framework.crypt.common.DefaultCodeCrypt;
import com.hs.framework.crypt.config.CryptProperties;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptToolsTest {

	@Test
	void cryptPropertyOutputDecryptsBackToTheText() throws Exception {
		String cipherText = CryptProperty.transform("s3cret pass");

		assertNotEquals("s3cret pass", cipherText);
		// The round trip works only while CryptProperty and DecryptProperty use the same crypt.
		assertEquals("s3cret pass", DecryptProperty.transform(cipherText));
	}

	@Test
	void textThatIsNoCipherTextDecodesToNull() throws Exception {
		// Text that is not hex makes Decode fail, which comes out as null.
		assertNull(DecryptProperty.transform("not a cipher text"));
	}

	@Test
	void cryptPropertiesFileEncryptsTheListedKeysOnly(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("app.ini");
		Files.write(file, Arrays.asList("# a=comment", "a=one", "db.user = scott", "db.password=tiger"));

		// The keys to encrypt are given in one argument, separated by semicolons.
		CryptPropertiesFile.main(new String[] { file.toString(), "a;db.password" });

		// The result is written to a new file beside the input, named with .crypted appended.
		Path crypted = dir.resolve("app.ini.crypted");
		List<String> lines = Files.readAllLines(crypted);
		// Comment lines are copied unchanged, even when they look like a listed key.
		assertEquals("# a=comment", lines.get(0));
		// Rewritten lines are normalised to key = value, with spaces around the equals sign.
		assertTrue(lines.get(1).startsWith("a = crypt("), lines.get(1));
		// Keys that are not listed keep their original line.
		assertEquals("db.user = scott", lines.get(2));
		assertTrue(lines.get(3).startsWith("db.password = crypt("), lines.get(3));

		Properties loaded = new Properties();
		try (Reader in = Files.newBufferedReader(crypted)) {
			loaded.load(in);
		}
		// Loading the written file back through CryptProperties proves its cipher text decrypts.
		CryptProperties properties = new CryptProperties(loaded);
		assertEquals("one", properties.getProperty("a"));
		assertEquals("scott", properties.getProperty("db.user"));
		assertEquals("tiger", properties.getProperty("db.password"));
	}

	@Test
	void onlyCryptValuesAreDecrypted() {
		CodeCrypt crypt = new DefaultCodeCrypt();

		assertFalse(crypt.isCryptedValue(null));
		assertFalse(crypt.isCryptedValue("tiger"));
		// A value without the wrapper is returned as it is.
		assertEquals("tiger", crypt.getDecryptedValue("tiger"));
	}
}
