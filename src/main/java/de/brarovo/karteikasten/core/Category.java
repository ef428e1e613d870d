/*
 * Holds one category's name in a public, mutable field.
 */
package de.brarovo.karteikasten.core;

public class Category {
	public String name;

	public Category(String	initialName)
	{
		name = initialName;
	} // constructor
}
