/*
 * Example: does a page's applet host's part for ServerInfoApplet (its "servers"
 * parameter, init, a frame), then opens ZenmelioServerInfo for the first server.
 * Run against the stand-in game server:
 *   java -cp target/classes examples/ServerInfoAppletExample.java "Local:localhost:9200"
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

import zenmelio.client.ServerInfo;
import zenmelio.client.ServerInfoApplet;
import zenmelio.client.ZenmelioServerInfo;

public class ServerInfoAppletExample {
	public static void main(String[] args) {
		// label:host:port entries separated by commas
		final String servers = args.length > 0 ? args[0] : "Local:localhost:9200";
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
				return name.equals("servers") ? servers : null;
			}
			public AppletContext getAppletContext() {
				return null;
			}
			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		JFrame frame = new JFrame("ServerInfoApplet");
		frame.getContentPane().add(applet);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 400);
		frame.setVisible(true);

		String[] first = servers.split(",")[0].split(":", 3);
		ServerInfo sli = new ServerInfo();
		sli.setHostName(first[1]);
		sli.setPort(first.length > 2 ? Integer.parseInt(first[2]) : 9200);
		ZenmelioServerInfo serverInfo = new ZenmelioServerInfo(applet, sli);
		serverInfo.setLocation(400, 0);
		serverInfo.setVisible(true);
		serverInfo.startCheck();
	}
}
