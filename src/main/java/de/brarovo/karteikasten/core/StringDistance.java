/*
 * Computes the Levenshtein edit distance between two strings, optionally ignoring case. A bounded
 * variant returns early when the length gap alone exceeds the limit, and distance calls it with no
 * effective limit.
 */
package de.brarovo.karteikasten.core;

public class StringDistance {

    public static int distance(String s, String t, boolean ignoreCase) {
        return boundedDistance(s, t, ignoreCase, Integer.MAX_VALUE);
    }

    public static int boundedDistance(String s, String t, boolean ignoreCase,
                                      int maxDistance) {
        int sLen = s.length();
        int tLen = t.length();

        // Empty input is handled before case folding: the distance is the other string's length.
        if (sLen == 0) return tLen;
        if (tLen == 0) return sLen;

        // The length gap is a lower bound on the distance, so maxDistance + 1 signals over the
        // limit; distance passes Integer.MAX_VALUE, which this test can never exceed.
        if (Math.abs(sLen - tLen) > maxDistance) return maxDistance + 1;

        if (ignoreCase) {
            s = s.toUpperCase();
            t = t.toUpperCase();
        }

        if (s.equals(t)) return 0;

        // Levenshtein-Matrix, zeilenweise abgelegt mit Zeilenbreite sLen + 1
        int[] v0 = new int[(tLen + 1) * (sLen + 1) + 1];

        // Border cells hold the cost of reaching a prefix from an empty string; cell (i, j) lives
        // at index (sLen + 1) * j + i.
        for (int i = 0; i <= sLen; i++) v0[(sLen + 1) * 0 + i] = i;
        for (int j = 0; j <= tLen; j++) v0[(sLen + 1) * j + 0] = j;

        for (int i = 1; i <= sLen; i++) {
            char si = s.charAt(i - 1);
            for (int j = 1; j <= tLen; j++) {
                int cost = si == t.charAt(j - 1) ? 0 : 1;
                // Takes the cheapest of deletion, insertion and substitution; "Haus" against
                // "Hase" ends at 2.
                int min = v0[(sLen + 1) * j + (i - 1)] + 1;
                int value = v0[(sLen + 1) * (j - 1) + i] + 1;
                if (value < min) min = value;
                value = v0[(sLen + 1) * (j - 1) + (i - 1)] + cost;
                if (value < min) min = value;
                v0[(sLen + 1) * j + i] = min;
            }
        }

        // The bottom-right cell holds the distance between the full strings.
        return v0[sLen + (sLen + 1) * tLen];
    }
}
