/*
 * Shows a dialog where the user chooses between automatic repetition and practising one chosen
 * stage, and writes that choice back to the deck held by the application. onCreateDialog inflates
 * the binding, fills the stage spinner and restores the saved mode and stage. The OK handler
 * updates the deck settings and practice state, then asks the hosting Abfrage activity to refresh;
 * Cancel only closes the dialog.
 */
package de.brarovo.karteikasten.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import de.brarovo.karteikasten.KarteikastenApplication;
import de.brarovo.karteikasten.R;
import de.brarovo.karteikasten.activity.Abfrage;
import de.brarovo.karteikasten.binding.InterrogationModeBinding;
import de.brarovo.karteikasten.core.KarteikastenFile;

public class InterrogationModeDialogFragment extends DialogFragment {

	/**
	 * Set in onCreateDialog and cleared in onDestroyView; the radio listeners and button handlers
	 * all read it.
	 */
	private InterrogationModeBinding binding;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		binding = InterrogationModeBinding.inflate(inflater, null, false);

		final KarteikastenFile deck = ((KarteikastenApplication) requireActivity().getApplication()).getDeck();

		// create stages spinner
		final int stageCount = (deck.settings.sixthBoxEnabled ? 6 : 5);
		// Labels are 1-based while spinner positions are 0-based: with sixthBoxEnabled there are
		// six entries "1" to "6", otherwise five, and position p shows label p+1.
		final String[] stages = new String[stageCount];

		for (int i = 0; i < stageCount; i++) {
			stages[i] = String.valueOf(i + 1);
		}

		final ArrayAdapter<String> modesAdapter = new ArrayAdapter<>(requireActivity(), R.layout.simple_dropdown_item_1line, stages);
		binding.stages.setAdapter(modesAdapter);

		final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, b) ->
				onModeChanged(compoundButton, b);

		// The listeners are attached before the radio buttons are checked, so the setChecked calls
		// below already fire onModeChanged and set layoutManual's visibility to match the saved
		// mode.
		binding.automatic.setOnCheckedChangeListener(onCheckedChangeListener);
		binding.manual.setOnCheckedChangeListener(onCheckedChangeListener);

		binding.automatic.setChecked(deck.settings.autoRepeat);
		binding.manual.setChecked(!deck.settings.autoRepeat);

		// Automatic mode stores currentBox 6, which has no spinner position, so only values below
		// 6 are restored as a selection. The selection is posted to the spinner and runs later on
		// the UI thread.
		if (deck.practice.currentBox < 6) {
			binding.stages.post(() -> applyStageSelection(deck));
		}

		return new AlertDialog.Builder(requireActivity())
				.setTitle(R.string.interrogation_mode)
				.setPositiveButton(android.R.string.ok, (dialogInterface, i) ->
                    onPositiveClick(dialogInterface, i))
				.setNegativeButton(android.R.string.cancel, (dialogInterface, i) ->
                    onNegativeClick(dialogInterface, i))
				.setView(binding.getRoot())
				.create();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		binding = null;
	}

	/**
	 * method is called when automatic/manual radio button is pressed
	 */
	private void onModeChanged(final CompoundButton compoundButton, final boolean b) {
		// Unchecking also fires the listener, with b false; only the button that became checked
		// changes visibility, so each switch is handled once.
		if (compoundButton == binding.automatic && b) {
			binding.layoutManual.setVisibility(View.GONE);
		} else if (compoundButton == binding.manual && b) {
			binding.layoutManual.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * apply the stored stage as selection of spinner stages
	 */
	private void applyStageSelection(final KarteikastenFile deck) {
		// currentBox is used directly as the position, so box 0 selects the entry labelled "1".
		binding.stages.setSelection(deck.practice.currentBox);
	}

	/**
	 * method is called when ok button is clicked
	 */
	private void onPositiveClick(final DialogInterface dialogInterface, final int i) {
		// save setting
		final KarteikastenFile deck = ((KarteikastenApplication) requireActivity().getApplication()).getDeck();
		// Automatic mode turns word statistics on and sets currentBox to 6 before rebuilding the
		// practice; promoteKnownInRepeatBox is set only after rebuildPractice returns.
		if (binding.automatic.isChecked()) {
			deck.settings.autoRepeat = true;
			deck.settings.wordStatisticsEnabled = true;
			deck.practice.currentBox = 6;
			deck.rebuildPractice(false, false);
			deck.settings.promoteKnownInRepeatBox = true;
		} else {
			deck.settings.autoRepeat = false;
			// The spinner position is stored as the box number, the inverse of
			// applyStageSelection, so choosing "3" stores 2, which loadBox then loads.
			deck.practice.currentBox = (byte) binding.stages.getSelectedItemPosition();
			deck.practice.loadBox();
		}

		((Abfrage) requireActivity()).updateInterrogation();

		dismiss();
	}

	/**
	 * method is called when cancel button is clicked
	 */
	private void onNegativeClick(final DialogInterface dialogInterface, final int i) {
		dismiss();
	}

	public static InterrogationModeDialogFragment newInstance() {

		return new InterrogationModeDialogFragment();
	}
}
