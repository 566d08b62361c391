/*
 * Brings a cache under the user's home directory up to date with the server, then starts the
 * cached client jar on the cached JRE. updateIfRequired reads three one-line version files from
 * the server and exits if the updater's own version differs. It then starts up to two background
 * threads, one for the JRE zip and one for the client jar, which is named by its checksum. The two
 * volatile flags are shared between these threads. Each flag is cleared when its download starts
 * and set when it finishes, and the thread that finishes second launches the client and ends this
 * process.
 */
package gg.fenveza;

import com.sun.jna.Library;
import com.sun.jna.Native;

import gg.fenveza.ui.Menu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import net.lingala.zip4j.ZipFile;

public class FenvezaUpdater {

	/**
	 * Base URL for every remote file, overridable with the fenveza.domain system property.
	 */
	private static final String DOMAIN = System.getProperty("fenveza.domain", "https://www.launcher.example");

	private static final String REMOTE_LAUNCHER_CHECKSUM = DOMAIN + "/launcher2.version.checksum";
	private static final String REMOTE_JRE_VERSION = DOMAIN + "/jre.version";
	private static final String REMOTE_UPDATER_VERSION = DOMAIN + "/updater.version";
	private static final String REMOTE_JRE_DIRECTORY = DOMAIN + "/jre";

	private static final String LOCAL_CACHE_DIRECTORY = System.getProperty("user.home") + "/.fenveza";

	/**
	 * Both flags start true, so a path that skips a download does not block the other path from
	 * launching. Each is set false just before its download thread is created.
	 */
	private static volatile boolean downloadedJre = true, downloadedClient = true;

	private static final double UPDATER_VERSION = 1.0;

	/**
	 * The method holds the class lock, the same lock the download threads take before launching.
	 * This stops a JRE thread that finishes early from seeing downloadedClient still true before
	 * download() clears it. The updater check runs before any download, so an outdated launcher
	 * exits without changing the cache.
	 */
	public static synchronized void updateIfRequired() throws IOException, InterruptedException {

		Architecture architecture = Architecture.detect();
		Menu.INSTANCE.setJreDownloadText("Computer architecture detected as: " + architecture);

		String launcherRemoteChecksum = getRemoteVersion(REMOTE_LAUNCHER_CHECKSUM);
		String jreRemoteVersion = getRemoteVersion(REMOTE_JRE_VERSION);

		// Must run before any download thread opens a file inside the cache directory.
		createLocalDirectories();

		String updaterRemoteVersion = getRemoteVersion(REMOTE_UPDATER_VERSION);
		if (isUpdaterUpdateRequired(updaterRemoteVersion)) {
			Menu.INSTANCE.hideJre();
			Menu.INSTANCE.hideClient();
			JOptionPane.showMessageDialog(null, "Fenveza Launcher needs to be updated! Please re-download from https://launcher.example");
			System.exit(0);
			return;
		}

		// When both downloads are needed, the JRE thread is started first, so downloadedJre is
		// false before the client thread exists.
		if (isJreUpdateRequired(architecture, jreRemoteVersion)) {
			downloadJre(architecture, jreRemoteVersion, launcherRemoteChecksum);
		} else {
			Menu.INSTANCE.hideJre();
		}

		if (isUpdateRequired(launcherRemoteChecksum)) {
			download(architecture, launcherRemoteChecksum);
		} else {
			Menu.INSTANCE.hideClient();
			// Only launches here when neither download was started. Otherwise a download thread's
			// finally block does the launch.
			if (downloadedJre && downloadedClient) {
				startClient(architecture, launcherRemoteChecksum);
			}
		}

	}

	private static boolean isUpdaterUpdateRequired(String updaterRemoteVersion) {
		// Any numeric difference counts, whether the remote version is higher or lower. A
		// non-numeric reply throws NumberFormatException.
		return Double.parseDouble(updaterRemoteVersion) != UPDATER_VERSION;
	}

	private static void createLocalDirectories() {
		File cacheDirectory = new File(LOCAL_CACHE_DIRECTORY);
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}
	}

	/**
	 * Only the first line of the response is used, and it is null when the body is empty.
	 */
	private static String getRemoteVersion(String remoteVersionUrl) throws IOException {
		URL url = new URL(remoteVersionUrl);
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(url.openStream()))) {
			return in.readLine();
		}
	}

	private static boolean isJreUpdateRequired(Architecture architecture, String remoteVersion) throws IOException {
		if (Files.exists(Paths.get(LOCAL_CACHE_DIRECTORY + "/jre/")) && Files.exists(Paths.get(LOCAL_CACHE_DIRECTORY + "/jre.version"))) {
			try (BufferedReader in = new BufferedReader(new FileReader(LOCAL_CACHE_DIRECTORY + "/jre.version"))) {
				String localJreVersion = in.readLine();
				if (localJreVersion.equals(remoteVersion)) {
					// With matching versions an update is still required if the JRE zip remains in
					// the cache. Extraction deletes the zip only after it succeeds, so a leftover
					// zip marks an unfinished earlier run.
					return Files.exists(Paths.get(LOCAL_CACHE_DIRECTORY + "/" + architecture.getJreFileName())) || !Files.exists(Paths.get(LOCAL_CACHE_DIRECTORY + "/jre/"));
				}
			}
		} else {
			return true;
		}

		return true;
	}

	/**
	 * An update is needed in three cases: launcher.version is missing, it names a different
	 * checksum, or it names the current checksum but that jar is absent. On a mismatch the jar
	 * named by the old checksum is deleted first.
	 */
	private static boolean isUpdateRequired(String remoteChecksum) throws IOException {
		if (!Files.exists(Paths.get(LOCAL_CACHE_DIRECTORY + "/launcher.version"))) {
			return true;
		}

		try (BufferedReader in = new BufferedReader(new FileReader(LOCAL_CACHE_DIRECTORY + "/launcher.version"))) {
			String localLauncherVersion = in.readLine();
			if (!localLauncherVersion.equals(remoteChecksum)) {
				Files.deleteIfExists(Paths.get(LOCAL_CACHE_DIRECTORY + "/" + localLauncherVersion + ".jar"));
				return true;
			}
		}

		File remoteJarName = new File(LOCAL_CACHE_DIRECTORY + "/" + remoteChecksum + ".jar");
		return !remoteJarName.exists();
	}

	private static void download(Architecture architecture, String remoteChecksum) throws IOException {
		// Cleared before the thread starts, so a JRE thread finishing meanwhile will not launch
		// the client.
		downloadedClient = false;
		Thread downloadThread = downloadRemoteFile(architecture, remoteChecksum + ".jar", DOMAIN, remoteChecksum);
		downloadThread.start();
	}

	private static void downloadJre(Architecture architecture, String jreRemoteVersion, String launcherRemoteChecksum) throws IOException {
		downloadedJre = false;
		Thread downloadThread = downloadJre(architecture, jreRemoteVersion, launcherRemoteChecksum, architecture.getJreFileName(), REMOTE_JRE_DIRECTORY);
		downloadThread.start();
	}

	/**
	 * Extracts into the cache root, so the zip's top-level jre directory lines up with the paths
	 * from getExecutable.
	 */
	private static void extractJreAndDeleteZip(Architecture architecture) throws IOException {
		String pathName = LOCAL_CACHE_DIRECTORY + "/" + architecture.getJreFileName();

		Menu.INSTANCE.setJreDownloadText("Decompressing " + architecture.getJreFileName());
		File file = new File(pathName);
		ZipFile zipFile = new ZipFile(file);

		zipFile.extractAll(LOCAL_CACHE_DIRECTORY);
		zipFile.close();

		Menu.INSTANCE.setJreDownloadText("Decompression successful. Deleting " + architecture.getJreFileName());
		Files.delete(file.toPath());

		if (architecture == Architecture.LIN_64 || architecture == Architecture.OSX_64) {
			// Make the extracted java binary executable via libc chmod
			CLibrary lib = Native.loadLibrary("c", CLibrary.class);
			// 0755 is octal: read, write and execute for the owner, and read and execute for group
			// and others.
			lib.chmod(LOCAL_CACHE_DIRECTORY + architecture.getExecutable(), 0755);
		}

	}

	private static void removeLocalJre() throws IOException {
		Path localJrePath = Paths.get(LOCAL_CACHE_DIRECTORY + "/jre");
		if (Files.exists(localJrePath)) {
			Menu.INSTANCE.setJreDownloadText("Old Fenveza JRE version detected, removing directory");
			// Delete children before their parent directories
			try (Stream<Path> paths = Files.walk(localJrePath)) {
				// Files.walk yields the root first. Reverse order puts deeper paths first, so each
				// directory is already empty when it is deleted. Individual delete failures are
				// ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	/**
	 * Opens the connection on the caller's thread, but the read happens inside the returned
	 * thread, which is not yet started. After writing, the thread waits for the JRE, then sets its
	 * flag and may launch in the finally block.
	 */
	private static Thread downloadRemoteFile(Architecture architecture, String fileName, String url, String remoteChecksum) throws IOException {
		Menu.INSTANCE.setClientDownloadText("Downloading RuneLite client");
		URLConnection connection = new URL(url + "/" + fileName).openConnection();
		return new Thread(() -> {
			try {
				try (InputStream in = connection.getInputStream();
					 FileOutputStream fileOutputStream = new FileOutputStream(LOCAL_CACHE_DIRECTORY + "/" + fileName)) {

					// Read buffer of 1 MiB.
					byte[] buffer = new byte[0x100000];
					long nWritten = 0;

					int length = connection.getContentLength();

					int n;
					while ((n = in.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, n);
						nWritten += n;

						// Example: 300 KB written of 1200 KB gives 25, shown as "25%" with a bar
						// value of 26. From 99 onward the text reads "Done!" and the bar reaches
						// 100.
						int percent = (int) ((double) nWritten / length * 100D);
						Menu.INSTANCE.setClientDownloadProgress(percent < 99 ? "Downloading RuneLite - " + percent + "%" : "Done!",  percent + 1);
					}

					fileOutputStream.close();

					// Written only after the whole jar is on disk. An interrupted download
					// therefore leaves the old or missing version, and the next run fetches the
					// jar again.
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(LOCAL_CACHE_DIRECTORY + "/launcher.version", false))) {
						Menu.INSTANCE.setClientDownloadText("Writing local launcher.version: " + remoteChecksum);
						writer.write(remoteChecksum);
					}

				}

				while (!downloadedJre) {
					Thread.sleep(10); // Wait for JRE download to complete
				}

			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Client download failed: " + e.getMessage());
				System.exit(1);
			} finally {
				// Both threads set their own flag and test the other's under the class lock. Only
				// the one that sets its flag second sees both true and launches.
				synchronized (FenvezaUpdater.class) {
					downloadedClient = true;
					if (downloadedJre) {
						startClient(architecture, remoteChecksum);
					}
				}
			}
		});

	}

	/**
	 * Runs the cached java binary on the checksum-named jar and exits this launcher. If forking
	 * fails, the stack trace is printed and this process stays alive.
	 */
	private static void startClient(Architecture architecture, String remoteChecksum) {
		try {
			new JVMProcess(LOCAL_CACHE_DIRECTORY + architecture.getExecutable(), LOCAL_CACHE_DIRECTORY + "/" + remoteChecksum + ".jar").fork();
			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same copy loop as the client download. Here the finally block does the extraction, then
	 * records the version and may launch.
	 */
	private static Thread downloadJre(Architecture architecture, String jreRemoteVersion, String launcherRemoteChecksum, String fileName, String url) throws IOException {
		Menu.INSTANCE.setJreDownloadText("Downloading Required JRE");
		URLConnection connection = new URL(url + "/" + fileName).openConnection();
		return new Thread(() -> {
			try (InputStream in = connection.getInputStream();
				 FileOutputStream fileOutputStream = new FileOutputStream(LOCAL_CACHE_DIRECTORY + "/" + fileName)) {

				byte[] buffer = new byte[0x100000];
				long nWritten = 0;

				int length = connection.getContentLength();

				int n;
				while ((n = in.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, n);
					nWritten += n;

					int percent = (int) ((double) nWritten / length * 100D);
					Menu.INSTANCE.setJreDownloadProgress(percent < 99 ? "Downloading JRE - " + percent + "%" : "Done!",  percent + 1);
				}

			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "JRE download failed: " + e.getMessage());
				System.exit(1);
			} finally {
				try {
					// Removes the previous jre directory first, so files from the old version do
					// not mix with the new extraction.
					removeLocalJre();
					extractJreAndDeleteZip(architecture);

					// Written only after extraction succeeds, so a failed update is detected and
					// repeated on the next start.
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(LOCAL_CACHE_DIRECTORY + "/jre.version", false))) {
						Menu.INSTANCE.setJreDownloadText("Writing local jre.version: " + jreRemoteVersion);
						writer.write(jreRemoteVersion);
					}

					Menu.INSTANCE.setJreDownloadText("Fenveza JRE version successfully updated to " + jreRemoteVersion + "!");
					// Same handshake as the client thread, checking downloadedClient instead.
					synchronized (FenvezaUpdater.class) {
						downloadedJre = true;
						if (downloadedClient) {
							startClient(architecture, launcherRemoteChecksum);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, "JRE update failed: " + e.getMessage());
					System.exit(1);
				}
			}
		});

	}

	/**
	 * JNA binding for libc's chmod, used only on Linux and macOS.
	 */
	interface CLibrary extends Library {

		int chmod(String filename, int mode);

	}

}
