/*
 * Shows one page of index quotes in a grid, for the index, country and view id given in its
 * arguments. Loading follows page visibility: setUserVisibleHint refreshes once the view exists,
 * and onCreateView refreshes if the page is already visible. Each refresh cancels the previous
 * task and starts a static IndexQuote, which fetches through CnbcStockClient in the background,
 * then refills the shared row list, notifies the adapter and shows the first row's lastupdate as
 * the action bar subtitle. optionsMenu and progress_flag are static, so every instance and every
 * task share one menu reference and one progress state.
 */
package com.privenix.stocktrack.common;

import android.app.ActionBar;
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
import androidx.fragment.app.FragmentActivity;

import com.privenix.stockdata.cnbc.CnbcStockClient;
import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.R;
import com.privenix.stocktrack.adapter.StockListAdapter;
import com.privenix.utils.net.ConnectionDetector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class CnbcIndexFragment extends Fragment {

    /**
     * Static so that the static task can reach it; each onCreateOptionsMenu call replaces it with
     * the latest menu.
     */
    private static Menu optionsMenu;
    private static boolean progress_flag = false;
    private StockListAdapter indexlist_adap = null;
    /**
     * Handed to both the adapter and the task, which refills it in place.
     */
    private ArrayList<StockName> show_index_values = new ArrayList<StockName>();
    private View mrootView;
    private Context m_context;
    private String m_index;
    /**
     * Each instance's own country; the static task gets it as an argument.
     */
    private String m_country_name;
    private IndexQuote index_task;

    private void cleanup_task() {
        if (index_task != null) {
            index_task.cancel(true);
            index_task = null;
        }
    }

    public static CnbcIndexFragment newInstance(Bundle bundle) {
        CnbcIndexFragment f = new CnbcIndexFragment();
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
        progress_flag = UI.setRefreshActionButtonState(optionsMenu, progress_flag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments are read without a null check, so the fragment needs the bundle that
        // newInstance sets.
        m_index = bundle.getString("index");
        m_context = this.getActivity().getBaseContext();
        mrootView = inflater.inflate(R.layout.frag_index_watch, container, false);
        // The root view takes the id passed in the "id" argument.
        mrootView.setId(bundle.getInt("id"));
        m_country_name = bundle.getString("country");
        GridView gridView = (GridView) mrootView.findViewById(R.id.gridView1);
        indexlist_adap = new StockListAdapter(this.getActivity(), R.id.gridView1, show_index_values);
        gridView.setAdapter(indexlist_adap);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Toast.makeText(getActivity(), "Details not available", Toast.LENGTH_SHORT).show();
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
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshIndexWatch();
                return true;
            case R.id.action_edit:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Data is fetched only when the page becomes visible, or when its view is created on a visible
     * page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mrootView is null until onCreateView runs, so a visibility change that comes earlier
        // leaves the refresh to onCreateView.
        if (isVisibleToUser && mrootView != null) {
            refreshIndexWatch();
        }
    }

    private void refreshIndexWatch() {
        ConnectionDetector cd = new ConnectionDetector(m_context);
        // Without a connection no task starts, and one already running keeps going.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(m_context, "Please connect to internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // With no menu yet, the call only returns true, and the static flag lets
        // onCreateOptionsMenu show progress later.
        progress_flag = UI.setRefreshActionButtonState(optionsMenu, true);
        // An earlier fetch still running is cancelled, so it cannot overwrite this one's rows.
        cleanup_task();
        index_task = new IndexQuote(getActivity(), mrootView, show_index_values, indexlist_adap);
        try {
            // m_index arrives in doInBackground as args[0] and the country as args[1].
            index_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m_index, m_country_name);
        } catch (RejectedExecutionException rej) {
            // The pool refused the task, so the progress view is cleared.
            progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment; the activity and the root view are
     * held weakly and are not kept alive by the task, while the list and the adapter are held
     * strongly.
     */
    static class IndexQuote extends AsyncTask<String, Void, Void> {
        private WeakReference<FragmentActivity> activityRef;
        List<StockName> show_index_values = null;
        List<StockName> index_values = null;
        private StockListAdapter mAdapter;
        private WeakReference<View> viewRef;

        IndexQuote(FragmentActivity activity, View view,
                   List<StockName> show_index_values,
                   StockListAdapter adapter) {
            activityRef = new WeakReference<>(activity);
            viewRef = new WeakReference<>(view);
            this.show_index_values = show_index_values;
            this.mAdapter = adapter;
        }

        @Override
        protected Void doInBackground(final String... args) {
            // The grid uses no separator rows, so null is passed as the separator set.
            java.util.TreeSet sep_set = null;
            CnbcStockClient client = new CnbcStockClient(args[1]);
            index_values = client.getIndexDetails(args[0], sep_set, args[1]);
            return null;
        }


        @Override
        protected void onPostExecute(Void ret) {
            final FragmentActivity activity = activityRef.get();
            // If the activity is gone or finishing, or the view has been collected, the result is
            // dropped and the progress view is left as it is.
            if (activity == null || activity.isFinishing() || viewRef.get() == null) {
                return;
            }

            progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);

            // A null result keeps the previous rows and subtitle.
            if (index_values != null) {
                show_index_values.clear();
                show_index_values.addAll(index_values);
                mAdapter.notifyDataSetChanged();

                int sz = show_index_values.size();
                // The subtitle comes from the first row, so an empty result leaves it unchanged.
                if (sz > 0) {
                    ActionBar actionBar = activity.getActionBar();
                    actionBar.setSubtitle(show_index_values.get(0).lastupdate);
                }
            }
        }
    }
}
