/*
 * Shows the labels from the label provider in a list with add, delete, confirm and cancel buttons,
 * each handled by a listener that is given this fragment. Arguments are read in onCreate and
 * onCreateView. onActivityCreated sets up the adapter and starts the loader, whose cursor is
 * swapped into the adapter on every load. After the first load only, LabelCheckRestorer is posted
 * to check the preset labels, and whether the host is the sliding menu activity decides which
 * buttons show.
 */
package com.lorlefen.andrd.bizcard.list;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.LabelContract;

/**
 * Lists the labels, to manage them in the main screen or to pick them in ActivityLabelSelector.
 * Arguments: "multiSelect" (default true), "showDelete" (default false) and "labels", the
 * comma-joined labels to check at first. In single-select mode a tap returns the label under
 * "selectedLabel" with result 401.
 */
public class LabelListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = LabelListFragment.class.getSimpleName();

	/** Package-visible for LabelDeleteListener */
	ContentResolver contentResolver = null;
	private boolean multiSelect = true;
	private LabelSelectAdapter labelAdapter;
	/** The "labels" argument is applied to the first load only. */
	private boolean firstLoad = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		contentResolver = activity.getContentResolver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here, before onActivityCreated, which needs it to choose the adapter's mode and the
		// list's choice mode.
		multiSelect = getArguments().getBoolean("multiSelect", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// In the sliding menu's host the cancel button toggles the menu, and confirm, which
		// finishes its activity, is hidden.
		boolean inSlidingMenu = getActivity() instanceof com.slidingmenu.lib.app.SlidingFragmentActivity;
		getActivity().getActionBar().setTitle("Labels");
		getActivity().getActionBar().setSubtitle(null);

		View view = inflater.inflate(R.layout.label_list_fragment, container, false);
		view.findViewById(R.id.labelAdd).setOnClickListener(new AddLabelListener(this));
		View delete = view.findViewById(R.id.labelDelete);
		delete.setOnClickListener(new LabelDeleteListener(this));
		// The delete button only shows when the caller asks for it with showDelete.
		delete.setVisibility(getArguments().getBoolean("showDelete", false) ? View.VISIBLE : View.GONE);
		View confirm = view.findViewById(R.id.labelConfirm);
		confirm.setOnClickListener(new LabelConfirmListener(this));
		confirm.setVisibility(inSlidingMenu ? View.GONE : View.VISIBLE);
		Button cancel = (Button) view.findViewById(R.id.labelCancel);
		cancel.setOnClickListener(new MenuOrCancelListener(this, inSlidingMenu));
		if (inSlidingMenu) cancel.setText("Menu");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		labelAdapter = new LabelSelectAdapter(getActivity(), multiSelect, null);
		setListAdapter(labelAdapter);
		// In single-select mode the list keeps no checks, and a tap is handled in onListItemClick
		// instead.
		getListView().setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		getLoaderManager().initLoader(R.id.labelListLoader, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// In multi-select mode a tap only toggles the list's check, and nothing is returned here.
		if (!multiSelect) {
			// A CursorAdapter's item is its cursor moved to that row, so the label is read from
			// the content column.
			Cursor cursor = (Cursor) getListAdapter().getItem(position);
			Intent intent = new Intent();
			intent.putExtra("selectedLabel", cursor.getString(cursor.getColumnIndexOrThrow("content")));
			getActivity().setResult(401, intent);
			getActivity().finish();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The provider orders labels by creation time and reloads the cursor when one is added.
		return new CursorLoader(getActivity(), LabelContract.labelsUri,
				new String[] { "_id", "content" }, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		labelAdapter.swapCursor(cursor);
		// The flag keeps later reloads, such as the one after a label is added, from resetting the
		// user's checks.
		if (firstLoad) {
			firstLoad = false;
			// Posted rather than run now, so that it runs after the list view has taken in the
			// swapped cursor.
			getListView().post(new LabelCheckRestorer(this));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so that the adapter keeps no reference to a cursor the loader is about
		// to close.
		labelAdapter.swapCursor(null);
	}
}
