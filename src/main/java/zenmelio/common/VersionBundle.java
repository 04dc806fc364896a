/*
 * Loads the version resource bundle once, when the class initializes. getString throws
 * MissingResourceException for a key the bundle lacks.
 */
package zenmelio.common;

import java.util.ResourceBundle;

/**
 * バージョン情報
 * Reads version.properties: zenmelio.protocolVersion and build.number.
 *
 */
public class VersionBundle {
	private static ResourceBundle bundle = ResourceBundle.getBundle("version");

	public static String getString(String key) {
		return bundle.getString(key);
	}
}
