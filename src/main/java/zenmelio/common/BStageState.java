/*
 * Carries a server's reported state: a protocol string, a client limit, login and note texts, and
 * a growing list of player states. The strings start empty rather than null, and maxClients starts
 * at 0.
 */
package zenmelio.common;

import java.util.ArrayList;

/**
 * サーバーの状態
 * A server's state: protocol, player limit, messages and players.
 *
 */
public class BStageState {
	/**プロトコル**/
	private String protocol = "";
	/**最大クライアント数**/
	private int maxClients;
	/**ログインメッセージ**/
	private String loginMessage = "";
	/**ノート**/
	private String noteMessage = "";
	/**プレイヤーの状態**/
	private ArrayList bodyStates = new ArrayList();

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getMaxClients() {
		return maxClients;
	}

	public void setMaxClients(int maxClients) {
		this.maxClients = maxClients;
	}

	public String getLoginMessage() {
		return loginMessage;
	}

	public void setLoginMessage(String loginMessage) {
		this.loginMessage = loginMessage;
	}

	public String getNoteMessage() {
		return noteMessage;
	}

	public void setNoteMessage(String noteMessage) {
		this.noteMessage = noteMessage;
	}

	public void addBodyState(BodyState bs){
		bodyStates.add(bs);
	}

	/**
	 * The target array is sized to the list, so toArray fills and returns that new array. An empty
	 * list gives a zero-length array, never null.
	 */
	public BodyState[] getBodyStates(){
		return (BodyState[])bodyStates.toArray(new BodyState[bodyStates.size()]);
	}
}
