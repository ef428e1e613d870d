/*
 * Stores a keyboard shortcut as a key, an alternative key and a ModifierKey; clone returns a new
 * Shortcut with the same three values.
 */
package de.brarovo.karteikasten.core;

public class Shortcut {
    private char key, altKey;

    public Shortcut(char key, char altKey, ModifierKey modifier) {
        setKey(key);
        setAltKey(altKey);
        setModifier(modifier);
    }
    /**
     * Field initializers run before the constructor body, so this default is replaced by the
     * modifier passed in, even when that is null.
     */
    private ModifierKey modifier = ModifierKey.values()[0];


    @Override
    public final Shortcut clone() {
        return new Shortcut(getKey(), getAltKey(), getModifier());
    }


    public final ModifierKey getModifier() {
        return modifier;
    }

    public final char getAltKey() {
        return altKey;
    }

    public final char getKey() {
        return key;
    }

    public final void setModifier(ModifierKey modifier) {
        this.modifier = modifier;
    }

    public final void setAltKey(char altKey) {
        this.altKey = altKey;
    }

    public final void setKey(char key) {
        this.key = key;
    }

}
