/*
 * Starts the launcher once inside this JVM, pointed at the stub server, and checks the window it
 * opens. The checks cover its title, size, font and painted background, the server clock as it
 * ticks, the news and store panes, the links it sends to the browser log, and whether the event
 * thread stays free while play waits on a host that never answers. Every test shares that one
 * window and the system properties set on this JVM.
 */
package gg.fenveza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.fenveza.ui.Menu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The launcher window as Application starts it, against the stand-in website. */
class ApplicationTest {

	@BeforeAll
	static void start() throws Exception {
		// Reading Stub.URL initialises Stub, which starts the stub server. The property is set
		// before Application.main runs so that it is already in place.
		System.setProperty("fenveza.website", Stub.URL);
		Application.main(new String[0]);
	}

	@Test
	void opensTheWindowWithItsFontAndArt() throws Exception {
		Menu menu = Menu.INSTANCE;
		assertEquals("Fenveza Launcher", menu.getTitle());
		assertEquals(new Dimension(951, 531), menu.getSize());
		assertNotNull(menu.getIconImage());
		Font font = Font.createFont(Font.TRUETYPE_FONT, Menu.class.getResourceAsStream("data/font/font.ttf"));
		assertEquals(font.getFamily(), find(menu, JLabel.class, "play").getFont().getFamily());

		BufferedImage window = new BufferedImage(951, 531, BufferedImage.TYPE_INT_RGB);
		// The paint runs on the event thread, and invokeAndWait makes sure the image is finished
		// before any pixel is read.
		SwingUtilities.invokeAndWait(() -> menu.getContentPane().paint(window.getGraphics()));
		assertEquals(new Color(30, 27, 33).getRGB(), window.getRGB(500, 480), "the background art");
	}

	@Test
	void clockShowsTheParisServerTimeEachSecond() throws Exception {
		// A little over one second, so that the clock thread has set the label at least once.
		Thread.sleep(1100);
		DateFormat paris = new SimpleDateFormat("d MMM, HH:mm:ss a");
		paris.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		long now = System.currentTimeMillis();
		String shown = Menu.serverTime.getText();
		// The label may trail the real time by one sleep plus the event queue. The check therefore
		// accepts now, one second earlier or two seconds earlier. For example, if the label was
		// set at 12:00:01 and now is 12:00:02.9, now minus 1000 ms formats as 12:00:01.
		assertTrue(List.of(paris.format(new Date(now)), paris.format(new Date(now - 1000)), paris.format(new Date(now - 2000))).contains(shown), shown);

		Thread.sleep(1100);
		// After a further 1.1 s the seconds field must have moved on, so the text must differ.
		assertNotEquals(shown, Menu.serverTime.getText());
	}

	@Test
	void showsTheSiteNewsAndItemsOnSaleInPageOrder() {
		assertInOrder(find(Menu.INSTANCE, JEditorPane.class, "News").getText(),
				"href=\"" + Stub.URL + "/forum/index.php?threads/101\"", "Winter update", "New snowy area east of the castle, Holiday boss with unique drops,",
				"href=\"" + Stub.URL + "/forum/index.php?threads/97\"", "Double experience weekend", "All skills give double experience until Monday,");
		assertInOrder(find(Menu.INSTANCE, JEditorPane.class, "Credits").getText(),
				Stub.URL + "/assets/images/store/cape.png", "Golden cape", "200 Credits", "20% off",
				Stub.URL + "/assets/images/store/sword.png", "Dragon sword", "450 Credits", "10% off",
				Stub.URL + "/assets/images/store/bond.png", "Membership bond", "95 Credits", "5% off");
	}

	@Test
	void siteLinksOpenInTheBrowser() throws Exception {
		// Each opened link is expected as one line of browser.log, in the directory named by
		// XDG_DATA_HOME. The file is deleted first so that lines from an earlier run are not
		// counted.
		Path log = Paths.get(System.getenv("XDG_DATA_HOME"), "browser.log");
		Files.deleteIfExists(log);
		Screen.click(210, 144); // forums
		Screen.click(550, 144); // vote
		Screen.click(850, 487); // browse the store
		Screen.click(770, 487); // the label under the store pane, beside "browse the store"
		Screen.click(850, 200); // the store pane
		Screen.click(30, 50); // the Discord icon
		JEditorPane news = find(Menu.INSTANCE, JEditorPane.class, "News");
		// The offset goes one character past the start of "Winter update", so the point falls
		// inside the link and not on its left edge. The click then lands at mid-height of that
		// character's box.
		Rectangle title = news.modelToView2D(news.getDocument().getText(0, news.getDocument().getLength()).indexOf("Winter update") + 1).getBounds();
		Screen.click(news, title.x, title.y + title.height / 2);

		List<String> expected = new ArrayList<>(List.of(Stub.URL + "/forum", Stub.URL + "/vote", Stub.URL + "/store", Stub.URL + "/store", Stub.URL + "/store",
				"https://discord.gg/invite-code", Stub.URL + "/forum/index.php?threads/101"));
		List<String> opened = new ArrayList<>();
		// Polls for up to 100 × 100 ms = 10 s, until the log holds as many lines as are expected.
		for (int i = 0; i < 100 && opened.size() < expected.size(); i++) {
			Thread.sleep(100);
			opened = Files.exists(log) ? new ArrayList<>(Files.readAllLines(log)) : opened;
		}
		// Sorting both lists makes the check ignore the order in which lines reach the log.
		// Duplicates still count, so the store URL must appear three times.
		Collections.sort(expected);
		Collections.sort(opened);
		assertEquals(expected, opened);
	}

	@Test
	void theWindowAnswersWhilePlayWaitsForTheDownloadHost() throws Exception {
		// Port 0 picks a free loopback port. The socket is accepted but never answered, so play's
		// request to it hangs.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("fenveza.domain", "http://127.0.0.1:" + host.getLocalPort());
			Screen.click(370, 144); // play
			// accept returns only once play has connected, which shows the click reached the
			// download host.
			try (Socket asked = host.accept()) {
				CountDownLatch answered = new CountDownLatch(1);
				// The countdown can run only if the event thread is not blocked by the pending
				// request.
				SwingUtilities.invokeLater(answered::countDown);
				assertTrue(answered.await(5, TimeUnit.SECONDS), "the window answers");
			}
		}
	}

	/** The first component of that type in the window whose text, or HTML for a pane, holds the words. */
	private static <T extends Component> T find(Container container, Class<T> type, String words) {
		for (Component component : container.getComponents()) {
			// Components that are neither a label nor an editor pane get empty text, so they can
			// never match.
			String text = component instanceof JLabel ? ((JLabel) component).getText() : component instanceof JEditorPane ? ((JEditorPane) component).getText() : "";
			if (type.isInstance(component) && text.contains(words)) {
				return type.cast(component);
			}
			// The search is depth-first, so a match nested in an earlier child is returned before
			// any later sibling is checked.
			T inside = component instanceof Container ? find((Container) component, type, words) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	/**
	 * Runs of whitespace become one space, so phrases broken across HTML lines still match. Each
	 * part is searched from where the previous part started. With parts "a", "b" in "b a b", "a"
	 * is found at 2, and then "b" is found at 4.
	 */
	private static void assertInOrder(String text, String... parts) {
		String flat = text.replaceAll("\\s+", " ");
		int from = 0;
		for (String part : parts) {
			from = flat.indexOf(part, from);
			assertTrue(from >= 0, part + " in order in " + flat);
		}
	}

}
