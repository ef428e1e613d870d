/*
 * Checks the start screen's deck list and its two pickers against decks laid out in a temporary
 * folder. The "storage" folder is mounted as device storage where a test needs it, and "documents"
 * is served as documents and trees through FolderDocumentsProvider. Tests seed the preference keys
 * "used_files_string", "used_file_uris" and "tree_uri" before launching, then inspect the listed
 * items, the started intents and the persisted URI permissions. listed() reduces each item's
 * "file" entry to either a File or the Uri of its DocumentFile, so both kinds compare with plain
 * equals.
 */
package de.brarovo.karteikasten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;

import de.brarovo.karteikasten.activity.Abfrage;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File storage, documents;
	private SharedPreferences preferences;

	@Before
	public void makeDecks() throws Exception {
		storage = folder.newFolder("storage");
		documents = folder.newFolder("documents");
		// Puts decks at three depths under storage and three under documents, plus a non-deck
		// file. The provider is registered so content URIs built from these paths resolve.
		for (String path : new String[]{"storage/a.kat", "storage/sub/b.kat", "storage/sub/deeper/c.kat",
				"documents/d.kat", "documents/e.kat", "documents/sub/f.kat"})
			Decks.sample().saveAs(new File(folder.getRoot(), path).getPath(), 4);
		new File(storage, "notes.txt").createNewFile();
		FolderDocumentsProvider.register();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static List<Object> listed(Activity start) {
		ListView files = start.findViewById(R.id.files);
		List<Object> listed = new ArrayList<>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			Object file = ((Map<?, ?>) files.getAdapter().getItem(i)).get("file");
			// List items hold either a File or a DocumentFile under "file". Only the latter is
			// replaced by its Uri.
			listed.add(file instanceof File ? file : ((DocumentFile) file).getUri());
		}
		return listed;
	}

	@Test
	public void recentDecksAreListedWhileTheyExist() throws Exception {
		Uri d = FolderDocumentsProvider.document(new File(documents, "d.kat"));
		File a = new File(storage, "a.kat"), gone = new File(storage, "gone.kat");
		preferences.edit().putString("used_files_string", gone + "\0" + a)
				.putString("used_file_uris", d.toString()).commit();
		Activity start = Device.launch().get();
		assertEquals(List.of(a, d), listed(start));

		ListView files = start.findViewById(R.id.files);
		files.performItemClick(null, 0, 0);
		assertEquals(a.getPath(), shadowOf(start).getNextStartedActivity().getStringExtra("filename"));
		files.performItemClick(null, 1, 1);
		assertEquals(d, shadowOf(start).getNextStartedActivity().getData());
	}

	@Test
	public void storageScanListsTopAndFirstFolderLevelOnce() throws Exception {
		File a = new File(storage, "a.kat");
		preferences.edit().putString("used_files_string", a.getPath()).commit();
		Device.mountStorage(storage);
		Activity start = Device.launch().get();
		assertEquals(List.of(a, new File(storage, "sub/b.kat")), listed(start));
		assertEquals(View.GONE, start.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void emptyStorageTellsWhereDecksGo() throws Exception {
		Device.mountStorage(folder.newFolder("empty"));
		Device.launch();
		assertEquals("Put your .kat files directly on your SD card to open them", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openFileOpensThePickedDocumentAndSavesItBack() throws Exception {
		Activity start = Device.launch().get();
		start.findViewById(R.id.button_open_file).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		shadowOf(start).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		// Discards the one intent already queued, so the null check below covers only what the
		// cancelled result started.
		shadowOf(start).getNextStartedActivity();
		assertNull(shadowOf(start).getNextStartedActivity());

		File d = new File(documents, "d.kat");
		Uri uri = FolderDocumentsProvider.document(d);
		shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// A successful pick persists a permission on the Uri and then starts practice with that
		// Uri as data.
		assertEquals(uri, start.getContentResolver().getPersistedUriPermissions().get(0).getUri());
		Intent open = shadowOf(start).getNextStartedActivity();
		assertEquals(uri, open.getData());

		ActivityController<Abfrage> practice = Robolectric.buildActivity(Abfrage.class, open).setup();
		// Answering "house" on the "Haus" card and leaving writes through the provider to d.kat,
		// where card 11 is now first in box 1. The recent Uri list then holds exactly this Uri.
		assertEquals("Haus", AbfrageTest.question(practice.get()));
		AbfrageTest.answer(practice.get(), "house");
		practice.pause().stop().destroy();
		KarteikastenFile saved = new KarteikastenFile();
		saved.loadFromFile(d.getPath());
		assertEquals(11, saved.boxes.getBox((byte) 1).cards.get(0).cardKey);
		assertEquals(uri.toString(), preferences.getString("used_file_uris", null));
	}

	@Test
	public void openFolderListsTheKatDocumentsOfTheChosenTree() throws Exception {
		Uri old = FolderDocumentsProvider.tree(storage), tree = FolderDocumentsProvider.tree(documents);
		grant(old);
		Uri d = DocumentsContract.buildDocumentUriUsingTree(tree, new File(documents, "d.kat").getAbsolutePath());
		preferences.edit().putString("tree_uri", old.toString()).putString("used_file_uris", d.toString()).commit();
		Activity start = Device.launch().get();

		start.findViewById(R.id.button_open_dir).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		assertEquals(old, picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
		shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
		Device.settle(start);

		assertEquals(tree.toString(), preferences.getString("tree_uri", null));
		assertEquals(List.of(tree), uris(start));
		Uri e = DocumentsContract.buildDocumentUriUsingTree(tree, new File(documents, "e.kat").getAbsolutePath());
		assertEquals(List.of(d, e), listed(start));
	}

	/**
	 * Takes a persistable read grant on the tree, so it counts as already held when the start
	 * screen launches.
	 */
	private static void grant(Uri tree) {
		RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	private static List<Uri> uris(Activity start) {
		List<Uri> uris = new ArrayList<>();
		for (UriPermission permission : start.getContentResolver().getPersistedUriPermissions())
			uris.add(permission.getUri());
		return uris;
	}
}
