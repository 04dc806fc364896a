package zenmelio.client;

import zenmelio.common.DataManager;

/**
 * コンフィグ情報
 *
 */
public class ConfigurationInfo {
	/**接続するサーバーの情報**/
	private ServerInfo serverLinkInfo;
	/**デフォルトのログイン名**/
	private String defaultLoginName = "Zenmelio";
	/**効果音**/
	private boolean sound = true;
	/**BGM**/
	private boolean bgm= true;
	/**動的なリソースの保存先URL**/
	private String dynamicResourcePath = System.getProperty("zenmelio.dynamicResourcePath", "http://files.example/zenmelio/dynamicresource/");
	/**
	 * コンストラクタ
	 */
	public ConfigurationInfo(){
		// Default server used until setServerLinkInfo or set replaces it.
		serverLinkInfo = new ServerInfo();
		serverLinkInfo.setHostName("gameserver.example");
		serverLinkInfo.setPort(DataManager.DEFAULT_PORT);
	}
	/**
	 * 接続するサーバーの情報のコピーを返す
	 * @return ServerInfo
	 */
	public ServerInfo getServerLinkInfo() {		
		// A new ServerInfo is returned, so the caller never holds the stored instance.
		ServerInfo sli = new ServerInfo();
		sli.set(serverLinkInfo);
		return sli;
	}
	/**
	 * 接続するサーバーの情報
	 * @param sli ServerInfo
	 */
	public void setServerLinkInfo(ServerInfo sli ) {
		// The held instance is updated from sli, not replaced by it.
		serverLinkInfo.set(sli);
	}
	/**
	 * サーバーの情報をコピーする
	 * @param ci ConfigurationInfo
	 */
	public void set(ConfigurationInfo ci){
		// Only the server link info is taken. Login name, sound, BGM and resource path stay
		// unchanged.
		setServerLinkInfo(ci.getServerLinkInfo());
	}
	/**
	 * デフォルトのログイン名
	 * @return ログイン名
	 */
	public String getDefaultLoginName() {
		return defaultLoginName;
	}
	/**
	 * デフォルトのログイン名
	 * @param defaultLoginName
	 */
	public void setDefaultLoginName(String defaultLoginName) {
		// Null is rejected, so getDefaultLoginName never returns null.
		if(defaultLoginName==null){
			throw new NullPointerException();
		}
		this.defaultLoginName = defaultLoginName;
	}
	/**
	 * 効果音
	 * @return
	 */
	public boolean isSound() {
		return sound;
	}
	/**
	 * 効果音
	 * @param sound
	 */
	public void setSound(boolean sound) {
		this.sound = sound;
	}
	/**
	 * BGM
	 * @return
	 */
	public boolean isBgm() {
		return bgm;
	}
	/**
	 * BGM
	 * @param bgm
	 */
	public void setBgm(boolean bgm) {
		this.bgm = bgm;
	}
	/**
	 * 動的リソースの保存先URL
	 * @return
	 */
	public String getDynamicResourcePath() {
		return dynamicResourcePath;
	}
	/**
	 * 動的リソースの保存先URL
	 * @param dynamicResourcePath
	 */
	public void setDynamicResourcePath(String dynamicResourcePath) {
		this.dynamicResourcePath = dynamicResourcePath;
	}
	
}
