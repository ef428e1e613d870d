/*
 * Drives card selection for practice over seven Box objects, indexed 0 to 6 by currentBox. loadBox
 * fills the active box's keys from controller.boxes. advance chooses the next key and resolves it
 * into currentCard through controller.boxes.findCard, and it relies on loadBox for refills. Both
 * methods first set controller.modified to false. hasRepeat lets a deferred repeat key take
 * priority over due cards.
 */
package de.brarovo.karteikasten.core;

import java.util.Random;

public class LearningSession {

    public CardRecord filter;
    public Card currentCard;
    public CardTrainer trainer;
    public byte currentBox;
    public Box[] boxes;
    public int repeatIndex;
    public int sessionCount;
    public int wordsUntilJoke;

    private KarteikastenFile controller;

    /**
     * All seven boxes exist from the start; repeatIndex -1 is one of the conditions advance checks
     * before auto-repeating.
     */
    public LearningSession(KarteikastenFile controller) {
        boxes = new Box[7];
        currentBox = 0;
        repeatIndex = -1;
        sessionCount = -1;
        wordsUntilJoke = -1;
        for (byte i = 0; i <= 6; i++) {
            boxes[i] = new Box();
        }
        this.controller = controller;
        trainer = new CardTrainer(controller);
    }

    public final void loadBox() {
        controller.modified = false;
        boxes[currentBox].reset();
        // Box 6's all list is not rebuilt here, so whatever it holds is copied into due as it
        // stands.
        if (currentBox != 6) {
            boxes[currentBox].all.clear();

            DataHolder boxData = controller.boxes.getBox(currentBox);
            // An empty stored box leaves due empty, and advance then returns with currentCard
            // null.
            if (boxData.cards.isEmpty()) return;

            for (int i = 0; i < boxData.cards.size(); i++)
                boxes[currentBox].all.add(boxData.cards.get(i).cardKey);
        }

        boxes[currentBox].due.addAll(boxes[currentBox].all);
    }

    public final void advance() {
        controller.modified = false;
        currentCard = null;

        // A box without keys also drops stale due and deferred keys and its selection markers.
        if (boxes[currentBox].all.isEmpty()) boxes[currentBox].reset();
        // For box 6 of controller.practice, once nothing is deferred and due is either empty or
        // untouched (same size as all), practice is rebuilt if autoRepeat is on, no filter is set
        // and repeatIndex is -1.
        if (controller.practice.currentBox == 6) {
            if (boxes[currentBox].deferred.isEmpty() && (boxes[currentBox].due.isEmpty() || boxes[currentBox].due.size() == boxes[currentBox].all.size())) {
                if (controller.settings.autoRepeat && filter == null && repeatIndex == -1)
                    controller.rebuildPractice(true, false);
            }
        }

        // An empty due is refilled first from deferred, which is not cleared, and otherwise by
        // loadBox; current is reset so that a new key is chosen.
        if (boxes[currentBox].due.isEmpty()) {
            boxes[currentBox].current = -1;
            if (boxes[currentBox].deferred.size() > 0) {
                boxes[currentBox].due.addAll(boxes[currentBox].deferred);
            } else {
                loadBox();
                if (boxes[currentBox].due.isEmpty()) return;
            }
        }
        // With askWrongTwice set, a pending repeat key that is still deferred wins over everything
        // in due.
        if (hasRepeat() && boxes[currentBox].deferred.contains(boxes[currentBox].next)) {
            boxes[currentBox].current = boxes[currentBox].next;
            currentCard = controller.boxes.findCard(boxes[currentBox].current);
            return;
        }
        // A current key still in due is kept, so an unanswered card is asked again; otherwise a
        // random index from 0 to size-1, or the first due key, is taken.
        if (!boxes[currentBox].due.contains(boxes[currentBox].current)) {
            if (controller.settings.randomOrder)
                boxes[currentBox].current = boxes[currentBox].due.get(new Random().nextInt(boxes[currentBox].due.size()));
            else
                boxes[currentBox].current = boxes[currentBox].due.get(0);
        }
        currentCard = controller.boxes.findCard(boxes[currentBox].current);
    }

    public final boolean hasRepeat() {
        return controller.settings.askWrongTwice && boxes[currentBox].next > -1;
    }

    /**
     * True when the first due key is also deferred; false when due is empty.
     */
    public final boolean isCurrentDone() {

        if (boxes[currentBox].due.size() > 0)
            return boxes[currentBox].deferred.contains(boxes[currentBox].due.get(0));
        else
            return false;
    }
}
