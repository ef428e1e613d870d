/*
 * String helpers that trim and collapse spaces, shorten ellipses and repeat one character; null
 * input yields an empty string.
 */
package de.brarovo.karteikasten.core;

public final class TextUtils {

	public static String collapseSpaces(String sequence) {
		if (sequence == null)
			return ("");

		return (sequence.trim().replaceAll("  +", " "));
	} // collapseSpaces

	public static String normalizeEllipses(String s) {
		if (s == null)
			return ("");

		// Example: "wait..." and "wait…" both become "wait..".
		return (s.trim().replaceAll("(\\.*…\\.*)|(\\.\\.\\.+)", ".."));
	} // normalizeEllipses()

	public static String repeatChar(char c, int count) {
		final char[] r;

		r = new char[count];
		for (int i = 0; i < count; i++)
			r[i] = c;

		return (new String(r));
	} // repeatChar()

}
