// Stand-in for the Fenveza game client: StubServer compiles and jars it, the launcher downloads the jar
// and starts it with the downloaded JRE. It only says that it started, on the output it inherits.

import java.util.Arrays;

public class GameClient {

	public static void main(String[] args) {
		System.out.println("Fenveza game client stand-in started with arguments " + Arrays.toString(args));
	}

}
