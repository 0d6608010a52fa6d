/*
 * Shows world market index quotes in a list and records each fetched index in the local
 * index-watch table the first time the "world" market has no rows there. onCreateView binds the
 * adapter to show_index_values, loads the watched names into worldindexlist from the database and
 * then starts a fetch. The refresh menu item starts another fetch. IndexQuote fetches the quotes
 * and a separator set off the UI thread, writes the watch rows if needed, and on the UI thread
 * hands the separators and quotes to the adapter. Only one task is kept at a time: each refresh
 * and onDestroyView cancel the previous one.
 */
package com.privenix.stocktrack.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.yahoo.YahooStockClient;
import com.privenix.stocktrack.R;
import com.privenix.stocktrack.StockTrackDB;
import com.privenix.stocktrack.adapter.WorldIndexListAdapter;
import com.privenix.utils.net.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;

public class WorldIndexFragment extends Fragment {

	Context m_context;
	ListView lvView;
	StockTrackDB.DatabaseHelper dbHelper;
	WorldIndexListAdapter indexlist_adap = null;
	List<StockName> show_index_values;
	String market_name = "world";
	ArrayList<String> worldindexlist;
	View mrootView;
	IndexQuote index_task;
	Menu optionsMenu;
	boolean progress_flag = false;
	
	/**
	 * cancel(true) interrupts a running fetch, and AsyncTask then skips onPostExecute for it, so a
	 * cancelled task never touches the adapter.
	 */
	private void cleanup_task()
	{
		if (index_task != null)
		{
			index_task.cancel(true);
			index_task = null;
		}
	}
	
	class IndexQuote extends AsyncTask<Void, Void, Void> {
		/**
		 * Raw set handed to getIndexDetails and afterwards to the adapter's addSeperator.
		 */
		TreeSet sep_set;
		@Override
		protected Void doInBackground(Void... args) {
			sep_set = new TreeSet();
			String currency = "";
			YahooStockClient ysc = new YahooStockClient(currency);
			// Replaces the show_index_values field from the background thread. A null result means
			// the fetch failed: nothing is written to the database, and onPostExecute leaves the
			// adapter alone.
			show_index_values = ysc.getIndexDetails("WORLD", sep_set, currency);
			if (show_index_values == null)
				return null;
			Cursor cursor = dbHelper.getIndexWatchRec(market_name);
			if (cursor != null) {
				// Populate the watch table with every index on first load
				if (cursor.getCount() == 0) {
					ContentValues values = new ContentValues();
					for (StockName sname: show_index_values) {
						// One ContentValues object is reused, so it is cleared to keep each row
						// from carrying over keys from the previous one.
						values.clear();
						values.put("indexname", sname.code);
						// A view value of 1 is what updateIndexList later filters on, so every
						// index inserted here counts as shown.
						values.put("view", Integer.toString(1));
						values.put("market", market_name);
						dbHelper.addIndextoWatch(values);
						worldindexlist.add(sname.code);
					}
				}
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Proceeds only once onCreateView has stored the root view.
			if (mrootView != null ) {
				if (show_index_values != null) {	
					indexlist_adap.addSeperator(sep_set);
					indexlist_adap.addListItem(show_index_values);
					indexlist_adap.notifyDataSetChanged();
				}
				// Runs whether or not the fetch succeeded, so the refresh state always ends when
				// the task finishes.
				progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
			}
		}
	}
	public static WorldIndexFragment newInstance() {
		return new WorldIndexFragment();
	}

	public WorldIndexFragment() {
		show_index_values = new ArrayList<StockName>();
		worldindexlist = new ArrayList<String>();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		optionsMenu = menu;
		inflater.inflate(R.menu.main, menu);
		// Edit is hidden because onOptionsItemSelected handles only refresh here.
		menu.findItem(R.id.action_edit).setVisible(false);
		// Passes the stored progress_flag back in, so a menu rebuilt during a fetch keeps the
		// state recorded before it.
		progress_flag = UI.setRefreshActionButtonState(menu, progress_flag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.frag_world_index_watch, container, false);
		// The base context serves the database helper, the connection check and the toasts.
		m_context = getActivity().getBaseContext();
        dbHelper = StockTrackDB.DatabaseHelper.getHelper(m_context);
		lvView = (ListView) rootView.findViewById(R.id.lv_index);
		// The adapter starts with an empty separator set; separators arrive later through
		// addSeperator in onPostExecute.
		TreeSet sep_set = new TreeSet();
		indexlist_adap = new WorldIndexListAdapter(getActivity(),
					R.id.lv_index, show_index_values, sep_set);
		lvView.setAdapter(indexlist_adap);
		lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Toast.makeText(m_context, "Details are not supported",
							Toast.LENGTH_SHORT).show();
				}
			});
		mrootView = rootView;
		// Reads the stored watch rows before the fetch starts; the task's first-load check reads
		// the same table.
		updateIndexList();
		refreshWorldIndexWatch();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		
		cleanup_task();
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if ( id == R.id.action_refresh) {
			refreshWorldIndexWatch();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void refreshWorldIndexWatch() {
		
		// When offline, shows a toast and returns without changing the refresh state or the
		// running task.
		if (!new ConnectionDetector(m_context).isConnectingToInternet()) {
			Toast.makeText(m_context, "Please connect to internet", Toast.LENGTH_SHORT).show();
			return;
		}
		progress_flag = UI.setRefreshActionButtonState(optionsMenu, true);
		try {
			// Cancelling first ensures only the newest IndexQuote is referenced.
			cleanup_task();
			index_task = new IndexQuote();
			index_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (RejectedExecutionException e)
		{
			// If the executor rejects the task, the refresh state is switched back off.
			progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
		}
	}
	
	public void updateIndexList() {

		// Cleared first so repeated calls do not duplicate names.
		worldindexlist.clear();
		Cursor cursor = dbHelper.getIndexWatchRec(market_name);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Rows whose view is not 1, for example 0, are skipped.
				if (cursor.getInt(cursor.getColumnIndex("view")) == 1) {
					String name = cursor.getString(cursor
							.getColumnIndex("indexname"));
					worldindexlist.add(name);
				}
			}
			cursor.close();
		}
	}
}
