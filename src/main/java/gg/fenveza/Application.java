/*
 * Launches the program by building the Menu window and making it visible, then running a
 * ServerTime task on a new background thread.
 */
package gg.fenveza;

import gg.fenveza.ui.Menu;
import gg.fenveza.ui.threads.ServerTime;

import java.awt.FontFormatException;
import java.io.IOException;

import javax.swing.SwingUtilities;

public final class Application {

	public static void main(String[] args) throws IOException, FontFormatException {

		Menu menu = new Menu();
		menu.setVisible(true);

		SwingUtilities.invokeLater(() -> menu.setVisible(true));
		new Thread(new ServerTime()).start();

	}

}
