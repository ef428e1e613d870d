package de.brarovo.karteikasten;

import de.brarovo.karteikasten.core.Card;
import de.brarovo.karteikasten.core.KarteikastenFile;
import de.brarovo.karteikasten.core.Noun;
import de.brarovo.karteikasten.core.Settings;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Test helper: a sample deck, and a dump of everything a deck holds.
 */
public final class Decks {
	/**
	 * Box 0: Haus, Baum, Bär (two foreign answers), Katze, Hund, Maus (keys 11 to 16); box 2:
	 * Vogel (21, with statistics); box 4: Fisch (41). Options differ from the defaults; cards
	 * come in a fixed order, a typo is told apart from a wrong answer, and every answer counts.
	 */
	public static KarteikastenFile sample() {
		KarteikastenFile deck = new KarteikastenFile();
		deck.settings.hostLanguage = new Noun("deutsch");
		deck.settings.foreignLanguage = new Noun("englisch");
		deck.settings.categories.addEntry("Tiere");
		deck.settings.categories.addEntry("Dinge");
		deck.settings.randomOrder = false;
		deck.settings.onlyTyposAsAttempts = true;
		deck.settings.askAllMeanings = true;
		deck.settings.randomDirection = true;
		deck.settings.wordsUntilJoke = 7;
		deck.settings.userName = "Anna";
		deck.settings.maxHints = 2;
		deck.settings.tone = "Ihr";
		deck.settings.checkAlreadyPresent = false;
		deck.settings.inputDirection = Settings.Direction.AuslandDeutsch;
		deck.settings.dictionaryForeignColumns = 3;
		deck.settings.autoRepeatMaxWords = 12;
		deck.settings.boxIntervals = new int[]{0, 1, 2, 4, 8, 16};
		deck.boxes.lastId = 100;
		card(deck, 0, 11, "01", "Haus", "house");
		card(deck, 0, 12, "01", "Baum", "tree");
		card(deck, 0, 13, "10", "Bär", "bear", "teddy");
		card(deck, 0, 14, "10", "Katze", "cat");
		card(deck, 0, 15, "10", "Hund", "dog");
		card(deck, 0, 16, "10", "Maus", "mouse");
		Card vogel = card(deck, 2, 21, "10", "Vogel", "bird");
		vogel.learningStats.correct = 3;
		vogel.learningStats.wrong = 1;
		vogel.learningStats.withHelp = 2;
		vogel.learningStats.withKnown = 1;
		vogel.learningStats.lastLearned = new Date(1700000000000L);
		card(deck, 4, 41, "10", "Fisch", "fish");
		return deck;
	}

	/**
	 * Adds a card: the German answer, then the foreign ones.
	 */
	public static Card card(KarteikastenFile deck, int box, long key, String categories, String german, String... foreign) {
		Card card = new Card();
		card.cardKey = key;
		card.categories = categories;
		card.germanAnswers = new String[]{german};
		card.foreignAnswers = foreign;
		deck.boxes.getBox((byte) box).cards.add(card);
		return card;
	}

	/** Fields that say where or when a deck was saved, not what it holds. */
	private static final List<String> NOT_CONTENT = Arrays.asList("appState", "controller", "trainer", "modified",
			"candidateCount", "filePath", "fileVersion", "codeMap", "byValue");

	/**
	 * Every field of the deck, recursively, as text.
	 */
	public static String dump(Object o) {
		try {
			if (o == null || o instanceof CharSequence || o instanceof Number || o instanceof Boolean || o instanceof Enum)
				return String.valueOf(o);
			if (o instanceof Date)
				return String.valueOf(((Date) o).getTime());
			StringBuilder b = new StringBuilder("[");
			if (o instanceof Iterable) {
				for (Object e : (Iterable<?>) o)
					b.append(dump(e)).append(", ");
				return b + "]";
			}
			if (o.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(o); i++)
					b.append(dump(Array.get(o, i))).append(", ");
				return b + "]";
			}
			b = new StringBuilder(o.getClass().getSimpleName()).append("{");
			for (Field f : o.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || NOT_CONTENT.contains(f.getName()))
					continue;
				f.setAccessible(true);
				b.append(f.getName()).append('=').append(dump(f.get(o))).append(' ');
			}
			return b + "}";
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
