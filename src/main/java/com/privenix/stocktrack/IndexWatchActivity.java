package com.privenix.stocktrack;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.india.IndianStockClient;
import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.adapter.StockListAdapter;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * India index watch: the NSE indices on the pager's one page. Choosing an index puts its member
 * stocks (IndexDetailFragment) on that page, and back puts the index list there again.
 */
public class IndexWatchActivity extends StFragmentActivityBase {

    /** Asks the host to swap the page between the index list and the chosen index's stocks. */
    public interface FirstPageFragmentListener {
        void onSwitchToNextFragment();
    }

    private static String m_country_name = "";
    private Bundle m_index_args;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private UIConfigParser ui_parser;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;

    /**
     * The NSE indices. Their codes come without the word "NIFTY", so a tap puts it back to name the
     * index's stock list; an index without one only shows a toast.
     */
    public static class NseIndexFragment extends Fragment {
        private final List<StockName> index_values = new ArrayList<StockName>();
        private StockListAdapter indexlist_adap;
        private StockClient nseStockClient;
        private IndexQuote index_task;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(AppResources.layout.frag_index_watch, container, false);
            GridView gridView = (GridView) rootView.findViewById(AppResources.id.gridView1);
            this.nseStockClient = new IndianStockClient(m_country_name);
            this.indexlist_adap = new StockListAdapter(getActivity(), AppResources.id.gridView1, index_values);
            gridView.setAdapter(this.indexlist_adap);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String index = "NIFTY" + index_values.get(position).code;
                    if (!nseStockClient.isSectorIndex(index)) {
                        Toast.makeText(getActivity(), "Details not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    IndexWatchActivity host = (IndexWatchActivity) getActivity();
                    host.m_index_args = new Bundle();
                    host.m_index_args.putString(Constants.ARG_INDEX_CODE, index);
                    host.m_index_args.putString(Constants.ARG_COUNTRY_NAME, m_country_name);
                    host.m_index_args.putBoolean(Constants.ARG_AD_KEY, host.mremove_ad);
                    host.mSectionsPagerAdapter.onSwitchToNextFragment();
                }
            });
            this.index_task = new IndexQuote();
            try {
                this.index_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ree) {
            }
            return rootView;
        }

        @Override
        public void onDestroyView() {
            // A cancelled task never reaches onPostExecute, so no result lands in a gone view.
            this.index_task.cancel(true);
            super.onDestroyView();
        }

        class IndexQuote extends AsyncTask<Void, Void, List<StockName>> {
            @Override
            protected List<StockName> doInBackground(Void... args) {
                return nseStockClient.getIndexDetails("NSE", null, m_country_name);
            }

            @Override
            protected void onPostExecute(List<StockName> result) {
                if (result != null) {
                    indexlist_adap.clear();
                    indexlist_adap.addAll(result);
                }
            }
        }
    }

    /** One page, which holds the index list or the chosen index's stocks. */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter implements FirstPageFragmentListener {
        private Fragment page;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (page == null) {
                page = new NseIndexFragment();
            }
            return page;
        }

        @Override
        public int getItemPosition(Object object) {
            // The page that was swapped out is dropped, so the pager asks getItem again.
            return object == page ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(AppResources.string.title_nse_indice);
        }

        @Override
        public void onSwitchToNextFragment() {
            page = page instanceof IndexDetailFragment ? new NseIndexFragment()
                    : IndexDetailFragment.newInstance(this, m_index_args);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (mSectionsPagerAdapter.page instanceof IndexDetailFragment) {
            ((IndexDetailFragment) mSectionsPagerAdapter.page).backPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        content = AppResources.layout.activity_index_watch;
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        m_country_name = extras.getString("country");
        mremove_ad = extras.getBoolean("ad_key");

        ui_parser = UIConfigParser.getInstance(getBaseContext());
        ui_parser.parse(m_country_name);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        SViewPager viewPager = (SViewPager) findViewById(AppResources.id.pager);
        viewPager.setAdapter(mSectionsPagerAdapter);
        ((PagerSlidingTabStrip) findViewById(AppResources.id.tabs)).setViewPager(viewPager);

        setupDrawer();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    private void setupDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(AppResources.id.drawer_layout);
        mDrawerList = (ListView) findViewById(AppResources.id.left_drawer);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, AppResources.drawable.ic_drawer,
                AppResources.string.drawer_open, AppResources.string.drawer_close);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, AppResources.layout.nav_list_item,
                ui_parser.m_draw_menu_list));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                Intent intent = new Intent(getApplicationContext(), ui_parser.m_draw_class_list.get(position));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("ad_key", mremove_ad);
                intent.putExtra("country", m_country_name);
                startActivityForResult(intent, 1);
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int self = ui_parser.m_draw_class_list.indexOf(getClass());
        mDrawerList.setItemChecked(self, true);
        setTitle(ui_parser.m_draw_menu_list.get(self));
    }
}
