/*
 * Maps the host operating system and JVM bit width to two things: the name of the JRE zip to
 * download, and the path of the java binary inside the extracted cache directory.
 */
package gg.fenveza;

import java.util.Locale;

public enum Architecture {

	WIN_X86("win-32.zip", "/jre/bin/java.exe"),
	WIN_X64("win-64.zip", "/jre/bin/java.exe"),
	LIN_64("lin-64.zip", "/jre/bin/java"),
	OSX_64("osx-64.zip", "/jre/Contents/Home/bin/java");

	private final String remoteFileName;
	private final String executable;

	Architecture(String remoteFileName, String executable) {
		this.remoteFileName = remoteFileName;
		this.executable = executable;
	}

	public String getJreFileName() {
		return this.remoteFileName;
	}

	/**
	 * Checks "mac" and "darwin" before "win", because "darwin" contains "win". Windows chooses 32
	 * or 64 bit from sun.arch.data.model. Any other OS name lacking "nux" throws.
	 */
	public static Architecture detect() {
		String osName = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
		String architecture = System.getProperty("sun.arch.data.model");

		if (osName.contains("mac") || osName.contains("darwin")) {
			return OSX_64;
		} else if (osName.contains("win")) {
			return architecture.equals("64") ? WIN_X64 : WIN_X86;
		} else if (osName.contains("nux")) {
			return LIN_64;
		}

		throw new IllegalStateException("Unable to detect architecture for: " + osName + " (" + architecture + ")");

	}

	public String getExecutable() {
		return executable;
	}

}
