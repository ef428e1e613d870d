package de.brarovo.karteikasten.core;

/**
 * Card list of a single box; CardBoxes holds six of these.
 */
public class DataHolder {
	/**
	 * unsortierte Liste der Karteikarten dieses Kastens
	 */
	public CardList cards = new CardList();
}
