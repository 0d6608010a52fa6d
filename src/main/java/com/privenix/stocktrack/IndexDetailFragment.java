/*
 * Shows the stocks belonging to one index in a grid. onCreate reads the index code, country and ad
 * flag from the arguments and builds a stock client. Each time the view is created, it starts a
 * background fetch of the index's stocks on the "NSE" exchange. The result replaces the grid
 * adapter's contents and hides the progress bar. Tapping a stock opens its detail screen, and
 * backPressed hands control back to the listener supplied to newInstance.
 */
package com.privenix.stocktrack;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.adapter.IndexListAdapter;
import com.privenix.stocktrack.common.StockClientBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class IndexDetailFragment extends Fragment {
    /**
     * Static, so the listener from the most recent newInstance call is the one every instance's
     * backPressed uses.
     */
    private static IndexWatchActivity.FirstPageFragmentListener listener;
    private StockClient eqStockClient;
    private IndexQuote index_task;
    private List<StockName> show_index_values = new ArrayList<StockName>();
    private IndexListAdapter indexlist_adap = null;
    private View mrootView;
    private GridView gridView;
    private Boolean mremove_ad = Boolean.FALSE;
    private String m_country_name;
    private String m_index_code;

    private void cleanup_task() {
        if (this.index_task != null) {
            this.index_task.cancel(true);
            this.index_task = null;
        }
    }

    /**
     * The bundle is expected to hold "index_code", "country_name" and "ad_key", which onCreate
     * reads.
     */
    public static IndexDetailFragment newInstance(IndexWatchActivity.FirstPageFragmentListener fragmentListener,
                                                  Bundle bundle) {
        IndexDetailFragment fragment = new IndexDetailFragment();
        fragment.setArguments(bundle);
        listener = fragmentListener;
        return fragment;
    }

    public void backPressed() {
        listener.onSwitchToNextFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.m_index_code = getArguments().getString("index_code");
        this.m_country_name = getArguments().getString("country_name");
        this.mremove_ad = getArguments().getBoolean("ad_key");

        // Runs once the fragment is attached, so getContext has a context to pass to the client
        // builder.
        this.eqStockClient = StockClientBuilder.getEqStockClient(getContext(), m_country_name);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mrootView = inflater.inflate(AppResources.layout.frag_index_detail, container, false);
        this.gridView = (GridView) this.mrootView.findViewById(AppResources.id.gv_stocks);

        ArrayList<StockName> objects = new ArrayList<StockName>();
        this.indexlist_adap = new IndexListAdapter(getActivity(), AppResources.id.gv_stocks, objects);
        gridView.setAdapter(this.indexlist_adap);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                String code = ((StockName) parent.getItemAtPosition(position)).code;
                String index = ((StockName) parent.getItemAtPosition(position)).index;
                Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("code", code);
                intent.putExtra("index", index);
                intent.putExtra("ad_key", mremove_ad);
                intent.putExtra("country", m_country_name);
                startActivityForResult(intent, 1);
            }
        });
        // Each new view immediately starts a fetch, replacing any still running.
        refreshNseIndexWatch();
        return mrootView;
    }

    @Override
    public void onDestroyView() {
        cleanup_task();
        super.onDestroyView();
    }

    /**
     * Cancels the previous fetch before starting a new one on the thread pool. A rejected
     * submission is ignored, leaving the progress bar visible.
     */
    public void refreshNseIndexWatch() {
        cleanup_task();
        this.index_task = new IndexQuote();

        try {
            this.index_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ree) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && this.getActivity() != null) {
            // While visible, the action bar title shows the index code in upper case.
            this.getActivity().getActionBar().setTitle(this.m_index_code.toUpperCase());
        }
    }

    class IndexQuote extends AsyncTask<Void, Void, Void> {
        List<StockName> index_values = null;

        @Override
        protected Void doInBackground(Void... arg0) {
            // Writes the shared list from the background thread. A null result leaves the grid's
            // current rows in place when onPostExecute runs.
            show_index_values = eqStockClient.getIndexStocks(m_index_code, "NSE");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute is already on the UI thread, so runOnUiThread runs this immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    if (mrootView == null) {
                        return;
                    }
                    // When the fetch returned null, only the progress bar is hidden.
                    if (show_index_values != null) {
                        indexlist_adap.clear();
                        indexlist_adap.addAll(show_index_values);
                        indexlist_adap.notifyDataSetChanged();
                    }
                    ((ProgressBar) mrootView.findViewById(AppResources.id.progressBar)).setVisibility(View.GONE);
                }
            });
        }
    }
}
