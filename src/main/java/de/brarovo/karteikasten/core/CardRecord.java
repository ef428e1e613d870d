package de.brarovo.karteikasten.core;

import java.util.HashMap;

/**
 * Filter der Übung: Text, Kategorien, Fächer und Lernstand der Karteikarten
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
		 * Von
		 */
		public int from;
		/**
		 * Bis
		 */
		public int to;
		/**
		 * ausgewählt
		 */
		public boolean selected;
		/**
		 * Kopie dieses BoxState
		 */
		@Override
		public BoxState clone(){
			// BoxState holds only primitives, so copying the three fields gives an independent
			// copy.
			BoxState ret = new BoxState();
			ret.from = this.from;
			ret.to = this.to;
			ret.selected = this.selected;
			return ret;
		}
	};

	// Daten
	public boolean invertSelection = false;

	private KarteikastenFile appState;
	private StringBuilder answerFlags;
	
	// 1 BoxState pro Kasten
	public BoxState[] boxStates = new BoxState[6];

	public MatchMode matchMode = MatchMode.Deaktiviert;
	public String hostText = "";
	public String foreignText = "";
	public int daysNotLearned = -1;
	public int percentWrong = -1;
	public boolean includeUnlearned = true;
	public int learnedFewerThan = -1;
	public int percentHelp = -1;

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

		// BoxState je Kasten: ausgewählt, ohne Von und Bis
		for (byte i = 0; i <= 5; i++) {
			// All six states start selected, with from and to -1.
			this.boxStates[i] = new BoxState();
			this.boxStates[i].selected = true;
			this.boxStates[i].from = -1;
			this.boxStates[i].to = -1;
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
		ret.invertSelection = this.invertSelection;
		// Each BoxState is copied, so the two records do not share them.
		for (byte i = 0; i <= 5; i++)
			ret.boxStates[i] = this.boxStates[i].clone();
		// setFlags copies the string and re-syncs it to the current word count.
		ret.setFlags(this.getFlags());
		ret.matchMode = this.matchMode;
		ret.percentWrong = this.percentWrong;
		ret.percentHelp = this.percentHelp;
		ret.daysNotLearned = this.daysNotLearned;
		ret.foreignText = this.foreignText;
		ret.hostText = this.hostText;
		ret.includeUnlearned = this.includeUnlearned;
		ret.learnedFewerThan = this.learnedFewerThan;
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
