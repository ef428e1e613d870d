/*
 * An ArrayList of Card objects that adds no members of its own.
 */
package de.brarovo.karteikasten.core;

import java.util.ArrayList;

public class CardList extends ArrayList<Card> {

}
