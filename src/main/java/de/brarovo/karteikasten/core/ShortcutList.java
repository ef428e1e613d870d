/*
 * Wraps a private list of Shortcut objects; clone copies every shortcut into a new list, so the
 * two lists share no Shortcut instances.
 */
package de.brarovo.karteikasten.core;

import java.util.ArrayList;

public class ShortcutList {

    @Override
    public final ShortcutList clone() {
        ShortcutList sl = new ShortcutList();
        for (Shortcut s : shortcuts) sl.shortcuts.add(s.clone());
        return sl;
    }

    private ArrayList<Shortcut> shortcuts = new ArrayList<>();

}
