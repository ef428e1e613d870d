/*
 * Describes a language name by its root, suffix, feminine and plural forms and a ShortcutList. The
 * one-argument constructor derives the feminine and plural forms from getDisplayWord, which
 * returns the root, capitalized under some locales. toString shows that display word, and clone
 * copies the shortcuts deeply.
 */
package de.brarovo.karteikasten.core;

import de.brarovo.karteikasten.util.StringUtils;

import java.util.Locale;

public class Noun {

    private String root;
    private String suffix;
    private ShortcutList shortcuts;
    /**
     * Die weibliche Form des Substantivs.
     */
    private String feminine;
    /**
     * Der Plural.
     */
    private String plural;


    public Noun(String root, String feminine, String plural, String suffix) {
        setRoot(root);
        this.feminine = feminine;
        this.plural = plural;
        setSuffix(suffix);
        shortcuts = new ShortcutList();
    }

    /**
     * With root "franz", the feminine is "franze" and the plural "Franzes"; the plural is
     * capitalized whatever the locale.
     */
    public Noun(String root) {
        setRoot(root);
        shortcuts = new ShortcutList();
        // An empty display word gets empty forms, which avoids calling charAt(0) on an empty
        // string.
        if (StringUtils.isNullOrEmpty(getDisplayWord())) {
            setFeminine("");
            setPlural("");
        } else {
            setFeminine(getDisplayWord().toLowerCase() + "e");
            setPlural(Character.toUpperCase(getDisplayWord().charAt(0)) + getDisplayWord().substring(1).toLowerCase() + "es");
        }
    }

    @Override
    public final Noun clone() {
        // The strings are shared, but the shortcut list is rebuilt, so changes to one copy's
        // shortcuts don't reach the other.
        Noun n = new Noun(getRoot(), feminine, plural, getSuffix());
        n.shortcuts = getShortcuts().clone();
        return n;
    }


    public final String getRoot() {
        return root;
    }

    public final String getSuffix() {
        return suffix;
    }

    public final String getDisplayWord() {
        // The prefix has six characters, so substring(6) always yields the root text again, and
        // the equals test holds for a non-null root.
        String word = "Sprlng" + getRoot();
        if (word.length() >= 6) word = word.substring(6);
        // Capitalizes only when the default locale's display language name reads "german" or
        // "english", ignoring case; "franz" then becomes "Franz".
        if (getRoot().equals(word) && word.length() > 0 && (Locale.getDefault().getDisplayLanguage().toLowerCase().compareToIgnoreCase("german") == 0 || Locale.getDefault().getDisplayLanguage().toLowerCase().compareToIgnoreCase("english") == 0))
            word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
        return word;
    }

    public final ShortcutList getShortcuts() {
        return shortcuts;
    }

    public final void setFeminine(String feminine) {
        this.feminine = feminine;
    }

    public final void setPlural(String plural) {
        this.plural = plural;
    }

    public final void setRoot(String root) {
        this.root = root;
    }

    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }


    @Override
    public String toString() {
        return getDisplayWord();
    }


}
