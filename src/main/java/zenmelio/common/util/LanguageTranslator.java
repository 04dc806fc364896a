/*
 * Looks up phrases by key and fills in numbered placeholders, falling back to the key itself when
 * no phrase is stored.
 */
package zenmelio.common.util;

import java.util.TreeMap;

public class LanguageTranslator {
	private TreeMap phrases = new TreeMap();

	public String[] getKeys() {
		// Keys come back in sorted order because the map is a TreeMap.
		Object[] objs = phrases.keySet().toArray();
		String[] keys = new String[objs.length];
		for (int i = 0; i < objs.length; i++) {
			keys[i] = (String)objs[i];
		}
		return keys;
	}

	public String getValue(String key) {
		return (String)phrases.get(key);
	}
	public void setValue(String key, String value) {
		phrases.put(key, value);
	}

	public String translate(String key) {
		return translate(key,null);
	}
	public String translate(String key, String[] opt) {
		String[] args = opt;
		if (args == null) {
			args = new String[0];
		}

		String phrase = (String)phrases.get(key);
		if (phrase != null) {
			for (int i = 0; i < args.length; i++) {
				// Replaces every <argN>; with phrase "Score <arg0>" and args {"3"} the result is
				// "Score 3".
				phrase = phrase.replace("<arg" + i + ">", args[i]);
			}
			return phrase;
		}

		// Unknown key "k" with args {"a","b"} yields "k:a,b", and with no args just "k".
		StringBuffer buf = new StringBuffer(key);
		if (args.length > 0) {
			buf.append(":");
			for (int i = 0; i < args.length; i++) {
				buf.append(args[i]);
				if (i + 1 < args.length) {
					buf.append(",");
				}
			}
		}
		return buf.toString();
	}
}
