package de.brarovo.karteikasten.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.brarovo.karteikasten.KarteikastenApplication;
import de.brarovo.karteikasten.R;
import de.brarovo.karteikasten.binding.AbfrageBinding;
import de.brarovo.karteikasten.binding.EditWordBinding;
import de.brarovo.karteikasten.core.Box;
import de.brarovo.karteikasten.core.Card;
import de.brarovo.karteikasten.core.CardTrainer;
import de.brarovo.karteikasten.core.KarteikastenFile;
import de.brarovo.karteikasten.core.LearningSession;
import de.brarovo.karteikasten.core.Settings;
import de.brarovo.karteikasten.core.TextUtils;
import de.brarovo.karteikasten.dialog.InterrogationModeDialogFragment;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Practice screen - quizzes the cards of the deck opened from Start, by a file path in the
 * "filename" extra or by a document URI as the intent's data, and writes the deck back on leaving.
 */
public class Abfrage extends AppCompatActivity implements CardSearchFragment.OnCardSelectedListener {
	private AbfrageBinding binding;
	private KarteikastenFile deck;
	private String filename;
	private Uri uri;
	// Only a deck that was read is written back, so an unreadable file is never overwritten.
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = AbfrageBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		deck = ((KarteikastenApplication) getApplication()).getDeck();
		filename = getIntent().getStringExtra("filename");
		uri = getIntent().getData();
		try {
			if (filename != null) {
				deck.loadFromFile(filename);
				rememberRecent("used_files_string", filename);
			} else {
				try (InputStream iStream = getContentResolver().openInputStream(uri)) {
					deck.loadFromStream(iStream);
				}
				rememberRecent("used_file_uris", uri.toString());
			}
			loaded = true;
		} catch (Exception e) {
			Log.w(Abfrage.class.getSimpleName(), e);
			Toast.makeText(this, R.string.unreadable, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Answer on the keyboard's done/enter action
		binding.eingabe.setOnEditorActionListener((v, actionId, event) -> {
			onAnswer();
			return true;
		});
		binding.clickArea.setOnClickListener(v -> onHint());
		binding.swipeComponent.setOnSwipeListener(known -> onSwipe(known));
		// The search list covers the practice while it is on the back stack
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			boolean searching = getSupportFragmentManager().getBackStackEntryCount() > 0;
			binding.getRoot().setVisibility(searching ? View.GONE : View.VISIBLE);
			getSupportActionBar().setDisplayShowCustomEnabled(searching);
		});

		updateInterrogation();
	}

	/**
	 * Puts the entry first in the NUL-separated list that Start reads, without repeats.
	 */
	private void rememberRecent(String key, String entry) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String separator = String.valueOf((char) 0);
		StringBuilder entries = new StringBuilder(entry);
		for (String old : sp.getString(key, "").split(separator))
			if (old.length() > 0 && !old.equals(entry))
				entries.append(separator).append(old);
		sp.edit().putString(key, entries.toString()).apply();
	}

	/**
	 * Shows the next card of the current box
	 */
	public void updateInterrogation() {
		LearningSession practice = deck.practice;
		practice.advance();
		practice.trainer.reset();
		binding.eingabe.setText("");

		Box box = practice.boxes[practice.currentBox];
		binding.progressBar.setMax(box.all.size());
		binding.progressBar.setProgress(box.all.size() - box.due.size());

		if (practice.currentCard == null)
			binding.wort.setText(R.string.no_card_due);
		// The question is the side that CardTrainer.getSolutions does not expect as answer
		else if (deck.settings.direction == Settings.Direction.AuslandDeutsch)
			binding.wort.setText(practice.currentCard.joinForeign());
		else
			binding.wort.setText(practice.currentCard.joinGerman());
	}

	private String solutions() {
		Card card = deck.practice.currentCard;
		return deck.settings.direction == Settings.Direction.AuslandDeutsch ? card.joinGerman() : card.joinForeign();
	}

	private void onAnswer() {
		if (deck.practice.currentCard == null)
			return;
		CardTrainer trainer = deck.practice.trainer;
		switch (trainer.checkAnswer(binding.eingabe.getText().toString())) {
			case Gleich:
				// Cards with several answers stay until each one was given
				if (trainer.isExhausted())
					updateInterrogation();
				else
					binding.eingabe.setText("");
				break;
			case Tippfehler:
				Toast.makeText(this, R.string.typo, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, solutions(), Toast.LENGTH_LONG).show();
				updateInterrogation();
		}
	}

	/**
	 * A tap on clickArea shows the solution; the card is then not promoted
	 */
	private void onHint() {
		if (deck.practice.currentCard == null)
			return;
		deck.practice.trainer.hinted = true;
		Toast.makeText(this, solutions(), Toast.LENGTH_LONG).show();
	}

	private void onSwipe(boolean known) {
		if (deck.practice.currentCard == null)
			return;
		CardTrainer trainer = deck.practice.trainer;
		if (known) {
			trainer.perfect = true;
			trainer.recordResult();
		} else {
			trainer.errors++;
			trainer.moveToFirstBox();
		}
		updateInterrogation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.abfrage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.interrogation_mode)
			InterrogationModeDialogFragment.newInstance().show(getSupportFragmentManager(), "interrogation_mode");
		else if (item.getItemId() == R.id.search)
			showSearch();
		else if (item.getItemId() == R.id.new_word)
			editWord(null);
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Shows the card search over the practice, with its search field in the action bar
	 */
	private void showSearch() {
		final CardSearchFragment search = CardSearchFragment.newInstance();
		EditText query = new EditText(this);
		query.setSingleLine();
		query.setHint(R.string.search);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search.applyFilter(s.toString());
			}
		});
		getSupportActionBar().setCustomView(query);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, search, "search")
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void onCardSelected(long cardKey) {
		editWord(deck.boxes.findCard(cardKey));
	}

	/**
	 * Word editor for a card, or for a new word when card is null
	 */
	private void editWord(final Card card) {
		final EditWordBinding edit = EditWordBinding.inflate(getLayoutInflater());
		edit.hostLabel.setText(String.valueOf(deck.settings.hostLanguage));
		edit.auslandLabel.setText(String.valueOf(deck.settings.foreignLanguage));
		if (card != null) {
			edit.host.setText(card.joinGerman());
			edit.ausland.setText(card.joinForeign());
		}
		new AlertDialog.Builder(this)
				.setTitle(card == null ? R.string.new_word : R.string.edit_word)
				.setView(edit.getRoot())
				.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> saveWord(card, edit))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void saveWord(Card card, EditWordBinding edit) {
		if (card == null) {
			// A new word goes to box 0, in no category
			card = new Card();
			card.cardKey = deck.boxes.nextId();
			card.categories = TextUtils.repeatChar('0', deck.settings.categories.size());
			deck.boxes.getBox((byte) 0).cards.add(card);
		}
		card.germanAnswers = edit.host.getText().toString().split("; ");
		card.foreignAnswers = edit.ausland.getText().toString().split("; ");

		CardSearchFragment search = (CardSearchFragment) getSupportFragmentManager().findFragmentByTag("search");
		if (search != null)
			search.refreshCursor();
	}

	/**
	 * Writes the deck back where it came from
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!loaded)
			return;
		if (filename != null) {
			deck.saveAs(filename, 4);
			return;
		}
		try (OutputStream oStream = getContentResolver().openOutputStream(uri, "wt")) {
			deck.saveToStream(oStream, 4);
		} catch (Exception e) {
			Log.w(Abfrage.class.getSimpleName(), e);
		}
	}
}
