/*
 * Null-safe check that a string has at least one character.
 */
package util.text;

public class StringUtils {
	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}
}
