package de.brarovo.karteikasten.core;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implementiert Eingabe & Auswertung beim Training von Karteikarten 
 *
 */
public class CardTrainer {
	private KarteikastenFile appState;
	
	// Statusvariablen, die durch einzelne Frage geüpdated werden:
	// - Anzahl der Fehler pro Frage (falsche Antwort mit allen korrekten Feldern und Fehlaufrufe zählen hier) 
	public int errors;
	// - Anzahl der Tippfehler pro Frage
	public int attempts;
	// - Liste der bereits durchgenommenen Antworten bei mehreren möglichen Antworten; um Wiederholungen zu vermeiden
	public ArrayList<Integer> usedIndices = new ArrayList<Integer>();
	// - Flag, ob das Wort ohne Fehler erraten wurde (für withKnown)
	public boolean perfect;
	// - Flag, ob eine Tipp angezeigt/benutzt wurde
	public boolean hinted;
	
	public CardTrainer(KarteikastenFile appState) {
		this.appState = appState;
	}
	
	/**
	 * Prüfe ob Eintrag mit einer der angegebenen möglichen Antworten übereinstimmt
	 * @param answer Eingabe
	 * @param solutions mögliche Lösungen
	 * @param allowTypo auf ähnliche Wörter prüfen
	 * @param usedAnswers Indizes bereits benutzter Lösungen
	 * @return Art der Übereinstimmung
	 */
	private static Card.MatchResult compareAnswer(String answer, String[] solutions, boolean allowTypo, ArrayList<Integer> usedAnswers) {
		// Runs of spaces are collapsed before comparing, so extra blanks in the input do not make
		// an answer wrong.
		answer = TextUtils.collapseSpaces(answer);
		
		// prüfe auf gleiche List
		for (int i = 0;i < solutions.length; i++) {
			// Indices already used are skipped, so one solution cannot be matched twice on a card
			// with several answers.
			if (usedAnswers.contains(i))
				continue;
			if (Card.matchesAnswer(answer, solutions[i], true)) {
				// Marks the index in the caller's list, so the next correct answer must be a
				// different solution.
				usedAnswers.add(i);
				return Card.MatchResult.Gleich;
			}
		}

		// nicht (nochmal) prüfen
		if (!allowTypo)
			return Card.MatchResult.Tippfehler;
		
		// prüfe auf irgendwie ähnliche (case-)insensitive Wörter
		for (int i = 0;i < solutions.length; i++) {
			if (usedAnswers.contains(i))
				continue;
			// A close match returns Tippfehler without marking the index as used, so the same
			// solution can still be hit exactly on the next try.
			if (Card.isCloseMatch(answer, solutions[i], true))
				return Card.MatchResult.Tippfehler;
		}
		
		// Reached only when typo checks are allowed and no unused solution matched exactly or
		// closely.
		return Card.MatchResult.NichtGleich;
	}

	/**
	 * prüft die Eingabe gegen die Lösung 
	 * @param answer Eingabe
	 * @return Gleich, Tippfehler oder NichtGleich
	 */
	public final Card.MatchResult checkAnswer(String answer) {
		// Tippfehler & Lösungen an die aktuelle Situation anpassen
		Card.MatchResult cmp = compareAnswer(answer, getSolutions(), appState.settings.onlyTyposAsAttempts, this.usedIndices);

		// Richtige Antwort? Frage in Karteikasten korrigieren
		if (cmp == Card.MatchResult.Gleich) {
			// Karteikarte ist "erledigt", wenn nicht wiederholt wird, oder alle Antworten benutzt wurden
			if (isExhausted()) {
				// The result is only recorded once the card is exhausted; until then the card
				// stays current so the remaining answers can be asked.
				recordResult();
			}
			return Card.MatchResult.Gleich;
		} 
		
		// Falsche Eingabe; gespeicherte Antwort prüfen
		attempts++;
		// Jeder Fehler zählt als Versuch, oder nur Tippfehler & nicht zum Schluss
		if (attempts < appState.settings.maxAttempts && (!appState.settings.onlyTyposAsAttempts || cmp != Card.MatchResult.NichtGleich)) {
			// Wrong input only moves the card once attempts reaches maxAttempts, or with
			// onlyTyposAsAttempts when the answer is not even close. Example: with maxAttempts 3,
			// attempts 1 and 2 return here and attempt 3 moves the card.
			return Card.MatchResult.Tippfehler;
		}
		// onlyTyposAsAttempts || final?
		moveToFirstBox();
		return Card.MatchResult.NichtGleich;
	}
	
	/**
	 * reset trainer state for next card/session 
	 */
	public final void reset() {
		this.errors = 0;
		this.attempts = 0;
		this.perfect = false;
		this.usedIndices.clear();
		this.hinted = false;

		if (this.appState.practice.wordsUntilJoke < 0 ) {
			this.appState.practice.wordsUntilJoke = this.appState.settings.wordsUntilJoke; 
		}
	}
	
	/**
	 * checks if the card is exhausted 
	 */
	public final boolean isExhausted() {
		// Without askAllMeanings one correct answer finishes the card; with it, every solution
		// must have been used.
		return !appState.settings.askAllMeanings || getSolutions().length <= usedIndices.size();
	}
	
	/**
	 * Update current card on failure by moving it to the first box
	 */
	public final void moveToFirstBox() {
		this.appState.modified = false;

		// Move to first box, account statistics
		Statistics stats = appState.practice.currentCard.learningStats;
		stats.wrong++;
		stats.lastLearned = new Date();
		
		// Mindestens noch 1 zum Schluss
		appState.practice.wordsUntilJoke = appState.settings.wordsUntilJoke;
		
		// Fälligkeit abgebucht + ans Ende verschieben
		Box[] boxes = appState.practice.boxes;
		byte currentBox = appState.practice.currentBox;
		// The boxed Long removes the id by value. A plain long would select the remove-by-position
		// overload on a list.
		boxes[currentBox].due.remove((Long)boxes[currentBox].current);
		// Fehler: Karte jetzt in diese Warteschlange einreihen
		if (!boxes[currentBox].deferred.contains(boxes[currentBox].current))
			boxes[currentBox].deferred.add(boxes[currentBox].current);
		// nochmal, wenn man kein Glück hat - fail deferral
		if (!perfect)
			boxes[currentBox].next = boxes[currentBox].current;

		// Locate card
		CardBoxes cardBoxes = appState.boxes;
		// The current card is expected to lie in some box; locateCard returns null otherwise.
		CardBoxes.CardLocation loc = cardBoxes.locateCard(boxes[currentBox].current);
		// In Kasten 0 verschieben wegen Fehler
		if (loc.box > 0) {
			// Box 0 is a different list from loc.box here, so adding first leaves loc.index
			// pointing at the same card.
			appState.boxes.getBox((byte)0).cards.add(cardBoxes.findCard(boxes[currentBox].current));
			appState.boxes.getBox(loc.box).cards.remove(loc.index);
		}
	}
	
	/**
	 * speichert Ergebnis der aktuellen Frage
	 */
	public final void recordResult() {
		this.appState.modified = false;

		appState.practice.currentCard.learningStats.lastLearned = new Date();
		// vollständig 
		if (!appState.practice.hasRepeat() && !appState.practice.isCurrentDone()) {

			// und es zählt
			Statistics stats = appState.practice.currentCard.learningStats;
			stats.correct++;
			if (perfect) {
				stats.withKnown++;
			}
			if (errors > 0 || attempts > 0) {
				stats.withHelp++;
			}
		}
		
		// Restzähler verringern, wenn eine Sprache gesetzt ist und fehlerfrei beantwortet wurde
		if (appState.settings.jokeLanguage != null && appState.settings.jokeLanguage.length() > 0 && errors == 0 && attempts == 0) {
			appState.practice.wordsUntilJoke--;
		}
		
		// A single attempt still counts as a mistake in the statistics above, but only a second
		// attempt, any error or a used hint keeps the card from moving up.
		boolean mustRepeat = (errors > 0 || attempts > 1 || hinted);

		if (!appState.practice.hasRepeat()) {
			// Hochstufen !mustRepeat
			if (!mustRepeat) {
				int boxIndex = appState.practice.currentBox;
				// Bonusbox?
				if ((boxIndex == 6 && appState.settings.promoteKnownInRepeatBox || boxIndex < 6 && appState.settings.promoteKnown) && 
					!appState.practice.isCurrentDone()) {
					// Achtung, nur hochstufen, wenn diese Box nicht die höchste war
					CardBoxes cardBoxes = appState.boxes;
					CardBoxes.CardLocation loc = cardBoxes.locateCard(appState.practice.boxes[boxIndex].current);
					// Highest box a card can be promoted into is 5 with sixthBoxEnabled, else 4.
					// Example: a card in box 3 moves to box 4, a card in box 4 stays unless
					// sixthBoxEnabled is set.
					if (loc.box < (appState.settings.sixthBoxEnabled ? 5 : 4)) {
						appState.boxes.getBox((byte)(loc.box + 1)).cards.add(cardBoxes.findCard(appState.practice.boxes[boxIndex].current));
						appState.boxes.getBox(loc.box).cards.remove(loc.index);
					}
				}
			}
			
			// Fälligkeit abbuchen
			Box[] boxes = appState.practice.boxes;
			byte currentBox = appState.practice.currentBox;
			boxes[currentBox].due.remove((Long)boxes[currentBox].current);

			// A failed card is listed once in deferred; a clean answer takes it out again.
			int loc = boxes[currentBox].deferred.indexOf((Long)boxes[currentBox].current);
			
			// Fehler: Karte jetzt in diese Warteschlange einreihen
			if (mustRepeat) {
				if (loc == -1) {
					boxes[currentBox].deferred.add(boxes[currentBox].current);
				}
			}
			else {
				if (loc > -1) {
					boxes[currentBox].deferred.remove(loc);
				}
			}
		}
		// Cleanup
		appState.practice.boxes[appState.practice.currentBox].next = -1;
		appState.practice.boxes[appState.practice.currentBox].current = -1;
	}

	public final String[] getSolutions() {
		// Abfragerichtung
		Settings.Direction direction = appState.settings.direction;

		// Lösungen
		Card card = appState.practice.currentCard;
		// AuslandDeutsch expects the German answers; every other direction expects the foreign
		// ones.
		if (direction == Settings.Direction.AuslandDeutsch) {
			return card.germanAnswers;
		}
		else {
			return card.foreignAnswers;
		}
	}
}
