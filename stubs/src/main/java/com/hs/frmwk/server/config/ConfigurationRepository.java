package com.hs.frmwk.server.config;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;

/**
 * Stand-in for the host server framework's configuration repository; the framework itself can't
 * be had. A system id names an XML configuration file.
 */
public class ConfigurationRepository {
	/**
	 * Returns the child element of the given name in the XML file that the system id names, or
	 * null when there is no such file or element.
	 */
	public static Configuration getConfiguration(String systemId, String name) {
		try {
			return new DefaultConfigurationBuilder().buildFromFile(systemId).getChild(name, false);
		} catch (Exception e) {
			return null;
		}
	}
}
