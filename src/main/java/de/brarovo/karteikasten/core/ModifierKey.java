/*
 * Enumerates shortcut modifier combinations, and each constant registers its int code, 0 to 3, in
 * a map that getCodeMap creates lazily because constants are built before static initializers run.
 */
package de.brarovo.karteikasten.core;

import java.util.HashMap;

public enum ModifierKey {

    Keine(0), Strg(1), Alt(2), StrgAlt(3);

    ModifierKey(int code) {
        getCodeMap().put(code, this);
    }

    private static HashMap<Integer, ModifierKey> codeMap;

    private static HashMap<Integer, ModifierKey> getCodeMap() {
        if (codeMap == null) {
            synchronized (ModifierKey.class) {
                if (codeMap == null) {
                    codeMap = new HashMap<>();
                }
            }
        }
        return codeMap;
    }
}
