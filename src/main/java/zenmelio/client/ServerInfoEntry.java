/*
 * ServerInfo with a display label; getLabel and toString fall back to the host name when the label
 * is empty.
 */
package zenmelio.client;

/**
 * サーバーの情報を登録しておくエントリ
 *
 */
public class ServerInfoEntry extends ServerInfo {
	/**ラベル**/
	private String label;
	/**
	 * ラベル
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * ラベル
	 * @return
	 */
	public String getLabel() {
		if(label.length() == 0){
			return getHostName();
		}else{
			return label;
		}
	}
	public String toString(){
		return getLabel();
	}
}
