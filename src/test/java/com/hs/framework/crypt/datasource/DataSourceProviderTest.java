/*
 * Takes both data source providers through their lifecycle with datasources.xml against an
 * in-memory JNDI context. It checks pooled connections, JNDI bindings, the choice of default and
 * shutdown. Each test runs once per provider class, so both must behave the same. The user is
 * given as an encrypted system property, so a provider has to resolve the property and also
 * decrypt it.
 */
package com.hs.framework.crypt.datasource;

import static com.hs.framework.crypt.TestDatabase.currentUser;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hs.frmwk.datasource.DataSourceProvider;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DataSourceProviderTest {

	@BeforeAll
	static void naming() {
		// Simple-JNDI's memory context is shared so every new InitialContext sees the same
		// bindings, and names are split at the bar.
		System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		System.setProperty("org.osjava.sj.delimiter", "|");
		// scott, given through a property as the host's configuration may give it
		System.setProperty("provider.user", "crypt(91114d67355697e6)");
	}

	/**
	 * Takes the provider through configure, initialize and start, as the host does.
	 */
	private static DataSourceProvider start(Class<?> providerClass) throws Exception {
		// The provider class needs a public no-argument constructor.
		Object provider = providerClass.newInstance();
		((Configurable) provider).configure(new DefaultConfigurationBuilder()
				.build(DataSourceProviderTest.class.getResourceAsStream("/datasources.xml")));
		((Initializable) provider).initialize();
		((Startable) provider).start();
		return (DataSourceProvider) provider;
	}

	@ParameterizedTest
	@ValueSource(classes = { PropertyDecryptDbcpDataSourceProvider.class,
			PropertyDecryptDbcpDataSourceProviderOld.class })
	void poolsConnectWithDecryptedValuesAndCloseOnStop(Class<?> providerClass) throws Exception {
		DataSourceProvider provider = start(providerClass);

		assertEquals("SCOTT", currentUser(provider.getDataSource("main")));
		InitialContext context = new InitialContext();
		// Each pool is bound under jdbc/ plus its name, and the provider under its interface's
		// class name.
		assertSame(provider.getDataSource("main"), context.lookup("jdbc/main"));
		assertSame(provider, context.lookup(DataSourceProvider.class.getName()));

		((Startable) provider).stop();
		// Stop closes the pools, so asking for a new connection afterwards throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> provider.getDataSource("main").getConnection());
	}

	@ParameterizedTest
	@ValueSource(classes = { PropertyDecryptDbcpDataSourceProvider.class,
			PropertyDecryptDbcpDataSourceProviderOld.class })
	void unloadableDriverIsLeftOutAndDefaultFollowsTheAttribute(Class<?> providerClass) throws Exception {
		DataSourceProvider provider = start(providerClass);
		try {
			// A data source whose driver cannot load is skipped rather than failing start, and it
			// is never bound.
			assertNull(provider.getDataSource("broken"));
			assertThrows(NameNotFoundException.class, () -> new InitialContext().lookup("jdbc/broken"));
			assertNotNull(provider.getDataSource("other"));
			// The default is other, as the configuration chooses it, not the first entry main.
			assertSame(provider.getDataSource("other"), provider.getDefaultDataSource());
		} finally {
			((Startable) provider).stop();
		}
	}
}
