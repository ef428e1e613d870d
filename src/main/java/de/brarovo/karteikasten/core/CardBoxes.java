package de.brarovo.karteikasten.core;

/**
 * Karteikasten (Karteikarten in Karteikästen)
 */
public class CardBoxes {

	/**
	 * 6 Kästen
	 */
	private DataHolder[] boxes = new DataHolder[6];
	
	/**
	 *  current max card id
	 */
	public long lastId;
	
	// constructor
	public CardBoxes() {
		// Init BoxsetHolder
		for (byte i = 0; i <= 5; i++) {
			this.boxes[i] = new DataHolder();
		}
	}
	
	/**
	 * returns new Id
	 */
	public final long nextId() {
		// Pre-increment: the first id returned is lastId + 1, so 1 when lastId is 0.
		return ++lastId; 
	}
	
	/**
	 * Kästen enumerieren
	 * @param boxIndex (byte) 0-5
	 * @return Data Holder des Kastens
	 */
	public final DataHolder getBox(byte boxIndex) {
		// boxIndex must be 0 to 5; other values throw ArrayIndexOutOfBoundsException.
		return boxes[boxIndex];
	}
	
	/**
	 * besorgt Karte per id; Suche in allen Kästen
	 * 
	 * @param id cardKey
	 * @return Card
	 */
	public final Card findCard(long id) {
		for (byte i = 0; i <= 5; i++) {
			for (int j = 0; j < this.boxes[i].cards.size(); j++) {
				if (this.boxes[i].cards.get(j).cardKey == id)
					return this.boxes[i].cards.get(j);
				}
			}
		// null when no box holds the id.
		return null;
	}
	
	public static class CardLocation {
		/**
		 * Kasten, in dem die Karte liegt
		 */
		public byte box;
		
		/**
		 * Index in der Kartenliste des Kastens
		 */
		public int index;
		
		/**
		 * The id is not stored.
		 */
		public CardLocation(byte box, int index, long id) {
			this.box = box;
			this.index = index;
		}
	}
	
	/**
	 * Position einer Karte bestimmen
	 * 
	 * @param id cardKey
	 */
	public final CardLocation locateCard(long id) {
		// Boxes are searched from 0 to 5 and the first match is returned.
		for (byte i = 0; i <= 5; i++) {
			for (int j = 0; j < this.boxes[i].cards.size(); j++) {
				if (this.boxes[i].cards.get(j).cardKey == id)
					return new CardLocation(i,j,id);
				}
			}
		return null;
	}
}
