/*
 * Holds one box's practice state as card keys: the full set in all, the due and deferred queues,
 * and the current and next keys, with -1 meaning none.
 */
package de.brarovo.karteikasten.core;

import java.util.ArrayList;

public class Box {
    public ArrayList<Long> due = new ArrayList<>();
    public ArrayList<Long> deferred = new ArrayList<>();
    public ArrayList<Long> all = new ArrayList<>();
    public long current = -1;
    public long next = -1;

    /**
     * Leaves all untouched, so LearningSession.loadBox can copy it back into due for box 6.
     */
    public final void reset() {
        due.clear();
        deferred.clear();
        current = -1;
        next = -1;
    }
}
