package de.brarovo.karteikasten;

import android.app.Application;

import de.brarovo.karteikasten.core.KarteikastenFile;

/**
 * Holds the deck that is open, shared by the practice screen and its dialogs and fragments.
 */
public class KarteikastenApplication extends Application {
	private final KarteikastenFile deck = new KarteikastenFile();

	public KarteikastenFile getDeck() {
		return deck;
	}
}
