/*
 * Lists Category entries built from names; clone adds a fresh Category for each entry's name, so
 * the copy holds new Category objects.
 */
package de.brarovo.karteikasten.core;

import java.util.ArrayList;

public class WordList extends ArrayList<Category> {

    /**
     * Returns false only once the list already holds Integer.MAX_VALUE entries.
     */
    public final boolean addEntry(String name) {
        if (size() < Integer.MAX_VALUE) {
            super.add(new Category(name));
            return true;
        }
        return false;
    }

    @Override
    public final WordList clone() {
        WordList wl = new WordList();
        for (int i = 0; i < size(); i++) wl.addEntry(get(i).name);
        return wl;
    }
}
