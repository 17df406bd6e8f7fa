package com.hs.frmwk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for the host server framework's properties file loader; the framework itself can't be
 * had. Without an encoding the file is read as Properties.load reads it.
 */
public class PropUtils {
	private final Properties properties = new Properties();

	public PropUtils(String path) throws IOException {
		this(path, null);
	}

	public PropUtils(String path, String encoding) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			if (null == encoding) {
				properties.load(in);
			} else {
				properties.load(new InputStreamReader(in, encoding));
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
