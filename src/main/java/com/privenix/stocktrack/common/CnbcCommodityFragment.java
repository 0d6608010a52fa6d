/*
 * Shows a list of commodity quotes fetched from CnbcStockClient for the fixed country code "-US".
 * onCreateView builds the list and its adapter and starts the first load, and the refresh menu
 * item starts later ones. Each load runs an IndexQuote task on the thread pool: it fetches rows
 * and a separator set in the background, then on the main thread copies the rows into
 * show_index_values and hands both to the adapter. progress_flag tracks whether the refresh button
 * shows progress, and onDestroyView cancels any load still running.
 */
package com.privenix.stocktrack.common;

import android.app.Fragment;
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
import android.widget.ListView;
import android.widget.Toast;

import com.privenix.stockdata.cnbc.CnbcStockClient;
import com.privenix.stockdata.model.Commodity;
import com.privenix.stocktrack.R;
import com.privenix.stocktrack.StockTrackDB;
import com.privenix.stocktrack.adapter.CommodityListAdapterv2;
import com.privenix.utils.net.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;

public class CnbcCommodityFragment extends Fragment {

    CommodityListAdapterv2 indexlist_adap = null;
    /**
     * The adapter is built on this list, so onPostExecute refills it in place instead of replacing
     * it.
     */
    ArrayList<Commodity> show_index_values = new ArrayList<Commodity>();
    ListView listView;
    /**
     * Kept so that onCreateOptionsMenu, which can run after a load has started, restores the
     * progress view on the new menu.
     */
    boolean progress_flag = false;
    View mrootView;
    Menu optionsMenu;
    Context m_context;
    StockTrackDB.DatabaseHelper dbHelper;
    String countryName;

    private IndexQuote index_task;

    private void cleanup_task() {
        if (index_task != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so its rows never
            // reach the adapter.
            index_task.cancel(true);
            index_task = null;
        }
    }

    public static CnbcCommodityFragment newInstance(Bundle bundle) {
        CnbcCommodityFragment f = new CnbcCommodityFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        optionsMenu = menu;
        menuInflater.inflate(R.menu.main, optionsMenu);
        MenuItem edit_item = optionsMenu.findItem(R.id.action_edit);
        // The shared main menu is reused, with its edit action hidden on this screen.
        edit_item.setVisible(false);
        progress_flag = UI.setRefreshActionButtonState(optionsMenu, progress_flag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = this.getActivity().getBaseContext();
        dbHelper = StockTrackDB.DatabaseHelper.getHelper(m_context);
        mrootView = inflater.inflate(R.layout.frag_world_index_watch, container, false);
        listView = (ListView) mrootView.findViewById(R.id.lv_index);
        TreeSet sep_set = new TreeSet();
        indexlist_adap = new CommodityListAdapterv2(getActivity(), R.id.lv_index, show_index_values, sep_set);
        listView.setAdapter(indexlist_adap);
        // Set before the first refresh because the task reads this field in doInBackground.
        countryName = "-US";
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Toast.makeText(getActivity(), "Details not available", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs only after the adapter is attached, since onPostExecute writes into it.
        refreshIndexWatch();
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
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshIndexWatch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void refreshIndexWatch() {

        ConnectionDetector cd = new ConnectionDetector(m_context);
        // Without a connection no load starts, and any load already running is left alone.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(m_context, "Please connect to internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // If the menu isn't created yet, the call returns true without touching it, and
        // onCreateOptionsMenu shows the progress view later from the flag.
        progress_flag = UI.setRefreshActionButtonState(optionsMenu, true);
        // An earlier load still running is cancelled, so it cannot overwrite this one's rows.
        cleanup_task();
        index_task = new IndexQuote();
        try {
            index_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException rej) {
            // The pool refused the task, so the progress view is cleared at once.
            progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
        }
    }

    class IndexQuote extends AsyncTask<String, Void, Void> {
        List<Commodity> index_values = null;
        /**
         * Each task fills its own separator set, so a cancelled task cannot alter the set the
         * adapter holds.
         */
        TreeSet sep_set = new TreeSet();

        @Override
        protected Void doInBackground(final String... args) {

            CnbcStockClient client = new CnbcStockClient(countryName);
            index_values = client.getCommDetails(sep_set, countryName);
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            if (mrootView != null) {
                // A null result keeps the previous rows, but the new separator set is still
                // installed and progress is cleared.
                if (index_values != null) {
                    show_index_values.clear();
                    show_index_values.addAll(index_values);
                }
                indexlist_adap.addSeperator(sep_set);
                indexlist_adap.addListItem(show_index_values);
                indexlist_adap.notifyDataSetChanged();

                progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
            }
        }
    }
}
