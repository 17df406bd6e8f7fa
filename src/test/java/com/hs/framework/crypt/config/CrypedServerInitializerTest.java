/*
 * Runs ExampleServer on server files from the initializer test resources and checks what
 * CrypedServerInitializer leaves behind. That includes system properties, a created directory,
 * JNDI bindings for the shell, the initializer and checksum classes, and a value set by a script.
 * Before each run, setUp publishes the resource folder and a fresh temporary folder as the system
 * properties resources and work.dir.
 */
package com.hs.framework.crypt.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hs.frmwk.server.ExampleServer;
import com.hs.frmwk.server.ServerInitializer;
import com.hs.frmwk.shell.Shell;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrypedServerInitializerTest {
	@TempDir
	Path workDir;

	private String resources;

	@BeforeEach
	void setUp() throws Exception {
		// The resources must be on the file system, not inside a jar, for Paths.get to accept the
		// URI.
		resources = Paths.get(getClass().getResource("/initializer").toURI()).toString();
		System.setProperty("resources", resources);
		System.setProperty("work.dir", workDir.toString());
	}

	@Test
	void theHostRunsTheInitializer() throws Exception {
		ExampleServer.main(new String[] { resources + "/server.xml" });

		// db.password arrives decrypted, while db.user keeps its plain value.
		assertEquals("tiger", System.getProperty("db.password"));
		assertEquals("inline", System.getProperty("db.user"));
		// A directory named by the decrypted value shows that decryption happens before the path
		// is built.
		assertTrue(Files.isDirectory(workDir.resolve("made/tiger")));
		InitialContext context = new InitialContext();
		assertTrue(context.lookup("shell") instanceof Shell);
		assertTrue(context.lookup(ServerInitializer.class.getName()) instanceof CrypedServerInitializer);
		// Checksum classes are bound as a map from names to Class objects.
		Map checksums = (Map) context.lookup("checksums");
		assertSame(CRC32.class, checksums.get("default.checksum"));
		assertSame(Adler32.class, checksums.get("adler32"));
		// The script run through the shell also sees the decrypted value.
		assertEquals("tiger", System.getProperty("script.saw"));
	}

	@Test
	void externConfigurationUnloadableChecksumAndUnreadableLogFile() throws Exception {
		// Clearing the static logger makes the initializer run without one.
		CrypedServerInitializer.logger = null;

		ExampleServer.main(new String[] { resources + "/extern-server.xml" });

		assertEquals("extern", System.getProperty("configured.by"));
		Map checksums = (Map) new InitialContext().lookup("extern.checksums");
		assertSame(CRC32.class, checksums.get("crc32"));
		// The checksum whose class cannot load is left out rather than failing the run, and no
		// default entry is added for the extern configuration.
		assertFalse(checksums.containsKey("broken"));
		assertFalse(checksums.containsKey("default.checksum"));
	}
}
