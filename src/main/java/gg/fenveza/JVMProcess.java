/*
 * Starts a jar as a separate process on a given java binary, with a 512 MB heap limit and preview
 * features enabled. The child shares this process's standard input, output and error streams.
 */
package gg.fenveza;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JVMProcess {

	private final String javaRuntime;
	private final String jarFileName;

	public JVMProcess(String javaRuntime, String jarFileName) {
		this.javaRuntime = javaRuntime;
		this.jarFileName = jarFileName;
	}

	public Process fork() throws IOException {

		List<String> arguments = new ArrayList<>();

		arguments.add(javaRuntime);
		arguments.add("-Xmx512m");
		arguments.add("--enable-preview");
		arguments.add("-jar");
		arguments.add(jarFileName);
		return new ProcessBuilder(arguments.toArray(new String[0])).inheritIO().start();

	}

}
