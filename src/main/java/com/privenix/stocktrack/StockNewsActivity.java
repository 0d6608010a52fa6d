/*
 * Shows a three-tab pager of market data for the country named in the launching intent, with a
 * navigation drawer for moving to other screens. onCreate reads the "country" and "ad_key" extras,
 * parses the UI configuration for that country, and builds the StockClient. It then wires up the
 * pager, the tab strip and the drawer. The nested fragments are static, so they reach the client,
 * the connection detector and the country through static fields that onCreate must have set. Each
 * tab loads its list on a background AsyncTask whenever it becomes visible and fills its adapter
 * when the task finishes.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stocktrack.adapter.DivListAdapter;
import com.privenix.stocktrack.adapter.NewsListAdapter;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.utils.net.ConnectionDetector;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class StockNewsActivity extends StFragmentActivityBase {

	/**
	 * Static so the static nested fragments can read it; set in onCreate and passed on in every
	 * intent this screen starts.
	 */
	private static String m_country_name;
	/**
	 * Shared with the fragments' background tasks, which call it off the UI thread; rebuilt for
	 * the current country on each onCreate.
	 */
	private static StockClient eqStockClient;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private UIConfigParser ui_parser;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ArrayList<String> menuTitles;
	
	/**
	 * Fragment instances cached by the pager adapter, created on the first getItem for their
	 * position.
	 */
	private ReccoFragment recco_f;
	private Fragment market_f;
	private ExDateFragment exdate_f;

	private SViewPager mViewPager;
	/**
	 * Static so the fragments' fetchNews can check connectivity; null until onCreate has run.
	 */
	private static ConnectionDetector cd;
	/**
	 * A single static reference that each fragment's task overwrites with its own progress bar
	 * before hiding it.
	 */
	private static ProgressBar pb;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to one of the
	 * sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		private final FragmentManager mFragmentManager;
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			
			// Position 0 is market news, 1 is ex-dates and 2 is recommendations, the same order as
			// getPageTitle. Because the instances are cached in activity fields, repeated calls
			// return the same fragment, and any position above 2 returns null.
			if (position == 0) {
				if(market_f == null)
					market_f = MarketFragment.newInstance();
				return market_f;
			} else if (1 == position) {
				if(exdate_f == null)
					exdate_f = ExDateFragment.newInstance(position);
				return exdate_f;
			} else if (2 == position) {
				if(recco_f == null)
					recco_f = ReccoFragment.newInstance(position);
				return recco_f;
			}
			
			return null;
		}

		@Override
		public int getCount() {
			// Must match the number of branches in getItem and getPageTitle; raising it without
			// adding a branch makes getItem return null for the new page.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the device's default locale, so casing follows the
			// user's language rules.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(AppResources.string.market_section).toUpperCase(l);
			case 1:
				return getString(AppResources.string.exdate_section).toUpperCase(l);
			case 2:
				return getString(AppResources.string.recco_section).toUpperCase(l);
			}
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the findViewById calls below depend on the layout being in
		// place once the base class returns.
		content = AppResources.layout.activity_stock_news;
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The launching intent must carry extras with a "country" entry; getExtras returns null
		// otherwise, and the next line would throw.
		Bundle intentExtras = intent.getExtras();
		m_country_name = intentExtras.getString("country");
		mremove_ad = intentExtras.getBoolean("ad_key");

		ui_parser = UIConfigParser.getInstance(getBaseContext());
		// Parsed for the chosen country before setupDrawer and onResume, which read the parser's
		// drawer title and class lists.
		ui_parser.parse(m_country_name);
		
		eqStockClient = StockClientBuilder.getEqStockClient(getApplicationContext(), m_country_name);

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (SViewPager) findViewById(AppResources.id.pager);
		// The adapter has to be attached before the tab strip is bound, because the strip builds
		// its tabs from the pager's adapter and page titles.
		mViewPager.setAdapter(mSectionsPagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(AppResources.id.tabs);
		tabs.setViewPager(mViewPager);

		setupDrawer();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		cd = new ConnectionDetector(getApplicationContext());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(AppResources.menu.stock_news, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at the home icon. Only when it does not consume
		// the event does the home case finish this activity.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state restore so the drawer indicator matches whether the drawer was left
		// open or closed.
		mDrawerToggle.syncState();
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Open the screen chosen in the drawer
			mDrawerLayout.closeDrawer(mDrawerList);

			// The tapped position indexes the class list directly, so the title list and the class
			// list must stay parallel, entry for entry.
			Class<?> cls = ui_parser.m_draw_class_list.get(position);

			Intent intent = new Intent(getApplicationContext(), cls);
			// REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
			// stacking a new one. The ad flag and country are forwarded because screens opened
			// from the drawer read the same extras this one requires.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("ad_key", mremove_ad);
			intent.putExtra("country", m_country_name);
			StockNewsActivity.this.startActivityForResult(intent, 1);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Looks up this class in the drawer list to highlight its entry and set its title. The
		// class must be in the list: indexOf gives -1 otherwise, and menuTitles.get(-1) throws.
		mDrawerList.setItemChecked(UIConfigParser.m_draw_class_list
				.indexOf(getClass()), true);
		setTitle(menuTitles.get(UIConfigParser.m_draw_class_list
				.indexOf(getClass())));

	}

	public void setupDrawer() {
		// The parser's list object itself, with no copy made, so the drawer shows exactly the
		// titles parsed for this country.
		menuTitles = UIConfigParser.m_draw_menu_list;

		mDrawerLayout = (DrawerLayout) findViewById(AppResources.id.drawer_layout);

		mDrawerList = (ListView) findViewById(AppResources.id.left_drawer);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		mDrawerLayout = (DrawerLayout) findViewById(AppResources.id.drawer_layout);
		// Invalidating the options menu on open and close makes the action bar rebuild its menu
		// for the new drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				AppResources.drawable.ic_drawer, AppResources.string.drawer_open, AppResources.string.drawer_close) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}
		};

		// Set the adapter for the list view
		mDrawerList.setAdapter(new ArrayAdapter(this, AppResources.layout.nav_list_item,
				menuTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Registering the toggle as the drawer listener is what makes its onDrawerOpened and
		// onDrawerClosed overrides run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	/**
	 * Fragment listing the buzzing market news; a tap opens the article.
	 */
	public static class MarketFragment extends Fragment {
		/**
		 * Starts as the empty list given to the adapter; each finished fetch replaces it with the
		 * fetched list, so tap positions index the same rows the adapter shows.
		 */
		List<RSSNewsData> rss_data_arr;
		ListView news_lv;
		NewsListAdapter news_lst_adap;
		View mrootView;
		RSSNews news_task;

		public MarketFragment() {
		}

		static MarketFragment newInstance() {
			return new MarketFragment();
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mrootView = inflater.inflate(AppResources.layout.frag_market, container, false);
			rss_data_arr = new ArrayList<RSSNewsData>();
			
			news_lv = (ListView) mrootView.findViewById(android.R.id.list);;
			news_lst_adap = new NewsListAdapter(getActivity(),android.R.id.list, rss_data_arr, true);
			news_lv.setAdapter(news_lst_adap);
			news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the link from rss_data_arr at the tapped position. This stays in step
					// with the adapter because onPostExecute assigns that list just before loading
					// the adapter with the same items.
					String news_link = rss_data_arr
							.get(position).link;
					Intent intent = new Intent(getActivity().getBaseContext(),
							WebViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra(
							"url",
							news_link);
					// The article view always gets false here, whatever ad flag the activity
					// received.
					intent.putExtra("ad_key",
							false);
					intent.putExtra("country",
							m_country_name);
					MarketFragment.this
							.startActivityForResult(intent, 1);
				}
			});
			return mrootView;
		}
		
		@Override
		public void onDestroyView() {
			// Cancelling before the view goes away means AsyncTask calls onCancelled instead of
			// onPostExecute, so no result reaches the torn-down list.
			cleanup_task();
			super.onDestroyView();
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// Loading is triggered only here, each time the tab becomes visible, not in
			// onCreateView. This can run before the view exists, which is why onPostExecute checks
			// mrootView and the adapter for null.
			if (isVisibleToUser) {
				fetchNews();
			}
		}


		private void cleanup_task() {
			if (news_task != null) {
				// cancel(true) also interrupts the worker thread if doInBackground is running.
				news_task.cancel(true);
				news_task = null;
			}
		}

		private void fetchNews() {
			// With no connection, no task is started and only a toast is shown. The getActivity
			// check covers calls made while the fragment is detached.
			if (!cd.isConnectingToInternet()) {
				if(getActivity() != null)
					Toast.makeText(getActivity().getApplicationContext(),
						"Internet connectivity unavailable", Toast.LENGTH_SHORT)
						.show();
			}else {
				// Cancels any earlier fetch first, so at most one task per fragment is active at a
				// time.
				cleanup_task();
				news_task = new RSSNews();

				try {
					// The thread pool lets the three tabs' fetches run side by side instead of
					// queuing on AsyncTask's serial executor. If the pool rejects the task,
					// nothing is retried and the list keeps its current rows.
					news_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException ree) {
				}
			}
		}

		class RSSNews extends AsyncTask<Void, Void, Void> {
			/**
			 * Holds the result of this one task; it is published to the fragment only in
			 * onPostExecute, on the UI thread.
			 */
			List<RSSNewsData> rss_data_arr_t;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				rss_data_arr_t = eqStockClient.getRss(
						"MC", StockClient.RSSType.BUZZING);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mrootView != null) {
					// The progress bar is hidden whenever the task completes, even when nothing
					// was fetched.
					pb = (ProgressBar) mrootView
							.findViewById(AppResources.id.progressBar);
					pb.setVisibility(View.GONE);
				}

				// A null result leaves the currently shown rows unchanged.
				if(news_lst_adap != null && rss_data_arr_t != null){
					rss_data_arr = rss_data_arr_t;
					news_lst_adap.clear();
					news_lst_adap.addAll(rss_data_arr_t);
					news_lst_adap.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Fragment listing the recommendation news.
	 */
	public static class ReccoFragment extends Fragment {
		List<RSSNewsData> rss_data_arr;
		ListView news_lv;
		NewsListAdapter news_lst_adap;
		View mrootView;
		RSSNews news_task;

		public ReccoFragment() {
		}

		static ReccoFragment newInstance(int num) {
			return new ReccoFragment();
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Uses the same layout as the ex-date tab. No item click listener is set, so tapping a
			// row does nothing.
			mrootView = inflater.inflate(AppResources.layout.frag_exdate, container, false);
			rss_data_arr = new ArrayList<RSSNewsData>();
			
			news_lv = (ListView) mrootView.findViewById(android.R.id.list);;
			news_lst_adap = new NewsListAdapter(getActivity(),android.R.id.list, rss_data_arr, false);
			news_lv.setAdapter(news_lst_adap);
			return mrootView;
		}
		
		@Override
		public void onDestroyView() {
			cleanup_task();
			super.onDestroyView();
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (isVisibleToUser) {
				fetchNews();
			}
		}

		private void cleanup_task() {
			if (news_task != null) {
				news_task.cancel(true);
				news_task = null;
			}
		}

		private void fetchNews() {
			if (!cd.isConnectingToInternet()) {
				if(getActivity() != null)
					Toast.makeText(getActivity().getApplicationContext(),
						"Internet connectivity unavailable", Toast.LENGTH_SHORT)
						.show();
			}else {
				cleanup_task();
				news_task = new RSSNews();

				try {
					news_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException ree) {
				}
			}
		}

		class RSSNews extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The result replaces the fragment's own list directly, and onPostExecute then
				// copies it into the adapter.
				rss_data_arr = eqStockClient.getRss(
						"MC", StockClient.RSSType.RECCOS);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mrootView != null) {
					pb = (ProgressBar) mrootView
							.findViewById(AppResources.id.progressBar);
					pb.setVisibility(View.GONE);
				}

				// A null result leaves the rows unchanged; otherwise the adapter is cleared and
				// refilled with the whole fetched list.
				if(news_lst_adap != null && rss_data_arr != null){
					news_lst_adap.clear();
					news_lst_adap.addAll(rss_data_arr);
					news_lst_adap.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Fragment listing the stock ex-dates.
	 */
	public static class ExDateFragment extends Fragment {
		/**
		 * Backing list handed to the DivListAdapter in onCreateView, later replaced by the
		 * background task's result.
		 */
		List<StockExDateInfo> stockExDateInfos;
		ListView news_lv;
		DivListAdapter news_lst_adap;
		View mrootView;
		RSSNews news_task;

		public ExDateFragment() {
		}

		static ExDateFragment newInstance(int num) {
			return new ExDateFragment();
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mrootView = inflater.inflate(AppResources.layout.frag_exdate, container, false);
			stockExDateInfos = new ArrayList<StockExDateInfo>();
			
			news_lv = (ListView) mrootView.findViewById(android.R.id.list);;
			news_lst_adap = new DivListAdapter(getActivity(),android.R.id.list, stockExDateInfos);
			news_lv.setAdapter(news_lst_adap);
			return mrootView;
		}
		
		@Override
		public void onDestroyView() {
			cleanup_task();
			super.onDestroyView();
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (isVisibleToUser) {
				fetchNews();
			}
		}

		private void cleanup_task() {
			if (news_task != null) {
				news_task.cancel(true);
				news_task = null;
			}
		}

		private void fetchNews() {
			if (!cd.isConnectingToInternet()) {
				if(getActivity() != null)
					Toast.makeText(getActivity().getApplicationContext(),
						"Internet connectivity unavailable", Toast.LENGTH_SHORT)
						.show();
			}else {
				cleanup_task();
				news_task = new RSSNews();

				try {
					news_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException ree) {
				}
			}
		}

		class RSSNews extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Takes no country or source argument; the ex-dates come from whatever client
				// onCreate built for the chosen country.
				stockExDateInfos = eqStockClient.getStockExDate();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The refresh is posted through the activity, so getActivity must still be
				// attached when the task finishes.
				getActivity().runOnUiThread(new Runnable() {
				    public synchronized void run() {

				    	if (mrootView != null) {
							pb = (ProgressBar) mrootView
									.findViewById(AppResources.id.progressBar);
							pb.setVisibility(View.GONE);
						}

						// When the fetch returned null, the previous rows stay in place.
						if(news_lst_adap != null && stockExDateInfos != null){
							news_lst_adap.clear();
							news_lst_adap.addAll(stockExDateInfos);
							news_lst_adap.notifyDataSetChanged();
						}
				    }
				});
				
			}

		}
	}
}
