package de.brarovo.karteikasten.core;

import java.util.HashMap;

public class Settings {
    public Direction direction;
    public Noun articleForm;
    public Noun pluralForm;
    public boolean reverseCards;
    public boolean usePronouns;
    public String weLabel;
    public boolean caseSensitive;

    public int startBox;
    public int maxBoxes;
    public int maxAnswers;
    public boolean repeatEnabled;
    public boolean repeatWrongAnswers;

    public boolean randomOrder;

    public boolean showAnswer;
    public boolean speakAnswers;

    public Direction defaultDirection;
    public String languageName;
    public String germanLabel;
    public String foreignLabel;

    public byte cardFontSize;
    public byte answerFontSize;
    public boolean showTranslation;
    public boolean confirmReset;

    public boolean showHelp;
    public int[] boxIntervals;
    public boolean autoSave;
    public boolean playSound;
    public int timeoutSeconds;

    public WordList wordList;
    public int pageSize;

    public boolean showProgress;
    public boolean sessionActive;

    /**
     * Defaults: startBox 1, maxBoxes 3, pageSize 20, timeoutSeconds 30.
     */
    public Settings() {
        germanLabel = "";
        foreignLabel = "";
        direction = Direction.DeutschAusland;
        reverseCards = false;
        showHelp = true;
        startBox = 1;
        autoSave = false;
        weLabel = "Wir";
        maxBoxes = 3;
        languageName = "German";
        pageSize = 20;
        showProgress = true;
        defaultDirection = Direction.DeutschAusland;
        cardFontSize = 2;
        answerFontSize = 2;
        showTranslation = true;
        confirmReset = true;
        randomOrder = true;
        playSound = true;
        wordList = new WordList();
        sessionActive = false;
        // Six intervals, all zero until set.
        boxIntervals = new int[6];
        timeoutSeconds = 30;
    }

    public enum Direction {
        DeutschAusland(1), AuslandDeutsch(0);
        private int code;
        /**
         * Must stay without an initializer: enum constants are constructed before other static
         * initializers run, so an initializer would wipe the entries they registered.
         */
        private static HashMap<Integer, Direction> codeMap;

        Direction(int code) {
            this.code = code;
            // Registers each constant under its code while it is constructed, which is why the map
            // is created lazily.
            getCodeMap().put(code, this);
        }

        /**
         * Returns null for codes other than 0 and 1.
         */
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
