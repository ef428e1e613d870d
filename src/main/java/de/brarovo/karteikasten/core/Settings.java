/*
 * Holds the learner's options, with defaults set in the constructor, and the Direction enum that
 * maps the question direction to an int code. LearningSession reads askWrongTwice, randomOrder and
 * autoRepeat to choose and repeat cards.
 */
package de.brarovo.karteikasten.core;

import java.util.HashMap;

public class Settings {
    public Direction direction;
    public Noun foreignLanguage;
    public Noun hostLanguage;
    public boolean sixthBoxEnabled;
    public boolean adultJokes;
    public String tone;
    public boolean promoteKnownInRepeatBox;

    public int maxHints;
    public int maxAttempts;
    public int fileVersion;
    /**
     * When true, LearningSession.hasRepeat lets a deferred repeat key come before any due card.
     */
    public boolean askWrongTwice;
    public boolean askAllMeanings;

    /**
     * True picks a random due card in LearningSession.advance; false takes the first one.
     */
    public boolean randomOrder;

    public boolean randomDirection;
    public boolean showSpecialCharacters;

    public Direction inputDirection;
    public String jokeLanguage;
    public String filePath;
    public String userName;

    public byte dictionaryHostColumns;
    public byte dictionaryForeignColumns;
    public boolean showCategories;
    public boolean wordStatisticsEnabled;

    public boolean savePosition;
    public int[] boxIntervals;
    public boolean onlyTyposAsAttempts;
    public boolean promoteKnown;
    public int autoRepeatMaxWords;

    public WordList categories;
    public int wordsUntilJoke;

    public boolean checkAlreadyPresent;
    /**
     * With no filter set and repeatIndex at -1, lets advance rebuild practice once box 6 is used
     * up.
     */
    public boolean autoRepeat;

    /**
     * Defaults: maxHints 1, maxAttempts 3, wordsUntilJoke 20, autoRepeatMaxWords 30.
     */
    public Settings() {
        // Fields not set here keep Java defaults: askWrongTwice, askAllMeanings, randomDirection,
        // adultJokes and the other unset booleans are false, fileVersion is 0 and both Noun fields
        // are null.
        filePath = "";
        userName = "";
        direction = Direction.DeutschAusland;
        sixthBoxEnabled = false;
        savePosition = true;
        maxHints = 1;
        onlyTyposAsAttempts = false;
        tone = "Wir";
        maxAttempts = 3;
        jokeLanguage = "German";
        wordsUntilJoke = 20;
        checkAlreadyPresent = true;
        inputDirection = Direction.DeutschAusland;
        dictionaryHostColumns = 2;
        dictionaryForeignColumns = 2;
        showCategories = true;
        wordStatisticsEnabled = true;
        randomOrder = true;
        promoteKnown = true;
        categories = new WordList();
        autoRepeat = false;
        // Six interval slots, each 0 until assigned.
        boxIntervals = new int[6];
        autoRepeatMaxWords = 30;
    }

    public enum Direction {
        DeutschAusland(1), AuslandDeutsch(0);
        private int code;
        private static HashMap<Integer, Direction> codeMap;

        /**
         * Stores and registers the code; fromCode returns null for anything but 0 or 1, and
         * getCode returns the stored value.
         */
        Direction(int code) {
            this.code = code;
            getCodeMap().put(code, this);
        }

        public static Direction fromCode(int code) {
            return getCodeMap().get(code);
        }

        private static HashMap<Integer, Direction> getCodeMap() {
            if (codeMap == null) {
                synchronized (Direction.class) {
                    if (codeMap == null) {
                        codeMap = new HashMap<>();
                    }
                }
            }
            return codeMap;
        }


        public int getCode() {
            return this.code;
        }
    }
}
