/*
 * Plain JUnit tests of answer checking and box moves, each on a fresh sample deck. The practise
 * helper selects a box, advances to its first card and resets the trainer, so checkAnswer then
 * judges that card.
 */
package de.brarovo.karteikasten;

import static de.brarovo.karteikasten.core.Card.MatchResult.Gleich;
import static de.brarovo.karteikasten.core.Card.MatchResult.NichtGleich;
import static de.brarovo.karteikasten.core.Card.MatchResult.Tippfehler;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.brarovo.karteikasten.core.CardTrainer;
import de.brarovo.karteikasten.core.KarteikastenFile;

import org.junit.Test;

import java.util.Arrays;

public class CardTrainerTest {
	private final KarteikastenFile deck = Decks.sample();

	/** Practises the box and returns the trainer for its first card. */
	private CardTrainer practise(int box) {
		deck.practice.currentBox = (byte) box;
		deck.practice.advance();
		deck.practice.trainer.reset();
		return deck.practice.trainer;
	}

	@Test
	public void unlessOnlyTyposAreAttemptsAWrongAnswerIsTriedAgainUntilMaxAttemptsThenTheCardGoesBackToBoxZero() {
		// With every wrong answer counted as an attempt, "fish" against "bird" is retried twice as
		// a typo and fails on the third try.
		deck.settings.onlyTyposAsAttempts = false;
		CardTrainer trainer = practise(2);
		assertEquals(Tippfehler, trainer.checkAnswer("fish"));
		assertEquals(Tippfehler, trainer.checkAnswer("fish"));
		assertEquals(NichtGleich, trainer.checkAnswer("fish"));
		assertEquals(0, deck.boxes.getBox((byte) 2).cards.size());
		// The failed card is appended to box 0 after its six cards, at index 6, and its wrong
		// count goes from 1 to 2.
		assertEquals(21, deck.boxes.getBox((byte) 0).cards.get(6).cardKey);
		assertEquals(2, deck.boxes.findCard(21).learningStats.wrong);
	}

	@Test
	public void aTypoIsACloseAnswerInAnyCaseAndEachSolutionCountsOnce() {
		CardTrainer trainer = practise(2);
		// "BIRD" differs only in case and "brid" swaps two letters; both are expected as typos,
		// not as matches.
		assertEquals(Tippfehler, trainer.checkAnswer("BIRD"));
		assertEquals(Tippfehler, trainer.checkAnswer("brid"));

		deck.boxes.findCard(11).foreignAnswers = new String[]{"(the) house", "home"};
		trainer = practise(0);
		// "house" matches "(the) house", and "home" is still due, so the trainer is not exhausted.
		assertEquals(Gleich, trainer.checkAnswer("house"));
		assertFalse(trainer.isExhausted());
		// "the house" names the solution already given, so it does not count a second time.
		assertEquals(NichtGleich, trainer.checkAnswer("the house"));
	}

	@Test
	public void theRepeatBoxTakesNoNewCardsWhileDeferredOnesExceedItsBudget() {
		// A budget of one word against three deferred cards.
		deck.settings.autoRepeatMaxWords = 1;
		deck.practice.boxes[6].deferred.addAll(Arrays.asList(11L, 12L, 13L));
		deck.rebuildPractice(false, false);
		assertEquals(Arrays.asList(11L, 12L, 13L), deck.practice.boxes[6].all);
	}

	@Test
	public void aCardMovesUpToBoxFourOnlyUnlessTheSixthBoxIsEnabled() {
		assertEquals(Gleich, practise(4).checkAnswer("fish"));
		// Without the sixth box the correct answer leaves Fisch in box 4; once it is enabled,
		// Fisch moves to box 5.
		assertEquals(41, deck.boxes.getBox((byte) 4).cards.get(0).cardKey);
		deck.settings.sixthBoxEnabled = true;
		assertEquals(Gleich, practise(4).checkAnswer("fish"));
		assertArrayEquals(new long[]{41}, AbfrageTest.keys(deck, 5));
	}
}
