package com.hs.frmwk.shell;

import java.io.PrintStream;

import bsh.Interpreter;

/**
 * Stand-in for the host server framework's BeanShell shell; the framework itself can't be had.
 * The scripts run in BeanShell's interpreter.
 */
public class Shell {
	private final Interpreter interpreter = new Interpreter();

	public void setOut(PrintStream out) {
		interpreter.setOut(out);
	}

	public void setErr(PrintStream err) {
		interpreter.setErr(err);
	}

	public Object source(String path) throws Exception {
		return interpreter.source(path);
	}
}
