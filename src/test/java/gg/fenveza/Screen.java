package gg.fenveza;

import gg.fenveza.ui.Menu;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Clicks in the launcher window through the listeners that Menu wires, as the mouse reaches them. */
final class Screen {

	private Screen() {
	}

	/** Starts the launcher as Application does, clicks play, and prints and closes any message box it shows. */
	public static void main(String[] args) throws Exception {
		Application.main(args);
		click(370, 144);
		// This loop never returns; the process is expected to exit from within the launcher.
		while (true) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// Assumes every dialog shown holds a JOptionPane as its first component.
						System.out.println(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
						window.dispose();
					}
				}
			});
		}
	}

	/** Clicks at (x, y) of the window: on its topmost component there that listens to the mouse. */
	static void click(int x, int y) throws Exception {
		// Swing draws index 0 on top, so the first match is the topmost component.
		for (Component component : Menu.INSTANCE.getContentPane().getComponents()) {
			if (component.isVisible() && component.getBounds().contains(x, y) && component.getMouseListeners().length > 0) {
				// Window coordinates are turned into the component's own.
				click(component, x - component.getX(), y - component.getY());
				return;
			}
		}
		throw new AssertionError("Nothing listens at " + x + ", " + y);
	}

	static void click(Component component, int x, int y) throws Exception {
		// Only MOUSE_CLICKED is sent, with no press or release, on the event thread, and the call
		// waits for it.
		SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

}
