/*
 * Current Unix time in whole seconds, with the milliseconds dropped.
 */
package util.time;

public class Clock {
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
