package com.hs.frmwk.server;

/**
 * Stand-in for the host server framework's server initializer interface; the framework itself
 * can't be had.
 */
public interface ServerInitializer {
	public void initServer();
}
