/*
 * Runs the stub server from stubs/StubServer.java as a child java process on a free loopback port.
 * The first access to Stub starts it, and it is destroyed when the test JVM shuts down. read
 * fetches the first line of any file it serves.
 */
package gg.fenveza;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/** The stand-in website and download host, started once for the tests as the README starts it. */
final class Stub {

	/**
	 * The java binary of the JVM running the tests.
	 */
	static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

	/**
	 * Computed in the static initialiser, so the server starts only once per JVM.
	 */
	static final String URL = start();

	private Stub() {
	}

	/** The first line of a file that the stub serves. */
	static String read(String path) throws IOException {
		try (InputStream in = new URL(URL + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().findFirst().orElse("");
		}
	}

	private static String start() {
		try {
			int port;
			// Binds port 0 to learn a free port, then closes the socket so the child process can
			// bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Process stub = new ProcessBuilder(JAVA, "stubs/StubServer.java", "" + port).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
			String url = "http://127.0.0.1:" + port;
			// Polls updater.version for up to 300 × 100 ms = 30 s, until the child answers.
			for (int i = 0; i < 300; i++) {
				try (InputStream in = new URL(url + "/updater.version").openStream()) {
					return url;
				} catch (IOException starting) {
					Thread.sleep(100);
				}
			}
			throw new IllegalStateException("the stub server did not start");
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

}
