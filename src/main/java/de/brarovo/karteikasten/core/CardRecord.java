package de.brarovo.karteikasten.core;

import java.util.HashMap;

/**
 * Erfolgmerker/Flags pro Karteikarte für jede Lernsprache
 *
 */
public class CardRecord {
	// enum
	public enum MatchMode {
		/**
		 * These numbers are the codes returned by getValue.
		 */
		Deaktiviert (0),
		MindestensEins (1),
		AlleZutreffen (2),
		AuswahlTrifftGenauZu (3);
		
		private int value = 0;
		private static HashMap<Integer, MatchMode> byValue;

		// constructor
		private MatchMode(int value) {
			this.value = value;
			valueMap().put(value, this);
		}

		// getter
		public int getValue() {
			return value;
		}

		// helper
		public static MatchMode fromValue(int value) {
	        return valueMap().get(Integer.valueOf(value));
	    }
	    private static HashMap<Integer, MatchMode> valueMap() {
	    	if (byValue == null) {
	    		synchronized (MatchMode.class) {
	    			if (byValue == null) {
	    				byValue = new HashMap<Integer, MatchMode>();
	    			}
	    		}
	    	}
	    	return byValue;
	    }
	} 
	
	public static final class BoxState {
		/**
		 * Kasten
		 */
		public int box;
		/**
		 * Runde
		 */
		public int round;
		/**
		 * beantwortet
		 */
		public boolean answered;
		/**
		 * Kopie dieses BoxState
		 */
		@Override
		public BoxState clone(){
			// BoxState holds only primitives, so copying the three fields gives an independent
			// copy.
			BoxState ret = new BoxState();
			ret.box = this.box;
			ret.round = this.round;
			ret.answered = this.answered;
			return ret;
		}
	};

	// Daten
	public boolean dirty = false;

	private KarteikastenFile appState;
	private StringBuilder answerFlags;
	
	// 1 BoxState pro Kasten
	public BoxState[] boxStates = new BoxState[6];

	public MatchMode matchMode = MatchMode.Deaktiviert;
	public String hint = "";
	public String notes = "";
	public int lastSession = -1;
	public int lastBox = -1;
	public boolean active = true;
	public int dueBox = -1;
	public int dueRound = -1;

	/**
	 * Neue CardRecord Klasse
	 * 
	 * @param appState Ref auf aktuelle Karteikasten-Datei
	 */
	public CardRecord(KarteikastenFile appState) {
		// Starts with one '0' flag per word in the word list at construction time.
		this.appState = appState;

		// Flags alle auf false
		this.answerFlags = new StringBuilder(TextUtils.repeatChar('0',appState.settings.categories.size()));

		// BoxState je Kasten: beantwortet, ohne Kasten und Runde
		for (byte i = 0; i <= 5; i++) {
			// All six states start answered, with box and round -1.
			this.boxStates[i] = new BoxState();
			this.boxStates[i].answered = true;
			this.boxStates[i].box = -1;
			this.boxStates[i].round = -1;
		}
	}
	// Util: sichert, dass die Anzahl der Flags der Anzahl der Wörter entspricht
	private void syncFlags() {
		// Flags auffüllen
		if (this.answerFlags.length() < this.appState.settings.categories.size()) {
			// Pads with '0' so added words start unset. Example: "101" with 5 words becomes
			// "10100"; a longer string is cut to the word count.
			this.answerFlags.append(TextUtils.repeatChar('0',this.appState.settings.categories.size() - this.answerFlags.length()));
		}
		else if (this.answerFlags.length() > this.appState.settings.categories.size()) {
			// abschneiden
			this.answerFlags.setLength(this.appState.settings.categories.size());
		}
	}
	/**
	 * Kopie dieses CardRecord
	 */
	@Override
	public final CardRecord clone(){
		CardRecord ret = new CardRecord(appState);
		ret.dirty = this.dirty;
		// Each BoxState is copied, so the two records do not share them.
		for (byte i = 0; i <= 5; i++)
			ret.boxStates[i] = this.boxStates[i].clone();
		// setFlags copies the string and re-syncs it to the current word count.
		ret.setFlags(this.getFlags());
		ret.matchMode = this.matchMode;
		ret.lastBox = this.lastBox;
		ret.dueRound = this.dueRound;
		ret.lastSession = this.lastSession;
		ret.notes = this.notes;
		ret.hint = this.hint;
		ret.active = this.active;
		ret.dueBox = this.dueBox;
		return ret;
	}
	
	public final String getFlags() {
		return answerFlags.toString();
	}

	public final void setFlags(String flags) {
		this.answerFlags = new StringBuilder(flags);
		syncFlags();
	}
}
