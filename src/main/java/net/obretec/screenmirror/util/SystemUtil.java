/*
 * Reports whether the JVM runs on macOS, from the os.name system property.
 */
package net.obretec.screenmirror.util;

public class SystemUtil {

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
