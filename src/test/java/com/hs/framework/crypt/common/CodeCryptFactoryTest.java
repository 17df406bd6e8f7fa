/*
 * Tests how CodeCryptFactory hands out crypts. A crypt set through the Spring context in
 * factory.xml must reach bean values, the data source and CryptProperties, and getters with
 * nothing set must fall back to the default classes. The factory is read through static getters,
 * so its state outlives each context.
 */
package com.hs.framework.crypt.common;

import static com.hs.framework.crypt.TestDatabase.currentUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.hs.framework.crypt.config.CryptProperties;

import java.util.Collections;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class CodeCryptFactoryTest {

	/**
	 * A caller's own crypt: the text reversed.
	 */
	public static class ReversingCrypt extends DefaultCodeCrypt {
		public String Encode(String code) {
			return new StringBuilder(code).reverse().toString();
		}

		public String Decode(String code) {
			// Reversing undoes itself, so Decode can reuse Encode.
			return Encode(code);
		}
	}

	@AfterEach
	void resetTheFactory() {
		// Clearing through any instance resets what a context set, so the next test sees the
		// defaults.
		new CodeCryptFactory().setCryptProperties(null);
	}

	@Test
	void aCryptSetOnTheFactoryBeanIsUsedByEveryPart() throws Exception {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("factory.xml")) {
			assertEquals(Collections.singletonList("tiger"), context.getBean("values"));
			assertEquals("SCOTT", currentUser(context.getBean(DataSource.class)));

			Properties loaded = new Properties();
			// crypt(regit) reversed is tiger, so this passes only when CryptProperties uses a
			// reversing crypt rather than the IDEA default.
			loaded.setProperty("db.password", "crypt(regit)");
			assertEquals("tiger", new CryptProperties(loaded).getProperty("db.password"));
		}
	}

	@Test
	void unsetGettersGiveTheDefaultCrypts() {
		assertSame(HDIdeaCipher.class, CodeCryptFactory.getCryptProperties().getClass());
		assertSame(DefaultCodeCrypt.class, CodeCryptFactory.getCryptCode().getClass());
		assertSame(GWCodeCrypt.class, CodeCryptFactory.getGWCryptCode().getClass());
	}
}
