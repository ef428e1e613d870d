/*
 * Models a vocabulary card with a key, category text, statistics and German and foreign answer
 * arrays, plus helpers to check and join answers. matchesAnswer tests exact equality after
 * ellipsis normalization. isCloseMatch accepts up to two case-insensitive edits via
 * StringDistance. With allowBrackets, both also try the solution with its bracket characters
 * dropped and with its parenthesized parts removed. The join methods build separator-delimited
 * strings from a start index and a count, and MatchResult maps int codes to comparison outcomes.
 */
package de.brarovo.karteikasten.core;

import java.util.HashMap;

public class Card {
    /**
     * Key that LearningSession stores in Box lists and resolves back to a card through
     * controller.boxes.findCard.
     */
    public long cardKey;
    public String categories;
    public Statistics learningStats;
    public String[] germanAnswers;
    public String[] foreignAnswers;

    /**
     * Starts with empty answer arrays, so both counts are 0 and joinForeign and joinGerman return
     * an empty string.
     */
    public Card() {
        germanAnswers = new String[0];
        foreignAnswers = new String[0];
        learningStats = new Statistics();
    }

    public static boolean matchesAnswer(String answer, String solution, boolean allowBrackets) {
        // Only the ellipsis form is unified here; the exact comparison is a case-sensitive
        // String.equals.
        String storedSolution = TextUtils.normalizeEllipses(solution);
        String submittedAnswer = TextUtils.normalizeEllipses(answer);
        if (submittedAnswer.equals(storedSolution)) return true;
        if (!allowBrackets) return false;

        // First fallback keeps bracketed words but drops the bracket characters, so "(sich)
        // freuen" becomes "sich freuen"; only the solution side passes through collapseSpaces.
        String cleanedSolution = storedSolution.replace("(", "").replace(")", "");
        if (TextUtils.collapseSpaces(TextUtils.normalizeEllipses(cleanedSolution)).equals(submittedAnswer)) return true;

        // Second fallback deletes each "(" up to the next ")", so "(sich) freuen" leaves " freuen"
        // for collapseSpaces.
        String strippedSolution = storedSolution.replaceAll("(\\([^\\)]*\\))", "");
        return TextUtils.collapseSpaces(TextUtils.normalizeEllipses(strippedSolution)).equals(submittedAnswer);
    }

    public static boolean isCloseMatch(String answer, String solution, boolean allowBrackets) {
        String storedSolution = TextUtils.normalizeEllipses(solution);
        String submittedAnswer = TextUtils.normalizeEllipses(answer);
        // Case is ignored, so "HAUSS" against "HAUS" is one edit and counts as close; an exact
        // match, at distance 0, also passes.
        if (StringDistance.distance(storedSolution, submittedAnswer, true) <= 2) return true;
        if (!allowBrackets) return false;

        // Uses the same two bracket variants as matchesAnswer, here collapsed before ellipsis
        // normalization, and each gets the same two-edit tolerance.
        String cleanedSolution = TextUtils.normalizeEllipses(TextUtils.collapseSpaces(storedSolution.replace("(", "").replace(")", "")));
        if (StringDistance.distance(cleanedSolution, submittedAnswer, true) <= 2) return true;

        String strippedSolution = TextUtils.normalizeEllipses(TextUtils.collapseSpaces(storedSolution.replaceAll("(\\([^\\)]*\\))", "")));
        return StringDistance.distance(strippedSolution, submittedAnswer, true) <= 2;
    }

    public final String joinForeign() {
        return joinForeignRange(0, foreignCount(), "; ", false);
    }

    /**
     * end acts as a count: the loop runs from start for end positions. With answers {"go","walk"},
     * (0, 2, "; ", false) builds "go; walk; ", and the trim then gives "go; walk". start must not
     * be negative, because a negative index reaches the array.
     */
    public final String joinForeignRange(int start, int end, String separator,
            boolean removeExtraSeparator) {
        String value = "";

        for (int i = start; i < end + start; i++) {

            // Indices past the last answer add only the separator; with removeExtraSeparator,
            // separator text inside an answer is deleted so separators appear only between items.
            if (i > foreignCount() - 1)
                value = value + "";
            else if (removeExtraSeparator)
                value = value + foreignAnswers[i].replace(separator, "");
            else
                value = value + foreignAnswers[i];

            value = value + separator;
        }

        // Removes exactly one trailing separator; when the loop never ran, the value is empty and
        // is returned as "" for a non-empty separator.
        if (value.length() >= separator.length())
            value = value.substring(0, value.length() - separator.length());

        return value;
    }

    /**
     * Passes foreignCount() - start as the count, so items from start through the last are joined;
     * with 3 answers and start 1, that is indices 1 and 2.
     */
    public final String joinForeignFrom(int start, String separator) {
        return joinForeignRange(start, foreignCount() - start, separator, false);
    }

    public final String joinGerman() {
        return joinGermanRange(0, germanCount(), "; ", false);
    }

    /**
     * Mirror of joinForeignRange over germanAnswers, with the same count meaning and the same
     * single trailing-separator trim.
     */
    public final String joinGermanRange(int start, int end, String separator,
            boolean removeExtraSeparator) {
        String value = "";

        for (int i = start; i < end + start; i++) {
            if (i > germanCount() - 1)
                value = value + "";
            else if (removeExtraSeparator)
                value = value + germanAnswers[i].replace(separator, "");
            else
                value = value + germanAnswers[i];
            value = value + separator;
        }

        if (value.length() >= separator.length())
            value = value.substring(0, value.length() - separator.length());

        return value;
    }

    /**
     * Joins from start to the last German answer; a start equal to germanCount() gives "".
     */
    public final String joinGermanFrom(int start, String separator) {
        return joinGermanRange(start, germanCount() - start, separator, false);
    }

    public final int foreignCount() {
        return foreignAnswers.length;
    }

    public final int germanCount() {
        return germanAnswers.length;
    }


    /**
     * Codes are NichtGleich 0, Tippfehler 1 and Gleich -1; fromCode returns null for any other
     * code.
     */
    public enum MatchResult {
        NichtGleich(0), Tippfehler(1), Gleich(-1);

        /**
         * Each constant registers itself while it is constructed, which happens before any static
         * initializer of the enum runs.
         */
        MatchResult(int code) {
            getCodeMap().put(code, this);
        }

        public static MatchResult fromCode(int code) {
            return getCodeMap().get(code);
        }

        private static HashMap<Integer, MatchResult> codeMap;

        /**
         * Created lazily because the constructors call this before static field initializers would
         * run; codeMap has no initializer, so nothing later replaces the filled map.
         */
        private static HashMap<Integer, MatchResult> getCodeMap() {
            if (codeMap == null) {
                synchronized (MatchResult.class) {
                    if (codeMap == null) {
                        codeMap = new HashMap<>();
                    }
                }
            }
            return codeMap;
        }
    }
}
