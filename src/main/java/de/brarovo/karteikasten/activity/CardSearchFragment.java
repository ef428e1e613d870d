package de.brarovo.karteikasten.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;

import de.brarovo.karteikasten.KarteikastenApplication;
import de.brarovo.karteikasten.R;
import de.brarovo.karteikasten.core.Card;
import de.brarovo.karteikasten.core.KarteikastenFile;

public class CardSearchFragment extends ListFragment {
	private OnCardSelectedListener listener;
	private String filter;
	MatrixCursor mc = null;

	public static CardSearchFragment newInstance() {
		return new CardSearchFragment();
	}

	private void initAdapter() {
		// The _id column holds cardKey, so the id in onListItemClick is the card key handed to the
		// listener.
		final String[] mOnlyColumns = {"_id","name", "value"};
		final String[] mFrom = {"name", "value"};
		final int[] mTo = {android.R.id.text1, android.R.id.text2};

		final KarteikastenFile deck
				= ((KarteikastenApplication)getActivity().getApplication()).getDeck();

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.viewlist_two_items, mc, mFrom, mTo, 0);
		adapter.setFilterQueryProvider(new FilterQueryProvider(){

			@Override
			public Cursor runQuery(CharSequence cs) {
				return filterCursor(mOnlyColumns,deck,cs);
			}

		});
		setListAdapter(adapter);

		// The adapter starts with a null cursor, and this fills it through the filter.
		refreshCursor();
	}

	private synchronized Cursor filterCursor(String[] mOnlyColumns,KarteikastenFile deck,CharSequence filter) {
		// An empty filter returns the cached full cursor, unless the adapter closed it when a
		// filtered result replaced it. Filtered results are built into a local cursor each time and
		// never replace the cache.
		if (filter == null || filter.length() == 0) {
			if (mc != null && !mc.isClosed()) {
				return mc;
			} else {
				/* build new cursor: */
				mc = new MatrixCursor(mOnlyColumns);
				// Ein cursor-objekt befüllen mit allen Karten aus allen 6 Boxen
				for (byte b = 0; b < 6; b++) {
					for (Card c : deck.boxes.getBox(b).cards) {
						mc.addRow(new Object[]{c.cardKey, c.joinGerman(), c.joinForeign()});
					}
				}
				return mc;
			}
		} else {
			/* build new cursor: */
			MatrixCursor mc = new MatrixCursor(mOnlyColumns);
			// Ein cursor-objekt befüllen mit den passenden Karten aus allen 6 Boxen
			for (byte b = 0; b < 6; b++) {
				for (Card c : deck.boxes.getBox(b).cards) {
					String germanJoin = c.joinGerman();
					String foreignJoin = c.joinForeign();
					// contains is case sensitive, so "Haus" does not match "haus".
					if (germanJoin.contains(filter) || foreignJoin.contains(filter)) {
						mc.addRow(new Object[]{c.cardKey, c.joinGerman(), c.joinForeign()});
					}
				}
			}
			return mc;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (OnCardSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initAdapter();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clicks after this point are ignored because of the null check in onListItemClick.
		listener = null;
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (null != listener) {
			listener.onCardSelected(id);
		}
	}

	public interface OnCardSelectedListener {
		void onCardSelected(long cardKey);
	}
	public void applyFilter(String query) {
		((SimpleCursorAdapter)getListAdapter()).getFilter().filter(query);
		// The query is stored so that refreshCursor can apply it again.
		filter = query;
	}

	public void refreshCursor() {
		// Dropping the cache and applying the current filter again makes changes to the deck
		// visible. The filter builds the cache on its own thread, so both hold the fragment's lock.
		synchronized (this) {
			mc = null;
		}
		((SimpleCursorAdapter)getListAdapter()).getFilter().filter(filter);
	}

}
