/*
 * Checks that the client's update action for the official server list works end to end. It
 * downloads the list over HTTP from the address in the zenmelio.dynamicResourcePath system
 * property, saves it over the list file in the work folder and adds the new entry to the second
 * menu. Once the server is stopped, the same action reports a failed download. A local HttpServer
 * answers each request with the file of the same path under stubs/dynamicresource. The update
 * helper fires the action on the event thread and polls the open windows until the message dialog
 * appears, then returns its text.
 */
package zenmelio.client;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import zenmelio.common.DataManager;
import zenmelio.common.XMLConverter;

/**
 * Official server info > update, from the address that zenmelio.dynamicResourcePath sets.
 */
public class OfficialServerInfoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** runs the update action and answers the message it shows */
	private String update(final ZenmelioClient client) throws Exception {
		// invokeLater rather than invokeAndWait, because the action shows a modal dialog and would
		// block until it is closed; the test thread must stay free to find and dismiss it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				client.actionPerformed(new ActionEvent(client, 0, "update_official_server_info"));
			}
		});
		// Polls every 50 ms with no bound of its own, so only the test's 30 s timeout ends the
		// wait if no dialog ever shows.
		for (;;) {
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++) {
				// Only a visible JDialog whose first content component is a JOptionPane matches,
				// so the client's own frame and other windows are passed over.
				if (ws[i] instanceof JDialog && ws[i].isVisible()
						&& ((JDialog) ws[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
					String message = (String) ((JOptionPane) ((JDialog) ws[i]).getContentPane().getComponent(0)).getMessage();
					// Disposing the modal dialog lets the action's call that showed it return.
					ws[i].dispose();
					// the action goes on after the message
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
						}
					});
					return message;
				}
			}
			Thread.sleep(50);
		}
	}

	@Test(timeout = 30000)
	public void updateDownloadsTheList() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the property.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			// The request path is resolved under stubs/dynamicresource relative to the working
			// directory, so a request for /a.xml serves stubs/dynamicresource/a.xml.
			byte[] bs = Files.readAllBytes(Paths.get("stubs/dynamicresource", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, bs.length);
			exchange.getResponseBody().write(bs);
			exchange.close();
		});
		http.start();
		System.setProperty("zenmelio.dynamicResourcePath", "http://localhost:" + http.getAddress().getPort());
		// An empty list is written first so the client starts with no official entries. The
		// download then has to replace this same file, which is read back after the update.
		File list = new File(folder.getRoot(), DataManager.getProtocolVersion() + "_OfficialServerInfoList.xml");
		FileWriter w = new FileWriter(list);
		w.write("<ServerInfoList/>");
		w.close();
		ZenmelioClient client = new ZenmelioClient(folder.getRoot());
		// With the empty list the menu holds 3 items; after the update the downloaded entry is
		// expected as a fourth item at index 3.
		assertEquals(3, client.getJMenuBar().getMenu(1).getItemCount());

		assertEquals(client.translate("download_success"), update(client));
		ServerInfoList saved = ClientXMLConverter.createServerInfoList(XMLConverter.readXML(list));
		assertEquals("localhost", saved.get(0).getHostName());
		assertEquals(DataManager.DEFAULT_PORT, saved.get(0).getPort());
		assertEquals(saved.get(0).getLabel(), client.getJMenuBar().getMenu(1).getItem(3).getText());

		// stop(0) shuts the server down at once, so the second request cannot connect and the
		// action shows download_failed.
		http.stop(0);
		assertEquals(client.translate("download_failed"), update(client));
		// Cleared so that later tests in the same JVM do not pick up the stopped server's address.
		System.clearProperty("zenmelio.dynamicResourcePath");
	}
}
