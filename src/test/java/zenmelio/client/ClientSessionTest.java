/*
 * Integration tests that start a real GameServer with the deathmatch stage and connect BStagePanel
 * sessions to it as named players. Each test looks at both sides: the client through the messages
 * its UI stub records, the server through its BStage read under the stage's lock, and the server's
 * state through DataManager.getBStageState. Everything happens on other threads, so each check
 * polls with await for up to 15 s instead of asserting at once. After each test, stop ends every
 * session, closes every server and disposes the frame, so the next test starts with none of them
 * running.
 */
package zenmelio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import zenmelio.common.BStage;
import zenmelio.common.BStageState;
import zenmelio.common.Body;
import zenmelio.common.BodyState;
import zenmelio.common.DataManager;
import zenmelio.common.math.BVector2f;
import zenmelio.server.GameServer;

/** Client sessions of BStagePanel, as ZenmelioClient joins, against the game server stand-in. */
public class ClientSessionTest {
	private static final String DEATHMATCH = "zenmelio.game.deathmatch.BStageDeathMatch";
	/**
	 * A time limit long enough that no game ends during a test; gameSet passes 4000 instead to
	 * reach the end of a game.
	 */
	private static final long LONG_GAME = 600000;

	private final List<GameServer> servers = new ArrayList<>();
	private final List<BStagePanel> panels = new ArrayList<>();
	private JFrame frame;

	/** Records the client's messages; translate gives key:arg0,arg1,... */
	static class UI implements BUserInterface {
		/**
		 * Client threads add messages while the test thread reads them, so the list is
		 * synchronized, and count locks it as well, because streaming over a synchronized list
		 * needs the lock.
		 */
		final List<String> messages = Collections.synchronizedList(new ArrayList<>());

		public void outputMessage(String message) {
			messages.add(message);
		}

		public String translate(String key) {
			return key;
		}

		public String translate(String key, String[] opt) {
			// With arguments the message becomes "key:arg0,arg1", so a chat line from alice shows
			// up as "say:alice,hello bob".
			return key + ":" + String.join(",", opt);
		}

		int count(String prefix, String part) {
			synchronized (messages) {
				// A message counts if it starts with prefix and contains part; passing "" as part
				// matches on the prefix alone.
				return (int) messages.stream().filter(m -> m.startsWith(prefix) && m.contains(part)).count();
			}
		}

		boolean has(String prefix, String part) {
			return count(prefix, part) > 0;
		}
	}

	@After
	public void stop() throws Exception {
		// Sessions stop before their servers close.
		for (BStagePanel p : panels) {
			p.stopSession();
		}
		for (GameServer s : servers) {
			s.close();
		}
		if (frame != null) {
			// Swing components are disposed on the event dispatch thread.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	private GameServer server(long timeLimit, int maxClients) throws Exception {
		// The server is started with 0 as its third argument, and clients then connect to whatever
		// port getPort reports. With 0 as maxClients, chat still logs in three players.
		GameServer s = new GameServer(DEATHMATCH, getClass().getClassLoader().getResource("stage1.txt"), 0, timeLimit, maxClients);
		servers.add(s);
		s.start();
		return s;
	}

	private BStagePanel start(GameServer server, String name, UI ui) {
		BStagePanel panel = new BStagePanel(ui);
		panels.add(panel);
		panel.startSession("localhost", server.getPort(), name);
		return panel;
	}

	/** Starts a session and waits for the login message: the DrawThread runs then. */
	private BStagePanel login(GameServer server, String name, UI ui) {
		BStagePanel panel = start(server, name, ui);
		await(name + " logged in", () -> ui.has("login_message:", ""));
		return panel;
	}

	private static void await(String what, BooleanSupplier done) {
		// Polls every 20 ms; after 15 s, fail ends the test with the name of what never happened.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Reads the server's current stage under its lock. */
	private static <T> T onStage(GameServer server, Function<BStage, T> f) {
		BStage stage = server.getBStage();
		// Locks the stage as EventThread.step does, so a read never sees a half-performed step.
		synchronized (stage) {
			return f.apply(stage);
		}
	}

	private static Body man(BStage stage, String name) {
		for (Body b : stage.getBodys()) {
			// Players are found by the stage's remote client body type and name; null means the
			// player is not, or no longer, on the stage.
			if (b.getType() == stage.getRemoteClientBodyType() && name.equals(b.getName())) {
				return b;
			}
		}
		return null;
	}

	private static BVector2f position(GameServer server, String name) {
		// The position is copied while the lock is held, so later moves on the server do not
		// change the returned value.
		return onStage(server, s -> man(s, name) == null ? null : new BVector2f(man(s, name).getPosition()));
	}

	private static int bodiesOfType(GameServer server, int type) {
		return onStage(server, s -> (int) Arrays.stream(s.getBodys()).filter(b -> b.getType() == type).count());
	}

	private static String players(GameServer server) throws Exception {
		BStageState st = DataManager.getBStageState("localhost", server.getPort(), 5000);
		// The TreeSet sorts the entries, so the result, such as "[alice 0, bob 5]", does not
		// depend on the order the server reports players in.
		TreeSet<String> set = new TreeSet<>();
		for (BodyState bs : st.getBodyStates()) {
			set.add(bs.getName() + " " + bs.getScore());
		}
		return set.toString();
	}

	/** As the window forwards a key. */
	private static void key(BStagePanel panel, int id, int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Keys are handed straight to the panel's handlers on the event dispatch thread, so
			// the test needs no keyboard focus.
			KeyEvent e = new KeyEvent(panel, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
			if (id == KeyEvent.KEY_PRESSED) {
				panel.keyPressed(e);
			} else {
				panel.keyReleased(e);
			}
		});
	}

	/** The most common colour of an image of the resources. */
	private int mainColour(String resource) throws Exception {
		BufferedImage img = ImageIO.read(getClass().getClassLoader().getResource(resource));
		Map<Integer, Integer> counts = new HashMap<>();
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				// Alpha is masked off; the colour counted most often is the character's main
				// colour.
				counts.merge(img.getRGB(x, y) & 0xffffff, 1, Integer::sum);
			}
		}
		return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
	}

	@Test(timeout = 30000)
	public void connectAndPlay() throws Exception {
		GameServer server = server(LONG_GAME, 0);
		UI ui = new UI();
		BStagePanel panel = new BStagePanel(ui);
		panels.add(panel);
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("ClientSessionTest");
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
		});
		panel.startSession("localhost", server.getPort(), "alice");
		await("login", () -> ui.has("login_message:", ""));
		BVector2f start = position(server, "alice");

		// the own man is drawn where the server has him, in man1.png's colour
		int colour = mainColour("man1.png");
		Robot robot = new Robot();
		await("man drawn", () -> {
			Point p = panel.getLocationOnScreen();
			int size = DataManager.CHARACTERSIZE;
			// Captures a square 1.5 cells wide centred on the server's position, in screen
			// coordinates relative to the panel; more than 100 pixels of the exact colour count as
			// the man being drawn there.
			BufferedImage shot = robot.createScreenCapture(new Rectangle(p.x + (int) ((start.x - 0.75f) * size),
					p.y + (int) ((start.y - 0.75f) * size), size * 3 / 2, size * 3 / 2));
			int n = 0;
			for (int y = 0; y < shot.getHeight(); y++) {
				for (int x = 0; x < shot.getWidth(); x++) {
					n += (shot.getRGB(x, y) & 0xffffff) == colour ? 1 : 0;
				}
			}
			return n > 100;
		});

		// an arrow key moves him into the free cell beside the spawn point, and the server sees it
		boolean right = start.x < DataManager.DEFAULT_WIDTH / 2;
		int arrow = right ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT;
		key(panel, KeyEvent.KEY_PRESSED, arrow);
		await("move on the server", () -> (position(server, "alice").x - start.x) * (right ? 1 : -1) > 0.5f);
		key(panel, KeyEvent.KEY_RELEASED, arrow);
		assertEquals(start.y, position(server, "alice").y, 0.01f);

		// Space puts a bomb once he can act (state 32), and it goes off 3 s later
		await("state 32", () -> onStage(server, s -> man(s, "alice").isState(32)));
		// Type 3 bodies are bombs and type 4 fire; no bomb exists before Space, and after the fire
		// none is left.
		assertEquals(0, bodiesOfType(server, 3));
		key(panel, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE);
		key(panel, KeyEvent.KEY_RELEASED, KeyEvent.VK_SPACE);
		await("bomb", () -> bodiesOfType(server, 3) == 1);
		await("fire", () -> bodiesOfType(server, 4) > 0);
		assertEquals(0, bodiesOfType(server, 3));
	}

	@Test(timeout = 30000)
	public void chat() throws Exception {
		GameServer server = server(LONG_GAME, 0);
		UI a = new UI(), b = new UI();
		BStagePanel alice = login(server, "alice", a);
		login(server, "bob", b);
		await("others_login", () -> a.has("others_login:bob", ""));

		// a line comes back to every player as a "say"
		alice.setMessage("hello bob");
		// Both the sender and the other player must receive the line.
		for (UI ui : new UI[] { a, b }) {
			await("say", () -> ui.has("say:alice,hello bob", ""));
		}

		// a note too, the state request reports it, and the next player gets it at login
		alice.setMessage("/note meet at noon");
		for (UI ui : new UI[] { a, b }) {
			await("note", () -> ui.has("note_message:", "meet at noon"));
		}
		// The server's note holds the sender's name and ends with the text, and a later player
		// must receive exactly that note at login.
		String note = DataManager.getBStageState("localhost", server.getPort(), 5000).getNoteMessage();
		assertTrue(note, note.contains("alice") && note.endsWith("meet at noon"));
		UI c = new UI();
		login(server, "carol", c);
		await("note at login", () -> c.has("note_message:" + note, ""));
	}

	@Test(timeout = 30000)
	public void stateRequest() throws Exception {
		GameServer server = server(LONG_GAME, 0);
		UI a = new UI();
		login(server, "alice", a);
		BStagePanel bob = login(server, "bob", new UI());
		onStage(server, s -> {
			// The score is set directly on the server's stage, under its lock, to check that the
			// state request reports it.
			man(s, "bob").setScore(5);
			return null;
		});

		BStageState st = DataManager.getBStageState("localhost", server.getPort(), 5000);
		assertEquals(DataManager.getProtocolVersion(), st.getProtocol());
		assertEquals((int) onStage(server, s -> s.getMaxClients()), st.getMaxClients());
		// The login message shown to the client must equal the one the state request reports.
		assertTrue(a.has("login_message:" + st.getLoginMessage(), ""));
		assertEquals("[alice 0, bob 5]", players(server));

		// a player who leaves is no longer listed
		bob.stopSession();
		await("bob gone", () -> {
			try {
				return players(server).equals("[alice 0]");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test(timeout = 30000)
	public void playerLimit() throws Exception {
		// With maxClients 1 a second player is refused with too_many_clients and never sees a
		// login message.
		GameServer server = server(LONG_GAME, 1);
		BStagePanel alice = login(server, "alice", new UI());
		UI b = new UI();
		start(server, "bob", b);
		await("too_many_clients", () -> b.has("too_many_clients", ""));
		assertFalse(b.has("login_message:", ""));
		BStageState st = DataManager.getBStageState("localhost", server.getPort(), 5000);
		assertEquals(1, st.getMaxClients());
		assertEquals("[alice 0]", players(server));

		// when alice leaves, bob's next try (5 s later) gets in
		alice.stopSession();
		await("bob's login", () -> b.has("login_message:", ""));
		assertEquals("[bob 0]", players(server));
	}

	@Test(timeout = 30000)
	public void gameSet() throws Exception {
		GameServer server = server(4000, 0);
		UI a = new UI();
		login(server, "alice", a);
		// The first stage is kept to check that the next game runs on a different BStage object.
		BStage first = server.getBStage();
		await("game_set", () -> a.has("game_set", ""));

		// the client joins the next game, on a fresh stage, by itself
		await("next game", () -> a.count("login_message:", "") >= 2 && onStage(server, s -> man(s, "alice") != null));
		assertNotSame(first, server.getBStage());
	}
}
