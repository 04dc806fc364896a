package zenmelio.client;

/**
 * ユーザーインターフェース
 * Shows messages and translates phrases for the client's parts.
 *
 */
public interface BUserInterface {
	/**
	 * Shows a message to the user.
	 * @param message
	 */
	public void outputMessage(String message);
	/**
	 * Translates a phrase.
	 * @param key
	 * @return phrase
	 */
	public String translate(String key);
	/**
	 * Translates a phrase with its arguments (&lt;arg0&gt;, &lt;arg1&gt;, ...).
	 * @param key
	 * @param opt arguments
	 * @return phrase
	 */
	public String translate(String key, String[] opt);
}
