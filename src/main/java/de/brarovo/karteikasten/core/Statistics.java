package de.brarovo.karteikasten.core;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Lernstatistik einer Karteikarte: Zähler der Antworten und wann sie zuletzt gelernt wurde.
 */
public class Statistics {
	public int correct;
	public int wrong;
	public int withHelp;
	public int withKnown;
	/**
	 * The epoch until the card is answered for the first time.
	 */
	public Date lastLearned = new Date(0);

	/**
	 * whole days from lastLearned to now
	 */
	public final int daysSinceLearned() {
		return (int) TimeUnit.MILLISECONDS.toDays(new Date().getTime() - lastLearned.getTime());
	}
}
