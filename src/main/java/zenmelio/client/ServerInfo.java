package zenmelio.client;

import zenmelio.common.DataManager;

/**
 * サーバーの情報
 * A server's host name and port.
 *
 */
public class ServerInfo {
	/**ホスト名**/
	private String hostName = "";
	/**ポート**/
	private int port = DataManager.DEFAULT_PORT;
	/**
	 * ホスト名
	 * @return
	 */
	public String getHostName() {
		return hostName;
	}
	/**
	 * ホスト名
	 * @param hostName
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	/**
	 * ポート
	 * @return
	 */
	public int getPort() {
		return port;
	}
	/**
	 * ポート
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * ホスト名とポートをコピーする
	 * @param si ServerInfo
	 */
	public void set(ServerInfo si){
		// A null si throws. Host and port are read once; later changes to si do not reach this
		// object.
		setHostName(si.getHostName());
		setPort(si.getPort());
	}
}
