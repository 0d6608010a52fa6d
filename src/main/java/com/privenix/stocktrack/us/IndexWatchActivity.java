/*
 * Shows a country's market index pages in a swipeable pager, with a side drawer for moving between
 * the app's screens. onCreate reads the country and ad flag from the launching intent and has
 * UIConfigParser parse that country's screen setup. It then builds the pager, tab strip, action
 * bar and drawer; setupDrawer must run after the parse because it reads the drawer lists the parse
 * fills. SectionsPagerAdapter creates each position's fragment once, keeps it in this activity's
 * fields, and reads the country from the static m_country_name. The drawer's title list and
 * activity-class list run in parallel, so one row position picks both its label and the screen it
 * opens.
 */
package com.privenix.stocktrack.us;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.privenix.stocktrack.AppResources;
import com.privenix.stocktrack.StFragmentActivityBase;
import com.privenix.stocktrack.StockTrackDB;
import com.privenix.stocktrack.UIConfigParser;
import com.privenix.stocktrack.common.CnbcIndexFragment;
import com.privenix.stocktrack.common.WorldIndexFragment;
import com.privenix.stocktrack.common.YahooIndexFragment;
import com.privenix.utils.net.ConnectionDetector;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.util.ArrayList;

public class IndexWatchActivity extends StFragmentActivityBase
        implements ActionBar.TabListener,
        ActionBar.OnNavigationListener {

    /* common variables to be used in this CLASS */
    WorldIndexFragment worldwatch_f;
    /**
     * Cached page fragments, one per pager position; getItem fills each on first request and
     * returns the same instance afterwards.
     */
    Fragment nysewatch_f;
    Fragment djiwatch_f;
    Fragment naswatch_f;
    Fragment spwatch_f;

    /**
     * The pager adapter that will provide fragments for each of the sections.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link SViewPager} that will host the section contents.
     */
    SViewPager mViewPager;

    /**
     * Static, so it is shared by every instance of this activity; it is refreshed on each
     * onCreate.
     */
    static StockTrackDB.DatabaseHelper mOpenHelper;

    private DrawerLayout mDrawerLayout;
    static ConnectionDetector connectionDetector;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private ArrayList<String> menuTitles = null; // Global
    private UIConfigParser ui_parser;

    /**
     * Static so the inner adapter can read it when building fragment arguments; it holds whichever
     * country the last created instance received.
     */
    private static String   m_country_name = "";
    static Context  m_context;

    public IndexWatchActivity() {
        super();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        content = AppResources.layout.activity_index_watch;
        // The layout id is set in the inherited content field before super.onCreate runs.
        super.onCreate(savedInstanceState);
        mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(this.getBaseContext());

        // country name
        Bundle bundle = this.getIntent().getExtras();
        // Country and ad_key come from the launching intent; DrawerItemClickListener sends the
        // same pair on to the next screen.
        m_country_name = bundle.getString("country");
        mremove_ad = bundle.getBoolean("ad_key");

        ui_parser = UIConfigParser.getInstance(getBaseContext());
        // The parse has to happen before setupDrawer below, which reads m_draw_menu_list and
        // m_draw_class_list from this parser.
        ui_parser.parse(m_country_name);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (SViewPager) findViewById(AppResources.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(AppResources.id.tabs);
        tabs.setViewPager(mViewPager);


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // setupDrawer creates mDrawerToggle, which onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected all use later.
        setupDrawer();
        connectionDetector = new ConnectionDetector(getApplicationContext());
        m_context = getBaseContext();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, so a home tap that opens or closes the drawer
        // never reaches the finish() branch.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
        // This activity's position in the drawer's class list is also its position in menuTitles,
        // so one index both checks the row and picks the title. The class must be in that list: if
        // it is missing, indexOf gives -1.
        mDrawerList.setItemChecked(
                ui_parser.m_draw_class_list.indexOf(this.getClass()),
                true);
        setTitle(
                menuTitles.get(ui_parser.m_draw_class_list.indexOf(this.getClass())));
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false reports that the list navigation event was not handled.
        return false;
    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private final FragmentManager mFragmentManager;
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {

            // getItem is called to instantiate the fragment for the given page.
            Bundle args = new Bundle();
            args.putString("country", m_country_name);
            // Positions 0 to 4 are World, Futures (DJI), Nyse, Nasdaq and S&P, the same order
            // getPageTitle uses; any other position gets null. The args bundle is only used when
            // the cached fragment is still null.
            if (4 == position) {
                if (null == spwatch_f) {
                    args.putString("index", "SP"); // S&P Composite 500
                    args.putInt("id", 4);
                    spwatch_f = YahooIndexFragment.newInstance(args);
                }
                return spwatch_f;
            } else if (3 == position) {
                if (null == naswatch_f) {
                    args.putString("index", "NAS");
                    args.putInt("id", 3);
                    naswatch_f = YahooIndexFragment.newInstance(args);
                }
                return naswatch_f;
            } else if (2 == position) {
                if (null == nysewatch_f) {
                    args.putString("index", "NYSE");
                    args.putInt("id", 2);
                    nysewatch_f = YahooIndexFragment.newInstance(args);
                }
                return nysewatch_f;
            } else if (1 == position) {
                if (null == djiwatch_f) {
                    args.putString("index", "DJI");
                    args.putString("country", m_country_name);
                    args.putInt("id", 1);
                    djiwatch_f = CnbcIndexFragment.newInstance(args);
                }
                return djiwatch_f;
            } else if (0 == position) {
                if (null == worldwatch_f) {
                    worldwatch_f = WorldIndexFragment.newInstance();
                }
                return worldwatch_f;
            } else
                return null;
        }

        @Override
        public int getCount() {
            // The pager shows a single page, so position 0 (World) is the only one it requests.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 4:
                    return "S&P";
                case 3:
                    return "Nasdaq";
                case 2:
                    return "Nyse";
                case 1:
                    return "Futures";
                case 0:
                    return "World";
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Recreate the page when the restored fragment is of another class
            // than the one getItem returns for this position.
            Object page = super.instantiateItem(container, position);
            // getItem returns the cached fragment for this position, so the comparison is against
            // the instance this adapter would hand out. For example, if the restored page at
            // position 0 is a YahooIndexFragment while getItem gives a WorldIndexFragment, the
            // restored page is destroyed and the slot is built again.
            Fragment expected = getItem(position);
            if (null != page && null != expected &&
                !page.getClass().getSimpleName().equals(expected.getClass().getSimpleName())) {
                // Destroying the mismatched page clears its slot, so the second
                // super.instantiateItem call has to make a new page instead of returning the
                // restored one.
                destroyItem(container, position, page);
                page = super.instantiateItem(container, position);
            }
            return page;
        }
    }

    public void setupDrawer() {

        // Drawer row i shows menuTitles[i] and opens m_draw_class_list[i], so the parser must
        // produce both lists in the same order.
        menuTitles = ui_parser.m_draw_menu_list;

        mDrawerLayout = (DrawerLayout) findViewById(AppResources.id.drawer_layout);
        mDrawerList = (ListView) findViewById(AppResources.id.left_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(AppResources.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, AppResources.drawable.ic_drawer,
                AppResources.string.drawer_open, AppResources.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // The menu is rebuilt whenever the drawer opens or closes, so menu items can
                // change with drawer state.
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        ArrayAdapter adapter =
                new ArrayAdapter<String>(this, AppResources.layout.nav_list_item, menuTitles);
        mDrawerList.setAdapter(adapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Registering the toggle as the drawer listener keeps the action bar's drawer icon in step
        // with drag and open/close events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            mDrawerLayout.closeDrawer(mDrawerList);
            ArrayList<Class<?>> list = ui_parser.m_draw_class_list;
            // Start Activity
            Intent i = new Intent(getApplicationContext(), list.get(position));
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new copy, and the extras still reach it.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("ad_key", mremove_ad);
            i.putExtra("country", m_country_name);
            startActivityForResult(i, 1);
        }
    }
}
