package de.brarovo.karteikasten.util;

public final class StringUtils {

    /**
     * tests if a string is <code>null</code> or empty
     *
     * @param s the string to be tested
     * @return <code>true</code> if the string is <code>null</code> or empty, <code>false</code> otherwise
     */
    public static boolean isNullOrEmpty(final String s) {
        // Whitespace-only strings count as non-empty; only null or length zero return true.
        return ((s == null) || s.equals("")); //$NON-NLS-1$
    }
}
