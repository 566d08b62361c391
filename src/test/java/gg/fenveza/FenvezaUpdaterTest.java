/*
 * Runs play end to end in separate JVMs and checks the cache the launcher leaves in a temporary
 * home, under .fenveza. A first run must install the JRE and the client jar named by the served
 * checksum, and then start the client. Later runs must refetch only the part whose recorded
 * version no longer matches. An outdated launcher must fetch nothing, and failed downloads must be
 * reported with status 1 and leave the old JRE in place. play launches Screen.main in a child
 * process and returns its output file, which assertClientStarts polls.
 */
package gg.fenveza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Play, clicked in a launcher of its own (FenvezaUpdater ends it with System.exit), against the stand-in download host. */
class FenvezaUpdaterTest {

	/**
	 * The phrase the client prints once it is running. Tests look for it in the captured output.
	 */
	private static final String CLIENT_STARTED = "game client stand-in started";

	/**
	 * A fresh home for each test, so every test starts with an empty cache.
	 */
	@TempDir
	Path home;

	@Test
	void playDownloadsTheJreAndTheClientThenStartsTheClient() throws Exception {
		Path cache = home.resolve(".fenveza");
		// The checksum's first line, which also names the client jar, as checksum + ".jar".
		String checksum = Stub.read("/launcher2.version.checksum");

		assertClientStarts(play());

		// The java script unpacked from the zip must be executable.
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(cache.resolve("jre/bin/java"))));
		// The downloaded zip must not be left in the cache after unpacking.
		assertFalse(Files.exists(cache.resolve("lin-64.zip")));
		assertEquals(Stub.read("/jre.version"), Files.readString(cache.resolve("jre.version")));
		assertTrue(Files.exists(cache.resolve(checksum + ".jar")));
		assertEquals(checksum, Files.readString(cache.resolve("launcher.version")));
	}

	@Test
	void playAgainFetchesOnlyWhatChanged() throws Exception {
		Path cache = home.resolve(".fenveza");
		String checksum = Stub.read("/launcher2.version.checksum");
		assertClientStarts(play());
		Path jar = cache.resolve(checksum + ".jar");
		// A marker inside the JRE folder. It survives only if the JRE is not unpacked again.
		Path inJre = Files.createFile(cache.resolve("jre/kept"));
		// Sets the jar's time to one day after the epoch. Any rewrite of the jar would replace
		// that value, so it detects a new download.
		Files.setLastModifiedTime(jar, FileTime.from(1, TimeUnit.DAYS));

		assertClientStarts(play());
		assertTrue(Files.exists(inJre), "the same JRE is kept");
		assertEquals(1, Files.getLastModifiedTime(jar).to(TimeUnit.DAYS), "the same client is kept");

		// A recorded version that differs from the checksum forces the client to be fetched again.
		// 0ld.jar, the jar that old version names, is expected to be removed.
		Files.writeString(cache.resolve("launcher.version"), "0ld");
		Path oldJar = Files.createFile(cache.resolve("0ld.jar"));
		Files.delete(jar);
		assertClientStarts(play());
		assertFalse(Files.exists(oldJar));
		assertTrue(Files.exists(jar));
		assertEquals(checksum, Files.readString(cache.resolve("launcher.version")));

		// A mismatched jre.version forces the JRE folder to be replaced, so the marker must go.
		Files.writeString(cache.resolve("jre.version"), "0ld");
		assertClientStarts(play());
		assertFalse(Files.exists(inJre), "the old JRE folder is removed");
		assertTrue(Files.isExecutable(cache.resolve("jre/bin/java")));
		assertEquals(Stub.read("/jre.version"), Files.readString(cache.resolve("jre.version")));
	}

	@Test
	void anOutdatedLauncherAsksToBeDownloadedAgainAndFetchesNothing() throws Exception {
		// The path is relative, so the tests must run from the project root. The stub server reads
		// this file on each request, which lets a test change it while the server is running.
		Path updaterVersion = Paths.get("stubs/site/updater.version");
		String served = Files.readString(updaterVersion);
		// Serves a different updater version so that this launcher is treated as outdated.
		Files.writeString(updaterVersion, "1.1\n");
		try {
			String printed = Files.readString(play());
			assertTrue(printed.contains("needs to be updated"), printed);
			assertFalse(printed.contains(CLIENT_STARTED));
			assertFalse(Files.exists(home.resolve(".fenveza/jre")));
			assertFalse(Files.exists(home.resolve(".fenveza/launcher.version")));
		} finally {
			Files.writeString(updaterVersion, served);
		}
	}

	@Test
	void aFailedDownloadIsShownStartsNothingAndKeepsTheOldJre() throws Exception {
		Path cache = home.resolve(".fenveza");
		String checksum = Stub.read("/launcher2.version.checksum");
		assertClientStarts(play());
		Path inJre = Files.createFile(cache.resolve("jre/kept"));
		// createDirectories returns host/jre, and its parent is the host root. It is served
		// through a file: URL.
		Path host = Files.createDirectories(home.resolve("host/jre")).getParent();
		Files.copy(cache.resolve(checksum + ".jar"), host.resolve(checksum + ".jar"));
		Files.writeString(host.resolve("updater.version"), Stub.read("/updater.version"));
		Files.writeString(host.resolve("jre.version"), Stub.read("/jre.version"));
		// The checksum "new" names new.jar, which the host does not have.
		Files.writeString(host.resolve("launcher2.version.checksum"), "new");

		// Status 1 is expected here, where the successful runs use 0.
		String printed = Files.readString(play("file:" + host, 1)); // new.jar is missing
		assertTrue(printed.contains(" failed: "), printed);

		Files.writeString(host.resolve("launcher2.version.checksum"), checksum);
		Files.writeString(host.resolve("jre.version"), "new");
		// With the checksum restored, only jre.version differs from the cache, so the missing
		// jre/lin-64.zip is the download that fails.
		printed = Files.readString(play("file:" + host, 1)); // the JRE zip is missing, while the client is fetched again
		assertTrue(printed.contains(" failed: "), printed);
		assertTrue(Files.exists(inJre), "the old JRE is kept");
		assertEquals(Stub.read("/jre.version"), Files.readString(cache.resolve("jre.version")));

		// The zip now exists but cannot be read, so unpacking fails instead of the download.
		Files.writeString(host.resolve("jre/lin-64.zip"), "not a zip");
		printed = Files.readString(play("file:" + host, 1));
		assertTrue(printed.contains(" failed: "), printed);
		assertFalse(printed.contains(CLIENT_STARTED), printed);
	}

	private Path play() throws Exception {
		// The shared stub server as download host, and a successful exit.
		return play(Stub.URL, 0);
	}

	/** Starts the launcher in a JVM of its own, clicks play and waits for it to end with that status; returns the file that holds its output. */
	private Path play(String domain, int status) throws Exception {
		Path output = Files.createTempFile(home, "play", ".log");
		// Reuses this JVM's classpath and runs Screen.main. user.home moves the cache into the
		// temporary home, and stderr is merged into the output file.
		Process launcher = new ProcessBuilder(Stub.JAVA, "-cp", System.getProperty("java.class.path"), "-Dfenveza.website=" + Stub.URL,
				"-Dfenveza.domain=" + domain, "-Duser.home=" + home, Screen.class.getName())
				.redirectErrorStream(true).redirectOutput(output.toFile()).start();
		// Waits at most 60 s for the launcher to exit.
		boolean ended = launcher.waitFor(60, TimeUnit.SECONDS);
		// Kills the launcher if it is still running, so that no process is left behind. The
		// assertTrue below then fails before exitValue is read.
		launcher.destroyForcibly();
		assertTrue(ended, "the launcher ends");
		assertEquals(status, launcher.exitValue());
		return output;
	}

	/** The client stand-in runs on after the launcher ends, and prints to the output that it inherits. */
	private static void assertClientStarts(Path output) throws Exception {
		// The launcher has already exited, but the client writes to the same file later. So this
		// polls for up to 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && !Files.readString(output).contains(CLIENT_STARTED); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readString(output).contains(CLIENT_STARTED), Files.readString(output));
	}

}
