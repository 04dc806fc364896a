package zenmelio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import zenmelio.common.DataManager;
import zenmelio.common.XMLConverter;

/** The client started on a fresh work folder, and its configuration and server list jobs. */
public class ZenmelioClientTest {
	/**
	 * Every test starts on an empty work folder, so files saved by one test never reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	// also bounds the window's start and end, which a modal question would hang
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private File dir;
	private ZenmelioClient client;
	private JFrame frame;

	@Before
	public void start() throws Exception {
		dir = tmp.getRoot();
		// the official list is there, or the constructor asks whether to download it
		Files.writeString(new File(dir, DataManager.getProtocolVersion() + "_" + ZenmelioClient.RESOURCE_OFFICIALSERVERINFOLIST).toPath(),
				"<ServerInfoList><ServerInfoEntry Label=\"Official\"><ServerInfo HostName=\"official.example\" Port=\"9201\"/></ServerInfoEntry></ServerInfoList>");
		// The client is built on the EDT, and the setup returns only once the frame shows.
		SwingUtilities.invokeAndWait(() -> {
			// as ZenmelioClient.main does
			client = new ZenmelioClient(dir);
			frame = new JFrame();
			frame.getContentPane().add(client);
			frame.setVisible(true);
			frame.setSize(frame.getPreferredSize());
			frame.validate();
		});
	}

	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Dialogs left open by a failed test are disposed too, so the next test's showing()
			// cannot find them.
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	@Test
	public void clientStarts() throws Exception {
		assertTrue(frame.isShowing());
		assertEquals(3, client.getContentPane().getComponentCount());
		// the defaults are copied into the work folder
		ConfigurationInfo ci = ClientXMLConverter.createConfigurationInfo(read(ZenmelioClient.RESOURCE_CONFIGURATIONINFO));
		assertEquals("Zenmelio", ci.getDefaultLoginName());
		assertTrue(ci.isSound() && ci.isBgm());
		assertEquals(0, ClientXMLConverter.createServerInfoList(read(ZenmelioClient.RESOURCE_SERVERINFOLIST)).size());
		// The Official menu holds the one entry written in start(), under its label.
		assertEquals("[Server list, Update the list, Official]", items("Official server info").toString());
	}

	@Test
	public void configurationSaved() throws Exception {
		// Filled on the EDT by the timer, and read only after invokeAndWait has returned.
		List<Object> shown = new ArrayList<>();
		// This is armed before the command, because the asserts after invokeAndWait expect the
		// dialog to have been answered by then.
		whenShown(ConfigurationDialog.class, d -> {
			// Field 0 is the login name and box 0 is sound, in the order find returns. A field or
			// box added ahead of them breaks this.
			JTextField name = find(d, JTextField.class).get(0);
			List<JCheckBox> boxes = find(d, JCheckBox.class);
			shown.add(name.getText());
			shown.add(boxes.get(0).isSelected());
			name.setText("Bob");
			boxes.get(0).setSelected(false);
			button(d, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(() -> client.actionPerformed(command("configuration")));
		// the dialog showed the current configuration, and the new one is saved
		assertEquals("[Zenmelio, true]", shown.toString());
		ConfigurationInfo ci = ClientXMLConverter.createConfigurationInfo(read(ZenmelioClient.RESOURCE_CONFIGURATIONINFO));
		assertEquals("Bob", ci.getDefaultLoginName());
		assertFalse(ci.isSound());
		assertTrue(ci.isBgm());
	}

	@Test
	public void serverListSaved() throws Exception {
		// Server info > Server list opens the modal panel; the steps run on the EDT meanwhile
		SwingUtilities.invokeLater(() -> client.actionPerformed(command("show_server_info")));
		while (showing(ServerInfoPanel.class) == null) Thread.sleep(50);
		// The loop above polls from the test thread. The Timeout rule bounds it if the panel never
		// shows.
		Window d = showing(ServerInfoPanel.class);
		ServerInfoPanel panel = find(d, ServerInfoPanel.class).get(0);
		// Each Add appends, so the list is A B c D before the moves below.
		input(panel, "Add", "A", "a.example", "9300");
		input(panel, "Add", "B", "b.example", "x");
		input(panel, "Add", "", "c.example", "9302");
		input(panel, "Add", "D", "d.example", "9304");
		step(() -> { panel.select(2); button(panel, "Up").doClick(); }); // A c B D
		step(() -> { panel.select(0); button(panel, "Down").doClick(); }); // c A B D
		// Row 1 is now A, so this Edit turns A into Ay with port 9301.
		step(() -> panel.select(1));
		input(panel, "Edit", "Ay", "a.example", "9301");
		// Row 3 is D.
		step(() -> { panel.select(3); button(panel, "Delete").doClick(); }); // c Ay B
		step(() -> button(panel, "Close").doClick());
		// The panel's Close returns inside the action queued by invokeLater. This empty step waits
		// until that action has finished.
		step(() -> {}); // the menu's action has saved the list
		ServerInfoList sil = ClientXMLConverter.createServerInfoList(read(ZenmelioClient.RESOURCE_SERVERINFOLIST));
		assertEquals(3, sil.size());
		// a port that is not a number gives 9200
		assertEquals("[c.example:9302, a.example:9301, b.example:9200]",
				List.of(sil.getValueAt(0, 1), sil.getValueAt(1, 1), sil.getValueAt(2, 1)).toString());
		// the menu lists what was saved; an entry without a label shows its host
		assertEquals("[Server list, c.example, Ay, B]", items("Server info").toString());
	}

	/** Presses the panel's button, fills the InputServerLinkInfoDialog it opens and OKs it. */
	private void input(ServerInfoPanel panel, String b, String label, String host, String port) throws Exception {
		// The click is queued rather than waited on, since it does not return until the dialog it
		// opens closes.
		SwingUtilities.invokeLater(() -> button(panel, b).doClick());
		while (showing(InputServerLinkInfoDialog.class) == null) Thread.sleep(50);
		step(() -> {
			Window d = showing(InputServerLinkInfoDialog.class);
			List<JTextField> f = find(d, JTextField.class);
			// The dialog's fields are label, host and port, in that order.
			f.get(0).setText(label);
			f.get(1).setText(host);
			f.get(2).setText(port);
			button(d, "OK").doClick();
		});
	}

	/** Runs r on the EDT with the window of the given type once it shows. */
	private static void whenShown(Class<?> type, Consumer<Window> r) {
		// A Swing timer fires on the EDT, so it keeps firing while a modal dialog's event loop
		// runs. The handler may touch the window directly.
		javax.swing.Timer t = new javax.swing.Timer(50, null);
		t.addActionListener(e -> {
			Window w = showing(type);
			if (w != null) {
				// Stopped first, so r runs only once even if it is slow.
				t.stop();
				r.accept(w);
			}
		});
		t.start();
	}

	private static void step(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static ActionEvent command(String c) {
		return new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, c);
	}

	private org.w3c.dom.Element read(String name) throws Exception {
		return XMLConverter.readXML(new File(dir, name));
	}

	private List<String> items(String menu) {
		List<String> l = new ArrayList<>();
		// Every menu with the given text is collected, not only the first.
		for (int i = 0; i < client.getJMenuBar().getMenuCount(); i++) {
			JMenu m = client.getJMenuBar().getMenu(i);
			if (!m.getText().equals(menu)) continue;
			for (int j = 0; j < m.getItemCount(); j++) {
				if (m.getItem(j) != null) l.add(m.getItem(j).getText()); // null: separator
			}
		}
		return l;
	}

	/** The showing window that holds a component of the given type, or is one. */
	private static Window showing(Class<?> type) {
		for (Window w : Window.getWindows()) {
			// type.isInstance matches a dialog class itself, and find matches a panel inside a
			// window. The first match in getWindows order wins.
			if (w.isShowing() && (type.isInstance(w) || !find(w, type).isEmpty())) return w;
		}
		return null;
	}

	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) return b;
		}
		// A missing button fails the test with its name rather than with a null.
		throw new AssertionError("no button " + text);
	}

	/** The components of a type under c, in the order they were added. */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> l = new ArrayList<>();
		// The components come depth-first, with a container listed ahead of its children.
		for (Component o : c.getComponents()) {
			if (type.isInstance(o)) l.add(type.cast(o));
			if (o instanceof Container) l.addAll(find((Container)o, type));
		}
		return l;
	}
}
