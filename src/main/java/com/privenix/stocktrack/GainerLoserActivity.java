/*
 * Shows market movers in two swipeable tabs, gainers and losers, under a navigation drawer.
 * onCreate reads the country and ad flag from the intent, then builds the static stock client and
 * connection detector that both nested fragments use. It then wires the pager, the tab strip and
 * the drawer. Whenever a tab becomes visible or refresh is tapped, its fragment starts a
 * background task. The task fetches mover lists per exchange group and flattens them into one list
 * with header rows plus a set of header positions, which replaces the recycler adapter's data. The
 * refresh spinner state is kept in static fields shared by both fragments.
 */
package com.privenix.stocktrack;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.RecyclerView;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.adapter.RecycleAdapter;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.stocktrack.common.UI;
import com.privenix.utils.net.ConnectionDetector;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;

public class GainerLoserActivity extends StFragmentActivityBase {
    private SViewPager mViewPager;
    /**
     * Static so both fragments and their tasks can read it. It is set in onCreate from the
     * "country" extra. The value "-IN" makes the tasks fetch a single BSE group instead of
     * iterating the exchange group map.
     */
    private static String m_country_name = "";
    private GainerFragment gainer_f;
    private LoserFragment loser_f;
    /**
     * Last state returned by UI.setRefreshActionButtonState. It is re-applied whenever a fragment
     * inflates the menu, so a fetch still running keeps its spinner across menu rebuilds.
     */
    private static boolean progress_flag;
    /**
     * Captured by GainerFragment.onCreateOptionsMenu. Both fragments and their tasks use it to
     * toggle the refresh indicator.
     */
    private static Menu optionsMenu;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Built once per activity creation for the chosen country. The tasks call it from background
     * threads.
     */
    private static StockClient eqStockClient;
    /**
     * Assigned in onCreate. The refresh methods of both fragments call it before starting a fetch.
     */
    private static ConnectionDetector cd;
    /**
     * Parsed for the country before setupDrawer reads its menu titles and target classes.
     */
    private UIConfigParser ui_parser;

    // For support for multiple drawer items
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Same list as ui_parser.m_draw_menu_list. Its positions line up with m_draw_class_list, which
     * onResume and the drawer click listener rely on.
     */
    private ArrayList<String> menuTitles;

    /**
     * Gainers tab. It owns at most one fetch task at a time and fills a sectioned recycler list
     * from it.
     */
    public static class GainerFragment extends Fragment {
        private View mrootView;
        private RecyclerView mRecyclerView;
        private RecycleAdapter mAdapter;
        private RecyclerView.LayoutManager mLayoutManager;
        GainerQuote gainer_task;
        private Boolean mRemoveAd = Boolean.TRUE;

        /**
         * Cancels the running fetch with interruption and drops it. A cancelled AsyncTask does not
         * run onPostExecute, so its results never replace newer data.
         */
        private void cleanup_task() {
            if (this.gainer_task != null) {
                this.gainer_task.cancel(true);
                this.gainer_task = null;
            }
        }

        /**
         * The ad flag travels in the arguments bundle under "ad_key" and is read back in
         * onCreateView.
         */
        static GainerFragment newInstance(Boolean remove_ad) {
            GainerFragment fragment = new GainerFragment();
            Bundle args = new Bundle();
            args.putBoolean("ad_key", remove_ad);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needed for this fragment to receive onCreateOptionsMenu and the refresh item
            // selection.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            optionsMenu = menu;
            inflater.inflate(AppResources.menu.gainer_loser, menu);
            // Restores the spinner if a refresh was in progress when the menu was rebuilt.
            progress_flag = UI.setRefreshActionButtonState(optionsMenu, progress_flag);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.mrootView = inflater.inflate(AppResources.layout.frag_gainer_loser_watch, container, false);
            this.mRecyclerView = (RecyclerView) this.mrootView.findViewById(AppResources.id.my_recycler_view);
            this.mRemoveAd = getArguments().getBoolean("ad_key");
            // Superslim layout manager, used to lay out the header rows and stock rows as
            // sections.
            this.mLayoutManager = new LayoutManager(getActivity());
            this.mRecyclerView.setLayoutManager(this.mLayoutManager);

            // Starts empty; the first completed fetch fills it through resetData.
            List<StockName> dataset = new ArrayList<StockName>();
            TreeSet separator_set = new TreeSet();
            // specify an adapter
            this.mAdapter = new RecycleAdapter(getActivity(), dataset, separator_set);
            this.mRecyclerView.setAdapter(this.mAdapter);
            mAdapter.setOnItemClickListener(new RecycleAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(StockName item, View view, int position) {

                    String index = item.index;
                    String code = item.code;
                    Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                    // Brings an existing StockDetailActivity to the front instead of stacking
                    // another copy; code, index, ad flag and country are passed as extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("code", code);
                    intent.putExtra("index", index);
                    intent.putExtra("ad_key", mRemoveAd);
                    intent.putExtra("country", m_country_name);
                    startActivityForResult(intent, 1);
                }
            });
            return mrootView;
        }

        @Override
        public void onDestroyView() {
            // Stops the fetch before the view goes away.
            cleanup_task();
            super.onDestroyView();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // Refresh item from the gainer_loser menu inflated above.
                case R.id.action_refresh:
                    refreshGainerWatch();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        /**
         * When offline, only shows a toast, and only if still attached. Otherwise it replaces any
         * running fetch, turns the spinner on and starts a GAINER fetch.
         */
        public void refreshGainerWatch() {
            if (!cd.isConnectingToInternet()) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Internet connectivity unavailable", Toast.LENGTH_SHORT).show();
                }
            } else {
                cleanup_task();
                progress_flag = UI.setRefreshActionButtonState(optionsMenu, true);
                gainer_task = new GainerQuote();
                try {
                    // Uses the thread pool so this fetch can run in parallel with the loser tab's
                    // fetch instead of queuing serially. A rejected submission is ignored, so no
                    // fetch runs.
                    gainer_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new StockClient.MoverType[]{StockClient.MoverType.GAINER});
                } catch (RejectedExecutionException ree) {
                }
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // The pager calls this when the tab becomes current, so every switch to the tab
            // triggers a fresh fetch.
            if (isVisibleToUser) {
                refreshGainerWatch();
            }
        }

        /**
         * Fetches gainers off the UI thread and accumulates them in its own fields. onPostExecute
         * then hands those fields to the adapter, so no result value is used.
         */
        class GainerQuote extends AsyncTask<StockClient.MoverType, Void, Void> {
            /**
             * Flat list of header rows (a StockName whose code is the group label) followed by
             * that group's stocks. sep_set holds the list positions of the headers.
             */
            ArrayList<StockName> stock_values = new ArrayList<StockName>();
            TreeSet sep_set = new TreeSet();


            protected Void doInBackground(StockClient.MoverType... params) {
                int idx = 0;
                StockClient.MoverType catg = params[0];
                List<StockName> values;
                StockName dummy;

                // India uses one group: key "BSE" is both the request group and the header text.
                // Header position 0 is recorded even if the fetch returns null.
                if (m_country_name.equals("-IN")) {
                    String key = "BSE";

                    sep_set.add(idx);
                    values = eqStockClient.getMoverDetail(key, catg, m_country_name);
                    if (values != null) {
                        dummy = new StockName();
                        dummy.code = key;
                        stock_values.add(dummy);
                        stock_values.addAll(values);
                    }

                } else {
                    // Each map key is the group requested from the client and each value is the
                    // header text. Example: if the first group returns 3 stocks, the header is at
                    // 0, the stocks at 1–3, and idx becomes 4, which is recorded as the next
                    // header position. A null result adds no rows, and re-adding the same idx
                    // leaves the TreeSet unchanged.
                    for (Map.Entry<String, String> cnbc_group : Constants.CNBC_REVERSE_MAP.entrySet()) {
                        sep_set.add(idx);
                        values = eqStockClient.getMoverDetail(cnbc_group.getKey().toString(), catg,
                                m_country_name);
                        if (values != null) {
                            dummy = new StockName();
                            dummy.code = cnbc_group.getValue().toString();
                            stock_values.add(dummy);
                            stock_values.addAll(values);
                            idx = stock_values.size();
                            sep_set.add(idx);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread. It returns without touching the adapter if the view was
                // never created.
                if (mrootView == null) {
                    return;
                }
                // Replaces the adapter's rows and header positions in one step, then clears the
                // shared spinner.
                mAdapter.resetData(stock_values, sep_set);
                progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
            }
        }
    }

    /**
     * Losers tab. It mirrors GainerFragment but requests LOSER movers. It does not store the menu
     * itself, so it toggles the spinner through the optionsMenu captured by GainerFragment.
     */
    public static class LoserFragment extends Fragment {
        private View mrootView;
        LoserQuote loser_task;
        private RecyclerView mRecyclerView;
        private RecycleAdapter mAdapter;
        private RecyclerView.LayoutManager mLayoutManager;
        private Boolean mRemoveAd = Boolean.TRUE;

        /**
         * Cancels and drops the running fetch so its onPostExecute never applies stale results.
         */
        private void cleanup_task() {
            if (this.loser_task != null) {
                this.loser_task.cancel(true);
                this.loser_task = null;
            }
        }

        static LoserFragment newInstance(Boolean remove_ad) {
            LoserFragment fragment = new LoserFragment();
            Bundle args = new Bundle();
            args.putBoolean("ad_key", remove_ad);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(AppResources.menu.gainer_loser, menu);
            progress_flag = UI.setRefreshActionButtonState(optionsMenu, progress_flag);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.mrootView = inflater.inflate(AppResources.layout.frag_gainer_loser_watch, container, false);
            this.mRemoveAd = getArguments().getBoolean("ad_key");
            this.mRecyclerView = (RecyclerView) this.mrootView.findViewById(AppResources.id.my_recycler_view);
            this.mLayoutManager = new LayoutManager(getActivity());
            this.mRecyclerView.setLayoutManager(this.mLayoutManager);

            List<StockName> dataset = new ArrayList<StockName>();
            TreeSet separator_set = new TreeSet();
            // specify an adapter
            this.mAdapter = new RecycleAdapter(getActivity(), dataset, separator_set);
            this.mRecyclerView.setAdapter(this.mAdapter);
            mAdapter.setOnItemClickListener(new RecycleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(StockName item, View view, int position) {
                    String index = item.index;
                    String code = item.code;
                    Intent intent = new Intent(getActivity(), StockDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("code", code);
                    intent.putExtra("index", index);
                    intent.putExtra("ad_key", mRemoveAd);
                    intent.putExtra("country", m_country_name);
                    startActivityForResult(intent, 1);
                }
            });
            return mrootView;
        }

        @Override
        public void onDestroyView() {
            cleanup_task();
            super.onDestroyView();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_refresh:
                    refreshLoserWatch();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        /**
         * Same flow as refreshGainerWatch: toast when offline, else replace the task, show the
         * spinner and fetch LOSER movers on the thread pool.
         */
        public void refreshLoserWatch() {
            if (!cd.isConnectingToInternet()) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Internet connectivity unavailable", Toast.LENGTH_SHORT).show();
                }
            } else {
                cleanup_task();
                progress_flag = UI.setRefreshActionButtonState(optionsMenu, true);
                loser_task = new LoserQuote();

                try {
                    loser_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new StockClient.MoverType[]{StockClient.MoverType.LOSER});
                } catch (RejectedExecutionException ree) {
                }
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // Refetches every time the pager makes this tab current.
            if (isVisibleToUser) {
                refreshLoserWatch();
            }
        }

        class LoserQuote extends AsyncTask<StockClient.MoverType, Void, Void> {
            ArrayList<StockName> stock_values = new ArrayList<StockName>();
            TreeSet sep_set = new TreeSet();

            /**
             * Same grouping as GainerQuote: a header row per group, then its stocks, with header
             * positions collected in sep_set.
             */
            protected Void doInBackground(StockClient.MoverType... params) {
                int idx = 0;
                StockClient.MoverType catg = params[0];
                List<StockName> values;
                StockName dummy;

                if (m_country_name.equals("-IN")) {
                    String key = "BSE";

                    sep_set.add(idx);
                    values = eqStockClient.getMoverDetail(key, catg, m_country_name);
                    if (values != null) {
                        dummy = new StockName();
                        dummy.code = key;
                        stock_values.add(dummy);
                        stock_values.addAll(values);
                    }
                } else {
                    for (Map.Entry<String, String> cnbc_group : Constants.CNBC_REVERSE_MAP.entrySet()) {
                        sep_set.add(idx);
                        values = eqStockClient.getMoverDetail(cnbc_group.getKey().toString(), catg,
                                m_country_name);
                        if (values != null) {
                            dummy = new StockName();
                            dummy.code = cnbc_group.getValue().toString();
                            stock_values.add(dummy);
                            stock_values.addAll(values);
                            idx = stock_values.size();
                            sep_set.add(idx);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Skips the update when no view exists. Otherwise it swaps in the new rows and
                // turns the spinner off.
                if (mrootView == null) {
                    return;
                }
                mAdapter.resetData(stock_values, sep_set);
                progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
            }
        }
    }

    /**
     * Position 0 is the gainers tab and 1 the losers tab. Created fragments are cached in the
     * activity fields so repeated getItem calls return the same instance.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (null == gainer_f) {
                    gainer_f = GainerFragment.newInstance(mremove_ad);
                }
                return gainer_f;
            } else if (1 == position) {
                if (null == loser_f) {
                    loser_f = LoserFragment.newInstance(mremove_ad);
                }
                return loser_f;
            }
            // Never reached through the pager, since getCount limits positions to 0 and 1.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are uppercased using the device's default locale.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(AppResources.string.gainer_section).toUpperCase(l);
                case 1:
                    return getString(AppResources.string.loser_section).toUpperCase(l);
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is set before super.onCreate. The views looked up below (pager, tabs,
        // drawer) are expected in it.
        content = AppResources.layout.activity_gainer_loser;
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Both extras are required: "country" selects the client, the UI config and the task
        // grouping, and "ad_key" is passed on to fragments and launched activities.
        this.m_country_name = extras.getString("country");
        this.mremove_ad = extras.getBoolean("ad_key");

        this.eqStockClient = StockClientBuilder.getEqStockClient(getApplicationContext(),
                this.m_country_name);

        this.ui_parser = UIConfigParser.getInstance(getBaseContext());
        // Fills the drawer menu and class lists for this country. setupDrawer below reads them, so
        // this must come first.
        this.ui_parser.parse(this.m_country_name);

        this.mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());
        this.mViewPager = (SViewPager) findViewById(AppResources.id.pager);
        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(AppResources.id.tabs);
        tabs.setViewPager(this.mViewPager);

        setupDrawer();

        // Both fragments' refresh methods use this detector.
        cd = new ConnectionDetector(getApplicationContext());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The drawer position indexes ui_parser.m_draw_class_list. The chosen activity is started with
     * the same ad flag and country.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            mDrawerLayout.closeDrawer(mDrawerList);
            Intent intent = new Intent(getApplicationContext(),
                    ui_parser.m_draw_class_list.get(position));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("ad_key", mremove_ad);
            intent.putExtra("country", m_country_name);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's indicator in step with orientation and other configuration
        // changes.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            // The home button closes this screen when the drawer toggle did not consume the event.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finds this activity's own position in the drawer class list, checks it, and uses the
        // parallel title list for the window title. This requires the class to appear in the list.
        mDrawerList.setItemChecked(ui_parser.m_draw_class_list.indexOf(getClass()), true);
        setTitle(menuTitles.get(ui_parser.m_draw_class_list.indexOf(getClass())));
    }

    /**
     * Reads the parsed menu titles, then builds the drawer toggle, list adapter and click
     * listener. It must run after ui_parser.parse.
     */
    public void setupDrawer() {
        this.menuTitles = this.ui_parser.m_draw_menu_list;
        this.mDrawerLayout = (DrawerLayout) findViewById(AppResources.id.drawer_layout);
        this.mDrawerList = (ListView) findViewById(AppResources.id.left_drawer);

        this.mDrawerLayout = (DrawerLayout) findViewById(AppResources.id.drawer_layout);
        // The toggle ties the drawer's open and closed states to the action bar icon and its
        // open/close descriptions.
        this.mDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout,
                AppResources.drawable.ic_drawer, AppResources.string.drawer_open,
                AppResources.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // Rows are the menu titles, in the same order as the class list used by
        // DrawerItemClickListener.
        this.mDrawerList.setAdapter(new ArrayAdapter(this, AppResources.layout.nav_list_item, menuTitles));
        this.mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Registers the toggle so it receives the drawer open and close callbacks overridden
        // above.
        this.mDrawerLayout.setDrawerListener(this.mDrawerToggle);
    }
}
