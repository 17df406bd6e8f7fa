/*
 * Checks that values stored as crypt(...) come out as plain text. It covers crypt.properties read
 * through CryptProperties, Spring placeholders in beans.xml, and a data source built from them.
 */
package com.hs.framework.crypt.config;

import static com.hs.framework.crypt.TestDatabase.currentUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class DecryptingConfigurationTest {

	@Test
	void cryptPropertiesGivesPlainValues() throws Exception {
		Properties loaded = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/crypt.properties")) {
			loaded.load(in);
		}
		CryptProperties properties = new CryptProperties(loaded);

		assertEquals("tiger", properties.getProperty("db.password"));
		assertEquals("public", properties.getProperty("db.schema"));
		// A missing key gives null, and a default is used only for a missing key; db.user exists,
		// so main is ignored.
		assertNull(properties.getProperty("db.missing"));
		assertEquals("main", properties.getProperty("db.missing", "main"));
		assertEquals("scott", properties.getProperty("db.user", "main"));
	}

	@Test
	void springPlaceholdersResolveToPlainText() {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("beans.xml")) {
			// Encrypted and plain placeholders resolve alike, in the order the bean lists them.
			assertEquals(Arrays.asList("scott", "tiger", "public"), context.getBean("values"));
		}
	}

	@Test
	void springDataSourceConnectsWithTheDecryptedValues() throws Exception {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("beans.xml")) {
			// The database names the connected user SCOTT, so the decrypted credentials were used
			// to log in.
			assertEquals("SCOTT", currentUser(context.getBean(DataSource.class)));
		}
	}
}
