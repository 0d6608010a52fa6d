/*
 * Shows quotes for one index, chosen by the "index" and "country" arguments, in a grid, loaded
 * through the Yahoo client in a background task. newInstance attaches the argument bundle.
 * onCreateView reads it, sets the root view id from "id", binds a StockListAdapter to
 * show_index_values, and fetches at once only if the fragment is already visible. After that,
 * becoming visible or choosing refresh fetches again. IndexQuote keeps its result in its own list
 * and copies it into show_index_values on the UI thread. onDestroyView cancels a pending task.
 */
package com.privenix.stocktrack.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.yahoo.YahooStockClient;
import com.privenix.stocktrack.R;
import com.privenix.stocktrack.StockTrackDB;
import com.privenix.stocktrack.adapter.StockListAdapter;
import com.privenix.utils.net.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class YahooIndexFragment extends Fragment {
	private Context m_context;
	private GridView gridView;
	private StockListAdapter indexlist_adap = null;
	private ArrayList<StockName> show_index_values;
	private StockTrackDB.DatabaseHelper dbHelper;
	private String m_country_name;
	private String m_index;
	private View mrootView;
	private Menu optionsMenu;
	/**
	 * Recreated on the background thread by each fetch, using the current country name.
	 */
	private YahooStockClient ysc;
	private IndexQuote index_task;
	private boolean progress_flag = false;
	
	private void cleanup_task()
	{
		if (index_task != null)
		{
			index_task.cancel(true);
			index_task = null;
		}
	}
	
	// Params: [0] country name, [1] index name
	class IndexQuote extends AsyncTask<String, Void, Void> {

		/**
		 * Holds the fetched rows until onPostExecute; stays null on failure, so the grid keeps its
		 * previous rows.
		 */
		List<StockName> index_values = null;
		@Override
		protected Void doInBackground(String... args) {
			ysc = new YahooStockClient(m_country_name);
			// No separator set is collected here, so null is passed. The arguments arrive as index
			// name in [1] and country in [0].
			index_values = ysc.getIndexDetails(args[1], null, args[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (mrootView != null ) {
				if (index_values != null) {
					// The list is changed in place with clear and addAll, because the adapter was
					// built over this same list object; assigning a new list would leave the grid
					// showing the old one.
					show_index_values.clear();
					show_index_values.addAll(index_values);
				}
				// Notified even when the fetch failed, and the refresh state is reset in both
				// cases.
				indexlist_adap.notifyDataSetChanged();
				progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
			}
		}
	}
			
	public static YahooIndexFragment newInstance(Bundle  bundle) {
		YahooIndexFragment f = new YahooIndexFragment();
		// onCreateView reads "index", "country" and "id" from this bundle.
		f.setArguments(bundle);
		return f;
	}

	public YahooIndexFragment() {
		show_index_values = new ArrayList<StockName>();
	}

	@Override
	public void onAttach(Context context) {
		// Kept from onAttach for the database helper, the connection check and the toasts.
		m_context = context;
		super.onAttach(context);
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
		progress_flag = UI.setRefreshActionButtonState(menu, progress_flag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments(); 
		m_index = args.getString("index");
		m_country_name = args.getString("country");
		
		dbHelper = StockTrackDB.DatabaseHelper.getHelper(m_context);
		mrootView = inflater.inflate(R.layout.frag_index_watch, container, false);
		// Bundle.getInt returns 0 when "id" is absent.
		mrootView.setId(args.getInt("id"));
		gridView = (GridView) mrootView.findViewById(R.id.gridView1);
		indexlist_adap = new StockListAdapter(getActivity(),
				R.id.gridView1, show_index_values);
		gridView.setAdapter(indexlist_adap);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			        Toast.makeText(getActivity().getApplicationContext(), "Details not available", Toast.LENGTH_SHORT).show();
			}
		});
		// The page was made visible before its view existed.
		if (getUserVisibleHint()) {
			refreshIndexWatch();
		}

		return mrootView;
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
			refreshIndexWatch();
			return true;
		} else if ( id == R.id.action_edit) {
			// Edit is consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void refreshIndexWatch() {
		
		// When offline, shows a toast and returns before the refresh state or the task is touched.
		if(!new ConnectionDetector(m_context).isConnectingToInternet()) {
			Toast.makeText(m_context, "Please connect to internet", Toast.LENGTH_SHORT).show();
			return;
		}
		progress_flag = UI.setRefreshActionButtonState(optionsMenu, true);
		// An earlier fetch still running is cancelled, so it cannot overwrite this one's rows.
		cleanup_task();
		try {
			index_task = new IndexQuote();
			// The varargs order must match doInBackground: country first, then index.
			index_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_country_name, m_index);
		}
		catch (RejectedExecutionException e)
		{
			// A rejected task switches the refresh state back off.
			progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A visibility hint that arrives before the view exists is skipped here; onCreateView's
		// own visibility check covers that case.
		if (isVisibleToUser && mrootView != null) {
			refreshIndexWatch();
		}
	}
}
