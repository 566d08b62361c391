// Stand-in for the Fenveza website and the launcher's download host, both on one loopback HTTP server.
// The website: its home page (site/index.html, with the news and the items on sale) and the store images.
// The download host: updater.version and jre.version (files in site/, read on each request),
// launcher2.version.checksum with the client jar it names, and jre/lin-64.zip, a JRE stand-in whose
// jre/bin/java is a shell script that runs this machine's own java.
// The client jar is built at start from client/GameClient.java, the game client stand-in.
// Run from the project's root: java stubs/StubServer.java PORT

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.spi.ToolProvider;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	public static void main(String[] args) throws Exception {
		Path site = Paths.get("stubs/site");
		byte[] jar = buildClient();
		byte[] jre = buildJre();
		String checksum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(jar));

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = site.resolve(path.equals("/") ? "index.html" : path.substring(1)).normalize();
			byte[] body = null;
			if (path.equals("/launcher2.version.checksum")) {
				body = checksum.getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/" + checksum + ".jar")) {
				body = jar;
			} else if (path.equals("/jre/lin-64.zip")) {
				body = jre;
			} else if (file.startsWith(site) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Stub website and download host on http://127.0.0.1:" + server.getAddress().getPort() + ", client checksum " + checksum);
	}

	private static byte[] buildClient() throws IOException {
		Path build = Files.createTempDirectory("fenveza-client");
		Path jar = build.resolve("client.jar");
		run("javac", "-d", build.resolve("classes").toString(), "stubs/client/GameClient.java");
		run("jar", "--create", "--file", jar.toString(), "--main-class", "GameClient", "-C", build.resolve("classes").toString(), ".");
		return Files.readAllBytes(jar);
	}

	private static void run(String tool, String... args) {
		if (ToolProvider.findFirst(tool).orElseThrow().run(System.out, System.err, args) != 0) {
			throw new IllegalStateException(tool + " failed");
		}
	}

	private static byte[] buildJre() throws IOException {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("jre/bin/java"));
			zip.write(("#!/bin/sh\nexec '" + java + "' \"$@\"\n").getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

}
