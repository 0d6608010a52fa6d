/*
 * Dialog that lists index rows (or market rows when the market name is empty) with checkboxes. On
 * Save, it writes each row's checked state through updateIndexRec and then calls the host's
 * onIndexRemove with the market name. The host activity must implement OnCompleteListener. The
 * cursor is opened in onCreateDialog via displayListView and closed in onDestroyView.
 */
package com.privenix.stocktrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.privenix.stocktrack.adapter.IndexEditListAdapter;

public class ChooseIndexFragment extends DialogFragment {
	
    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface OnCompleteListener {
        /** Called when the edited index selection is saved */
        public void onIndexRemove(String indexName);
    }
	
    StockTrackDB.DatabaseHelper mOpenHelper = null;
	private OnCompleteListener mListener;
	Cursor mcursor;
	IndexEditListAdapter m_dataAdapter;
	String mkt_name;
	
    /**
     * The market is passed through the arguments under "mkt"; an empty string switches the list to
     * market records.
     */
    public static ChooseIndexFragment newInstance(String market) {
    	ChooseIndexFragment f = new ChooseIndexFragment();
        Bundle args = new Bundle();
        args.putString("mkt", market);
        f.setArguments(args);
        return f;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement the interface fails at attach time with a descriptive
			// ClassCastException.
			mListener = (OnCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCompleteListener");
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mkt_name = getArguments().getString("mkt");
        mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getActivity().getBaseContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.choose_stock, null);
		builder.setView(view);
		displayListView(view);
		builder.setMessage("Edit Index to Watch")
				.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								long rowid;
								// Cursor position i and adapter item i must match, because each
								// "_id" is paired with the checked flag at the same index. The
								// host is notified only when a cursor exists.
								if (mcursor != null) {
									int cnt = mcursor.getCount();
									for (int i = 0; i < cnt; i++) {
										mcursor.moveToPosition(i);
										rowid = mcursor.getLong(mcursor
												.getColumnIndex("_id"));
							     		mOpenHelper.updateIndexRec(rowid, m_dataAdapter.IsItemChecked(i));
									}
									mListener.onIndexRemove(mkt_name);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}

						});
		return builder.create();
	}

	@Override
	public void onDestroyView() {
        if (mcursor != null) {
            mcursor.close();
            mcursor = null;
        }
		super.onDestroyView();
	}

	private void displayListView(View view) {
		ListView listView = (ListView) view.findViewById(R.id.stock_list);
		// An empty mkt_name lists markets; otherwise it lists the watched indexes of that market.
		mcursor = mkt_name.isEmpty() ? mOpenHelper.getMarketRec() : mOpenHelper.getIndexWatchRec(mkt_name);
		String[] columns = new String[] { "indexname" };
		// the XML defined views which the data will be bound to
		int[] to = new int[] { R.id.list_checkbox, };
		m_dataAdapter = new IndexEditListAdapter(getActivity(),
				R.layout.stock_list_item, mcursor, columns, to);
		listView.setAdapter(m_dataAdapter);
	}
}
