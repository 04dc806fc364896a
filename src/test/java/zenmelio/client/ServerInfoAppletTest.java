/*
 * Starts a real GameServer and passes ServerInfoApplet a servers parameter through a stub
 * AppletStub, then checks the table that init builds. The parameter names the running server and
 * one entry with a malformed port. findServerTable walks the component tree depth-first to find
 * the JTable whose model is a ServerInfoList.
 */
package zenmelio.client;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.net.URL;

import javax.swing.JTable;

import org.junit.Test;

import zenmelio.common.DataManager;
import zenmelio.server.GameServer;

/**
 * ServerInfoApplet as a page's applet host starts it.
 */
public class ServerInfoAppletTest {
	/**
	 * Returns the first match in depth-first order of added components, or null if there is none.
	 */
	private static JTable findServerTable(Container c) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JTable && ((JTable) cs[i]).getModel() instanceof ServerInfoList) {
				return (JTable) cs[i];
			}
			if (cs[i] instanceof Container) {
				JTable t = findServerTable((Container) cs[i]);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test(timeout = 30000)
	public void initListsTheNamedServers() throws Exception {
		GameServer server = new GameServer(GameServer.DEFAULT_STAGE, getClass().getClassLoader().getResource("stage1.txt"), 0, 60000, 0);
		server.start();
		// Entries are separated by commas, each as label:host:port; Bad has the port x, and the
		// single expected row shows it is left out.
		final String servers = "Local:localhost:" + server.getPort() + ",Bad:localhost:x";
		ServerInfoApplet applet = new ServerInfoApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}
			public URL getDocumentBase() {
				return null;
			}
			public URL getCodeBase() {
				return null;
			}
			public String getParameter(String name) {
				// Only servers gets an answer; every other parameter, and the document and code
				// base, come back null.
				return name.equals("servers") ? servers : null;
			}
			public AppletContext getAppletContext() {
				return null;
			}
			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		ServerInfoList list = (ServerInfoList) findServerTable(applet).getModel();
		// One row: Local from the live server, with its protocol version in column 2, while the
		// Bad entry gives no row.
		assertEquals(1, list.getRowCount());
		assertEquals("Local", list.getValueAt(0, 0));
		assertEquals(DataManager.getProtocolVersion(), list.getValueAt(0, 2));
		assertEquals("0/16", list.getValueAt(0, 3));
		// Closed only after the checks, as the applet's init queried the server in the meantime.
		server.close();
	}
}
