/*
 * Drives the practice screen end to end under Robolectric. A sample deck is saved into a temporary
 * folder that is mounted as storage, the launcher screen is started, and the deck's list entry is
 * clicked. The Abfrage that the click starts is then worked through the helpers question, answer
 * and swipe, which act on the same views a user touches. Pausing and destroying the activity
 * writes the deck back, and the file is loaded again to check the boxes and statistics. A second
 * test checks that an unreadable file is reported and left byte for byte as it was.
 */
package de.brarovo.karteikasten;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.brarovo.karteikasten.activity.Abfrage;
import de.brarovo.karteikasten.core.Card;
import de.brarovo.karteikasten.core.KarteikastenFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbfrageTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/** Opens the listed entry of that name from the start screen, as a user's click does. */
	static ActivityController<Abfrage> openFromStart(Activity start, String name) {
		ListView files = start.findViewById(R.id.files);
		// Each adapter item is read as a map and compared by its "name" entry. The first match is
		// clicked, so with a duplicate name the earlier entry opens.
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) files.getAdapter().getItem(i)).get("name"))) {
				files.performItemClick(null, i, i);
				// Under Robolectric the click only records the intent. The practice activity is
				// then built from that same intent and driven through setup, so onCreate loads the
				// deck from the intent's extras.
				Intent intent = shadowOf(start).getNextStartedActivity();
				assertEquals(Abfrage.class.getName(), intent.getComponent().getClassName());
				return Robolectric.buildActivity(Abfrage.class, intent).setup();
			}
		// Reached only when no listed entry has that name.
		throw new AssertionError(name + " is not listed");
	}

	static String question(Activity abfrage) {
		return ((TextView) abfrage.findViewById(R.id.wort)).getText().toString();
	}

	static void answer(Activity abfrage, String text) {
		EditText eingabe = abfrage.findViewById(R.id.eingabe);
		eingabe.setText(text);
		eingabe.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** Drags the practice sideways by dx pixels and lets go. */
	static void swipe(Activity abfrage, float dx) {
		// The events go to the swipe component, swipeBody's parent, so its onInterceptTouchEvent
		// sees them before the views inside swipeBody do.
		View component = (View) abfrage.findViewById(R.id.swipeBody).getParent();
		long t = SystemClock.uptimeMillis();
		float x = component.getWidth() / 2f, y = 10;
		component.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves, each a quarter of dx; with dx = 20 they reach 5, 10, 15 and 20 px. The
		// release counts only past a third of the component's width, so a 20 px drag springs back
		// and 0.6 of swipeBody's width answers the card.
		for (int i = 1; i <= 4; i++)
			component.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		component.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Runs whatever the gesture posted to the main looper before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deckOpenedFromStartIsPractisedAndSavedBack() throws Exception {
		File file = new File(storage.getRoot(), "deck.kat");
		Decks.sample().saveAs(file.getPath(), 4);
		Device.mountStorage(storage.getRoot());
		ActivityController<Abfrage> practice = openFromStart(Device.launch().get(), "deck.kat");
		Abfrage abfrage = practice.get();
		assertEquals("Haus", question(abfrage));

		answer(abfrage, "house");
		assertEquals("Baum", question(abfrage));
		// "tre" is close to "tree", so a typo toast is shown and the same card stays.
		answer(abfrage, "tre");
		assertEquals("Typo, try again", ShadowToast.getTextOfLatestToast());
		assertEquals("Baum", question(abfrage));
		answer(abfrage, "tree");
		assertEquals("Bär", question(abfrage));
		answer(abfrage, "bear");
		// Bär has two foreign answers, so it stays until "teddy" is also given.
		assertEquals("Bär", question(abfrage));
		answer(abfrage, "teddy");
		assertEquals("Katze", question(abfrage));
		answer(abfrage, "horse");
		assertEquals("cat", ShadowToast.getTextOfLatestToast());
		assertEquals("Hund", question(abfrage));
		// The hint shows the solution; Hund is still answered correctly but, as asserted below,
		// stays in box 0.
		abfrage.findViewById(R.id.clickArea).performClick();
		assertEquals("dog", ShadowToast.getTextOfLatestToast());
		answer(abfrage, "dog");
		assertEquals("Maus", question(abfrage));
		swipe(abfrage, 20);
		assertEquals("Maus", question(abfrage));
		swipe(abfrage, abfrage.findViewById(R.id.swipeBody).getWidth() * 0.6f);
		// the wrong and the hinted card come again
		assertEquals("Katze", question(abfrage));
		swipe(abfrage, -abfrage.findViewById(R.id.swipeBody).getWidth() * 0.6f);
		assertEquals("Hund", question(abfrage));
		// Pausing runs onPause, which saves the deck back to the same file path.
		practice.pause().stop().destroy();

		KarteikastenFile saved = new KarteikastenFile();
		saved.loadFromFile(file.getPath());
		// Katze (wrong by answer and by the left swipe) and the hinted Hund remain in box 0; the
		// other four moved to box 1.
		assertArrayEquals(new long[]{14, 15}, keys(saved, 0));
		assertArrayEquals(new long[]{11, 12, 13, 16}, keys(saved, 1));
		Card katze = saved.boxes.findCard(14);
		assertEquals(2, katze.learningStats.wrong);
		assertEquals(0, katze.learningStats.daysSinceLearned());
		assertEquals(1, saved.boxes.findCard(12).learningStats.withHelp);
		assertEquals(1, saved.boxes.findCard(16).learningStats.withKnown);
		assertEquals(1, saved.boxes.findCard(15).learningStats.correct);
		// With empty preferences beforehand, the recent list holds just this one path, with no
		// separator.
		assertEquals(file.getPath(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("used_files_string", null));
	}

	@Test
	public void unreadableDeckIsToldAndLeftAsItWas() throws Exception {
		File file = new File(storage.getRoot(), "broken.kat");
		// Plain text that is not a deck, so loading fails in onCreate.
		Files.write(file.toPath(), "not a deck".getBytes());
		Device.mountStorage(storage.getRoot());
		ActivityController<Abfrage> practice = openFromStart(Device.launch().get(), "broken.kat");
		assertEquals("This deck cannot be read", ShadowToast.getTextOfLatestToast());
		assertTrue(practice.get().isFinishing());
		// onPause returns early because the deck was never loaded, so the file is not overwritten.
		practice.pause().stop().destroy();
		assertEquals("not a deck", new String(Files.readAllBytes(file.toPath())));
	}

	/**
	 * The keys of a box's cards in list order; the assertions depend on that order.
	 */
	static long[] keys(KarteikastenFile deck, int box) {
		return deck.boxes.getBox((byte) box).cards.stream().mapToLong(c -> c.cardKey).toArray();
	}
}
