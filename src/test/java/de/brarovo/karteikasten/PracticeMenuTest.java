/*
 * Drives the practice screen's options menu under Robolectric. Before each test a copy of the
 * sample deck is saved in a temporary folder and the practice activity is started on it. Each test
 * then works the dialogs that the menu items open and checks the screen, and finally the deck as
 * reloaded from disk once the activity is torn down. menu() and press() idle the main looper after
 * each click so dialog work is done before any assertion, while searchList() polls because the
 * search filter runs on its own thread.
 */
package de.brarovo.karteikasten;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import de.brarovo.karteikasten.activity.Abfrage;
import de.brarovo.karteikasten.core.Card;
import de.brarovo.karteikasten.core.KarteikastenFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PracticeMenuTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private File file;
	private ActivityController<Abfrage> practice;
	private Abfrage abfrage;

	@Before
	public void openDeck() {
		file = new File(storage.getRoot(), "deck.kat");
		// The deck must be on disk before the activity is built, because the intent's "filename"
		// extra only points at this path.
		Decks.sample().saveAs(file.getPath(), 4);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Abfrage.class).putExtra("filename", file.getPath());
		practice = Robolectric.buildActivity(Abfrage.class, intent).setup();
		abfrage = practice.get();
	}

	/**
	 * Pauses, stops and destroys the activity so the test reads what it leaves on disk, then loads
	 * an independent KarteikastenFile from that path. The controller is finished afterwards, so
	 * this can only be a test's last step.
	 */
	private KarteikastenFile leaveAndReload() throws Exception {
		practice.pause().stop().destroy();
		KarteikastenFile saved = new KarteikastenFile();
		saved.loadFromFile(file.getPath());
		return saved;
	}

	/**
	 * Resetting first makes getLatestDialog return the dialog this click opened, not one left over
	 * from an earlier step of the same test.
	 */
	private AlertDialog menu(int item) {
		ShadowAlertDialog.reset();
		shadowOf(abfrage).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the search list's filter, which runs on a thread of its own. */
	private ListView searchList(int count) throws InterruptedException {
		ListView list = abfrage.findViewById(android.R.id.list);
		// Polls at most 500 times with 10 ms sleeps, which is about five seconds. Each round idles
		// the main looper so the filter's result can reach the adapter, and the assertion below
		// fails if the expected count never arrives.
		for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void interrogationModeChoosesAStageOrTheRepeatBox() throws Exception {
		AlertDialog dialog = menu(R.id.interrogation_mode);
		dialog.findViewById(R.id.manual).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutManual).getVisibility());
		((Spinner) dialog.findViewById(R.id.stages)).setSelection(2);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Vogel", text(abfrage.getWindow().getDecorView(), R.id.wort));

		dialog = menu(R.id.interrogation_mode);
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.stages)).getSelectedItemPosition());
		dialog.findViewById(R.id.automatic).performClick();
		// The negative button discards the click on automatic, so the shown word must stay
		// unchanged.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Vogel", text(abfrage.getWindow().getDecorView(), R.id.wort));

		dialog = menu(R.id.interrogation_mode);
		dialog.findViewById(R.id.automatic).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.layoutManual).getVisibility());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		KarteikastenFile deck = ((KarteikastenApplication) abfrage.getApplication()).getDeck();
		assertEquals(6, deck.practice.currentBox);
		assertTrue(deck.practice.boxes[6].all.contains(deck.practice.currentCard.cardKey));

		KarteikastenFile saved = leaveAndReload();
		assertTrue(saved.settings.autoRepeat);
		assertEquals(6, saved.practice.currentBox);
	}

	@Test
	public void searchFindsACardAndTheEditorChangesIt() throws Exception {
		shadowOf(abfrage).clickMenuItem(R.id.search);
		shadowOf(Looper.getMainLooper()).idle();
		// While searching, the parent of the swipe body is hidden and the list shows all 8 cards.
		// The query "au" narrows it to 3 cards.
		assertEquals(View.GONE, ((View) abfrage.findViewById(R.id.swipeBody).getParent()).getVisibility());
		searchList(8);
		EditText query = (EditText) abfrage.getSupportActionBar().getCustomView();
		query.setText("au");
		searchList(3);
		query.setText("");
		// After the query is cleared, the list again shows 8 rows and the cursor behind it must
		// still be open.
		assertFalse(((CursorAdapter) searchList(8).getAdapter()).getCursor().isClosed());
		query.setText("au");
		ListView list = searchList(3);
		// Looks up the row with item id 11 among the filtered rows instead of relying on its
		// position, which depends on the filter's order.
		int haus = 0;
		while (list.getAdapter().getItemId(haus) != 11)
			haus++;

		ShadowAlertDialog.reset();
		shadowOf(list).performItemClick(haus);
		AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Deutsch", text(editor.getWindow().getDecorView(), R.id.host_label));
		assertEquals("Englisch", text(editor.getWindow().getDecorView(), R.id.ausland_label));
		assertEquals("Haus", text(editor.getWindow().getDecorView(), R.id.host));
		((EditText) editor.findViewById(R.id.ausland)).setText("house; home");
		press(editor, AlertDialog.BUTTON_POSITIVE);
		// Each round re-lays out the list so its child views are rebuilt from the refreshed cursor
		// before the row's second text is read again.
		for (int i = 0; i < 500 && !"house; home".equals(text(list.getChildAt(haus), android.R.id.text2)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			list.layout(0, 0, list.getWidth(), list.getHeight());
		}
		assertEquals("house; home", text(list.getChildAt(haus), android.R.id.text2));

		abfrage.getOnBackPressedDispatcher().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ((View) abfrage.findViewById(R.id.swipeBody).getParent()).getVisibility());
		// The edited answer "house; home" is stored as two separate foreign answers once the
		// search is left with Back.
		assertArrayEquals(new String[]{"house", "home"}, leaveAndReload().boxes.findCard(11).foreignAnswers);
	}

	@Test
	public void newWordGoesToBoxZeroAndCancelAddsNothing() throws Exception {
		press(menu(R.id.new_word), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog editor = menu(R.id.new_word);
		assertEquals("", text(editor.getWindow().getDecorView(), R.id.host));
		((EditText) editor.findViewById(R.id.host)).setText("Tisch");
		((EditText) editor.findViewById(R.id.ausland)).setText("table; desk");
		press(editor, AlertDialog.BUTTON_POSITIVE);

		KarteikastenFile saved = leaveAndReload();
		assertEquals(7, saved.boxes.getBox((byte) 0).cards.size());
		Card tisch = saved.boxes.getBox((byte) 0).cards.get(6);
		assertEquals(101, tisch.cardKey);
		assertEquals("00", tisch.categories);
		assertArrayEquals(new String[]{"Tisch"}, tisch.germanAnswers);
		assertArrayEquals(new String[]{"table", "desk"}, tisch.foreignAnswers);
	}
}
