/*
 * Shows one currency pair in two swipeable tabs: a quote-and-chart page and a news list. The
 * activity reads the pair code, index code, country and ad flag from its launch extras into static
 * fields, creates a YahooStockClient for the country, and hosts both fragments through a two-page
 * pager adapter. Each fragment starts AsyncTasks on the thread pool that build the symbol code +
 * index + "=X", fetch data off the main thread and write it into views in onPostExecute. The
 * fragments reach the client, connection detector, options menu and refresh flag through those
 * static fields, so onCreate must run before either fragment builds its view.
 */
package com.privenix.stocktrack;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stockdata.yahoo.YahooStockClient;
import com.privenix.stocktrack.adapter.StockNewsAdapter;
import com.privenix.stocktrack.common.UI;
import com.privenix.utils.common.DecimalFormatter;
import com.privenix.utils.net.ConnectionDetector;
import com.privenix.utils.ui.AlertDialogManager;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;

public class CurrencyDetailActivity extends StFragmentActivityBase {
	/**
	 * Static so the nested static fragments and their tasks can read them; each new instance of
	 * this activity overwrites them for every fragment.
	 */
	private static String m_stockcode, m_indexcode;
	private static StockClient eqStockClient = null;
	private static AlertDialogManager alert = new AlertDialogManager();
	// Internet detector
	private static ConnectionDetector cd;
	/**
	 * Kept so background tasks can switch the refresh button's progress state after the menu
	 * exists.
	 */
	private static Menu optionsMenu;
	private static String m_country_name = "";
	private static String m_stockname = "";
	/**
	 * Whether a refresh is in progress; re-applied in onCreateOptionsMenu so a load started before
	 * the menu was built still shows.
	 */
	private static boolean progress_flag = false;
	/**
	 * Receives a copy of the latest quote's price fields in StockQuote.onPostExecute.
	 */
	private static StockName m_stock_values = new StockName();
	/**
	 * Cached here by the pager adapter so the refresh action can reach the info fragment; null
	 * until the pager first requests that page.
	 */
	private Fragment frag_stockinfo, frag_stocknews;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private SViewPager mViewPager;

	/**
	 * Bound to the add action; it only finishes the activity, returning to the previous screen.
	 */
	void addStocktoWatch() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is set before super.onCreate so it is already in place when that call
		// runs.
		content = R.layout.activity_stock_detail;
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		m_country_name = extras.getString("country");
		m_stockcode = extras.getString("code");
		m_indexcode = extras.getString("index");
		mremove_ad = extras.getBoolean("ad_key");
		// Without both a pair code and an index code no symbol can be built, so the user gets a
		// toast and the activity closes before any client or view is set up.
		if ((m_indexcode.isEmpty()) || (m_stockcode.isEmpty())) {
			Toast.makeText(
					getBaseContext(),
					"Could not get stock detail. Try again later.",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		eqStockClient = new YahooStockClient(m_country_name);

		// Creating the adapter which combines the two fragments
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),getTabCount());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (SViewPager) findViewById(R.id.pager);
		// The adapter is attached before the tab strip is bound, since the strip takes its pages
		// from the pager.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mSectionsPagerAdapter.notifyDataSetChanged();

		// Binding the tabs to the ViewPager
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);

		// Created after the fragments are attached; fragments read it once their views are built.
		cd = new ConnectionDetector(getApplicationContext());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.stock_detail, menu);
		// Applies the saved flag to the freshly inflated refresh item and keeps whatever state the
		// helper returns.
		progress_flag = UI.setRefreshActionButtonState(optionsMenu,
				progress_flag);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.action_add) {
			addStocktoWatch();
			return true;
		}
		if (itemId == R.id.action_refresh) {
			// Refresh reloads both the quote and the chart; it does nothing until the info page
			// has been created.
			if (null != frag_stockinfo) {
				((CurrencyInfoFragment) frag_stockinfo).refreshStockInfo();
				((CurrencyInfoFragment) frag_stockinfo).refreshChart();
			}
			return true;
		}
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fixed at two pages: info at position 0, news at position 1.
	 */
	private int getTabCount() {
		return 2;
	}

	// view pager for tabs
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private final int tabCount;
		private final FragmentManager mFragmentManager;

		public SectionsPagerAdapter(FragmentManager fm, int theTabCount) {
			super(fm);
			mFragmentManager = fm;
			tabCount = theTabCount;
		}

		/**
		 * @see FragmentPagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return tabCount;
		}

		/**
		 * @see FragmentPagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
			if (0 == position) {
				if (null == frag_stockinfo)
					frag_stockinfo = CurrencyInfoFragment
							.newInstance(mremove_ad);
				return frag_stockinfo;
			} else if (1 == position) {
				if (null == frag_stocknews)
					frag_stocknews = CurrencyNewsFragment
							.newInstance(mremove_ad);
				return frag_stocknews;
			}
			// Positions other than 0 and 1 get no fragment; getCount keeps the pager from asking
			// for them.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.frag_stock_info).toUpperCase(l);
			case 1:
				return getString(R.string.frag_stock_chart).toUpperCase(l);
			}
			return null;
		}
	}

	// //////////////////////stock info ///////////////////////////
	public static class CurrencyInfoFragment extends Fragment implements
			View.OnClickListener {

		/**
		 * Built once in setGraph; onClick only retitles it and each chart load swaps the data in
		 * ghSeries.
		 */
		private GraphView graphView;
		private GraphViewSeries ghSeries;
		private View mrootView;
		private StockQuote stock_task;
		private StockChartTask chart_task;
		/**
		 * df is the active x-axis format and points at one of the three formats built in
		 * onCreateView; formatLabel reads it at draw time, so switching it in onClick changes the
		 * axis labels.
		 */
		private DateFormat df, time_df, mnth_df, day_mnth_df;
		/**
		 * m_prev_but_color stays 0, which as a colour is fully transparent, so the previously
		 * selected range button loses its grey highlight.
		 */
		private int m_prev_but_id, m_prev_but_color = 0;
		private StockChart.DayType mtype;
		/**
		 * Days when mtype is DAY and months when it is MONTH, e.g. 5 with DAY for five days and 60
		 * with MONTH for five years.
		 */
		private int m_month_cnt = 5;
		private String chart_label = "5 Day Chart";
		private Boolean mRemoveAd = false;

		public CurrencyInfoFragment() {

		}

		/**
		 * Cancelling with interruption keeps a superseded task's onPostExecute from running, so an
		 * older request cannot overwrite newer chart data.
		 */
		private void cleanupCharttask() {
			if (chart_task != null) {
				chart_task.cancel(true);
				chart_task = null;
			}
		}

		private void cleanupStockInfoTask() {
			if (stock_task != null) {
				stock_task.cancel(true);
				stock_task = null;
			}
		}

		/**
		 * Hides the intraday button and the volume, EPS, dividend yield, book value and P/E fields
		 * of the shared stock layout.
		 */
		private void clearUnusedFields() {
			// hide intraday button
			TextView but_1d = (TextView) mrootView.findViewById(R.id.but_1d);
			but_1d.setVisibility(View.GONE);

			// hide volume
			TextView tv = (TextView) mrootView.findViewById(R.id.lbl_volume);
			tv.setVisibility(View.GONE);
			tv = (TextView) mrootView.findViewById(R.id.tradevolume);
			tv.setVisibility(View.GONE);

			// hide PE EPS
			tv = (TextView) mrootView.findViewById(R.id.lbl_eps);
			tv.setVisibility(View.GONE);

			tv = (TextView) mrootView.findViewById(R.id.lbl_divyield);
			tv.setVisibility(View.GONE);

			tv = (TextView) mrootView.findViewById(R.id.lbl_bookvalue);
			tv.setVisibility(View.GONE);

			tv = (TextView) mrootView.findViewById(R.id.lbl_pe);
			tv.setVisibility(View.GONE);
		}

		/**
		 * Maps each point to x = trade time and y = last price, in list order; an empty list gives
		 * an empty array.
		 */
		private GraphView.GraphViewData[] createGraphData(List<ChartData> chart_data) {
			GraphView.GraphViewData[] gvdata = new GraphView.GraphViewData[chart_data
					.size()];
			int i = 0;
			for (ChartData point : chart_data) {
				gvdata[i] = new GraphView.GraphViewData(point.trade_time,
						point.last_price);
				i++;
			}
			return gvdata;
		}

		public static CurrencyInfoFragment newInstance(Boolean remove_ad) {
			CurrencyInfoFragment fragment = new CurrencyInfoFragment();
			Bundle args = new Bundle();
			args.putBoolean("ad_key", remove_ad);
			fragment.setArguments(args);
			return fragment;
		}

		private void setGraph() {
			int graphColor = Color.rgb(200, 50, 0);

			GraphViewSeries.GraphViewSeriesStyle gvss = new GraphViewSeries.GraphViewSeriesStyle(graphColor, 3);
			// The series starts with one point so the graph has data to draw until the first
			// StockChartTask replaces it.
			GraphView.GraphViewData datas[] = { new GraphView.GraphViewData(1.0d, 2.0d), };

			ghSeries = new GraphViewSeries("Intraday", gvss, datas);

			graphView = new LineGraphView(getActivity().getBaseContext(),
					chart_label) {
				@Override
				protected String formatLabel(double value, boolean isValueX) {
					// X values are timestamps, cast to long millis and printed with whichever
					// format the selected range set.
					if (isValueX) { // transform number to time
						return df.format((long) value);
					}

					else {
						// Y values are rounded to two decimals, e.g. 74.5678 prints as 74.57;
						// infinite and NaN values are printed as they are.
						if (Double.isInfinite(value) || Double.isNaN(value))
							return Double.toString(value);
						else
							return Double.toString(DecimalFormatter.round(value,
									2));
					}

				}
			};

			graphView.addSeries(ghSeries);

			graphView.getGraphViewStyle().setNumVerticalLabels(4);
			((LineGraphView) graphView).setDrawBackground(true);
			float graph_text_size = getResources().getDimension(
					R.dimen.label_font);
			graphView.getGraphViewStyle().setTextSize(graph_text_size);

			LinearLayout layout = (LinearLayout) mrootView
					.findViewById(R.id.stock_chart);
			// Clears the chart container so a repeat call does not stack a second graph.
			layout.removeAllViews();
			layout.addView(graphView);
		}

		@Override
		public void onClick(View view) {
			int vid = view.getId();
			// Each range button sets the title, count, axis format and day/month type that the
			// next chart task reads; an unmatched id keeps the previous settings but still
			// highlights and reloads.
			if (vid == R.id.but_1d) {
				chart_label = "Intraday Chart";
				m_month_cnt = 1;
				df = time_df;
				mtype = StockChart.DayType.DAY;
			} else if (vid == R.id.but_5d) {
				chart_label = "5 Day Chart";
				m_month_cnt = 5;
				df = day_mnth_df;
				mtype = StockChart.DayType.DAY;
			} else if (vid == R.id.but_1m) {
				chart_label = "1 Month Chart";
				m_month_cnt = 1;
				df = day_mnth_df;
				mtype = StockChart.DayType.MONTH;
			} else if (vid == R.id.but_3m) {
				chart_label = "3 Months Chart";
				m_month_cnt = 3;
				df = mnth_df;
				mtype = StockChart.DayType.MONTH;
			} else if (vid == R.id.but_6m) {
				chart_label = "6 Months Chart";
				m_month_cnt = 6;
				df = mnth_df;
				mtype = StockChart.DayType.MONTH;
			} else if (vid == R.id.but_1y) {
				chart_label = "1 Year Chart";
				m_month_cnt = 12;
				df = mnth_df;
				mtype = StockChart.DayType.MONTH;
			} else if (vid == R.id.but_5y) {
				chart_label = "5 Year Chart";
				m_month_cnt = 60;
				df = mnth_df;
				mtype = StockChart.DayType.MONTH;
			}
			// Restores the previously selected button before recording and greying the new one.
			mrootView.findViewById(m_prev_but_id).setBackgroundColor(
					m_prev_but_color);
			m_prev_but_id = view.getId();
			view.setBackgroundColor(Color.GRAY);
			graphView.setTitle(chart_label);

			// Loads with the new settings; refreshChart cancels any chart load still running.
			refreshChart();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mrootView = inflater.inflate(R.layout.fragment_stock_info,
					container, false);

			Bundle args = getArguments();
			// Read in onCreateView, so getArguments must hold the key set by newInstance.
			mRemoveAd = args.getBoolean("ad_key");

			// Axis dates are shown in the country's time zone taken from the constants map, not
			// the device's.
			TimeZone tz = TimeZone
					.getTimeZone(Constants.COUNTRY_TIMEZONE_MAP
							.get(m_country_name));

			time_df = new SimpleDateFormat("hh:mm");
			time_df.setTimeZone(tz);
			mnth_df = new SimpleDateFormat("MMM-yy");
			mnth_df.setTimeZone(tz);
			day_mnth_df = new SimpleDateFormat("dd-MMM");
			day_mnth_df.setTimeZone(tz);

			LinearLayout layout = (LinearLayout) mrootView
					.findViewById(R.id.stock_chart);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();

			final float scale = getContext().getResources()
					.getDisplayMetrics().density;
			// Sets the chart height to 250 dp in pixels, rounded half up: density 2.0 gives 500.5,
			// truncated to 500; density 1.5 gives 375.
			int pixels = (int) (250 * scale + 0.5f);
			params.height = pixels;

			Button mBut = (Button) mrootView.findViewById(R.id.but_5d);
			mBut.setOnClickListener(this);

			mBut = (Button) mrootView.findViewById(R.id.but_1m);
			mBut.setOnClickListener(this);

			mBut = (Button) mrootView.findViewById(R.id.but_3m);
			mBut.setOnClickListener(this);

			mBut = (Button) mrootView.findViewById(R.id.but_6m);
			mBut.setOnClickListener(this);

			mBut = (Button) mrootView.findViewById(R.id.but_1y);
			mBut.setOnClickListener(this);

			mBut = (Button) mrootView.findViewById(R.id.but_5y);
			mBut.setOnClickListener(this);

			// The graph and ghSeries must exist before refreshChart, since the chart task's
			// onPostExecute writes into ghSeries.
			setGraph();

			refreshStockInfo();

			clearUnusedFields();
			// Matches the starting 5-day settings with the highlighted button; onClick reads this
			// id to clear the old highlight.
			m_prev_but_id = R.id.but_5d;
			mrootView.findViewById(m_prev_but_id).setBackgroundColor(
					Color.GRAY);
			df = day_mnth_df;
			// mtype must be set before the first chart task runs, because doInBackground reads it.
			mtype = StockChart.DayType.DAY;

			refreshChart();
			return mrootView;
		}

		@Override
		public void onDestroyView() {
			// Cancels pending loads so their onPostExecute does not write into views that are
			// being torn down.
			cleanupStockInfoTask();
			cleanupCharttask();
			super.onDestroyView();
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		/**
		 * Fetches the pair's quote off the main thread and fills the info page's price fields.
		 */
		class StockQuote extends AsyncTask<Void, Void, Void> {
			public StockQuote() {
				super();
			}

			StockName stock_value_all;

			@Override
			protected Void doInBackground(Void... params) {
				
				// get current stock info
				String symbol = m_stockcode + m_indexcode + "=X";
				stock_value_all = eqStockClient.getStockDetails(symbol,
						null, null);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Turns the refresh indicator off whether or not a quote came back.
				progress_flag = UI.setRefreshActionButtonState(optionsMenu,
						false);

				// A null result leaves the previously shown values and the shared copy unchanged.
				if (stock_value_all != null) {

					m_stock_values.lastprice = stock_value_all.lastprice;
					m_stock_values.dayhigh = stock_value_all.dayhigh;
					m_stock_values.daylow = stock_value_all.daylow;
					m_stock_values.low52 = stock_value_all.low52;
					m_stock_values.high52 = stock_value_all.high52;
					m_stock_values.change = stock_value_all.change;
					m_stock_values.pchange = stock_value_all.pchange;
					m_stock_values.open = stock_value_all.open;
					m_stock_values.prevclose = stock_value_all.prevclose;

					if (stock_value_all != null) {

						m_stockname = stock_value_all.compname;
						TextView tv = (TextView) mrootView
								.findViewById(R.id.stockname);
						
						tv.setText(m_stockname + " (" + m_stockcode + ")");

						// Zero change counts as a rise and is shown green; only a negative change
						// turns red.
						int color = R.color.dark_green;
						if (stock_value_all.change < 0)
							color = R.color.dark_red;

						tv = (TextView) mrootView.findViewById(R.id.lastprice);
						tv.setText(Float.toString(stock_value_all.lastprice));
						tv.setTextColor(getResources().getColor(color));

						tv = (TextView) mrootView.findViewById(R.id.change);
						// For example change 1.5 and pchange 0.456 give "1.50 (0.46%)".
						String chstr = String.format("%.2f",
								stock_value_all.change)
								+ " ("
								+ String.format("%.2f",
										stock_value_all.pchange) + "%)";
						tv.setText(chstr);
						tv.setTextColor(getResources().getColor(color));

						tv = (TextView) mrootView.findViewById(R.id.daylow_high);
						tv.setText(stock_value_all.daylow + " - "
								+ stock_value_all.dayhigh);

						tv = (TextView) mrootView
								.findViewById(R.id.low52_high52);
						tv.setText(stock_value_all.low52 + " - "
								+ stock_value_all.high52);

						tv = (TextView) mrootView
								.findViewById(R.id.openprice);
						tv.setText(Float.toString(stock_value_all.open));
						tv = (TextView) mrootView
								.findViewById(R.id.prevclose);
						tv.setText(Float.toString(stock_value_all.prevclose));
					}

				}

			}
		}

		public void refreshChart() {
			// Unlike refreshStockInfo, no alert is shown when offline; the chart is simply left as
			// it is.
			if (cd.isConnectingToInternet()) {
				cleanupCharttask();
				chart_task = new StockChartTask();
				try {
					// Passes code, index and count as strings; the task reads only the count at
					// index 2. If the pool rejects the task, the chart is not reloaded.
					chart_task.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, m_stockcode,
							m_indexcode, Integer.toString(m_month_cnt));
				} catch (RejectedExecutionException exe) {
				}
			}
		}

		public void refreshStockInfo() {
			// Check if Internet present
			if (!cd.isConnectingToInternet()) {
				// Internet Connection is not present
				alert.showAlertDialog(getActivity(),
						"Internet Connection Error",
						"Please connect to working Internet connection", false);
				// stop executing code by return
				return;
			} else {
				// Only one quote load runs at a time; the previous one is cancelled before the new
				// one starts.
				cleanupStockInfoTask();
				stock_task = new StockQuote();
				try {
					stock_task.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
					// Set after executeOnExecutor, so a rejected task does not leave the refresh
					// indicator spinning.
					progress_flag = UI.setRefreshActionButtonState(optionsMenu,
							true);
				} catch (RejectedExecutionException exe) {
				}
				m_country_name.equals("-IN");
			}
		}

		/**
		 * Loads chart points for the current range and replaces the graph series, showing the
		 * progress bar while it runs.
		 */
		class StockChartTask extends AsyncTask<String, Void, Void> {

			ProgressBar pb;
			List<ChartData> ch_data;
			int month_cnt;
			com.privenix.utils.net.ResultPair response = null;

			public StockChartTask() {
				super();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pb = (ProgressBar) mrootView.findViewById(R.id.progressBar);
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(String... params) {
				// month count for the graph range
				// Carries the day or month count passed as a string by refreshChart.
				month_cnt = Integer.parseInt(params[2]);

				// Same symbol as the quote task, for example code "EUR" and index "USD" give
				// "EURUSD=X".
				String symbol = m_stockcode + m_indexcode + "=X";

				// call the finance api
				ch_data = eqStockClient.getStockChart(symbol, null, mtype,
						month_cnt);

				return null;
			}

			@Override	
			protected void onPostExecute(Void result) {
				// The progress bar is hidden even when no data came back.
				pb.setVisibility(View.GONE);
				if (ch_data != null) {
					try{
						// If GraphView rejects the data with an IllegalArgumentException, the
						// previous series stays on screen.
						ghSeries.resetData(createGraphData(ch_data));
					}
					catch(IllegalArgumentException iae){
						
					}
				}
			}
		}

	}

	// /////////////////News tab//////////////////////////

	public static class CurrencyNewsFragment extends Fragment {
		/**
		 * Lists news for the pair; selecting an item opens its link in WebViewActivity.
		 */
		ListView news_lv;
		StockNewsTask news_task;
		StockNewsAdapter news_lst_adap;
		View mrootView;
		/**
		 * Backing list handed to the adapter; each load replaces its contents through the adapter.
		 */
		List<StockNewsItem> gnews = new ArrayList<StockNewsItem>();
		Boolean mRemoveAd = false;

		/**
		 * Cancelling with interruption keeps a superseded news load from filling the list.
		 */
		private void cleanup_task() {
			if (news_task != null) {
				news_task.cancel(true);
				news_task = null;
			}
		}

		public CurrencyNewsFragment() {

		}

		static CurrencyNewsFragment newInstance(Boolean remove_ad) {
			CurrencyNewsFragment fragment = new CurrencyNewsFragment();
			Bundle args = new Bundle();
			args.putBoolean("ad_key", remove_ad);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			mrootView = inflater.inflate(R.layout.fragment_stock_news,
					container, false);

			Bundle args = getArguments();
			mRemoveAd = args.getBoolean("ad_key");

			// news list
			news_lv = (ListView) mrootView.findViewById(R.id.newslist);
			news_lst_adap = new StockNewsAdapter(getActivity(), R.id.newslist,
					gnews);
			news_lv.setAdapter(news_lst_adap);

			// Passes the item's url with the ad flag and country; REORDER_TO_FRONT brings an
			// existing WebViewActivity forward instead of stacking another.
			news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> lv, View viewClicked,
						int position, long id) {

					StockNewsItem sn = (StockNewsItem) lv
							.getItemAtPosition(position);
					String link = sn.getUrl();

					Intent i = new Intent(getContext(), WebViewActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.putExtra("url", link);
					i.putExtra("ad_key", mRemoveAd);
					i.putExtra("country", m_country_name);

					startActivityForResult(i, 1);
				}
			});
			// Loads news each time the view is created; an offline start shows the alert and
			// leaves the list empty.
			refreshStockNews();
			return mrootView;
		}

		public void refreshStockNews() {
			// Check if Internet present
			if (!cd.isConnectingToInternet()) {
				// Internet Connection is not present
				alert.showAlertDialog(getActivity(),
						"Internet Connection Error",
						"Please connect to working Internet connection", false);
				// stop executing code by return
				return;
			} else {

				cleanup_task();
				news_task = new StockNewsTask();

				try {
					news_task.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException exe) {
				}
			}
		}

		@Override
		public void onDestroyView() {
			// Stops a pending load so its onPostExecute does not touch the destroyed view.
			cleanup_task();
			super.onDestroyView();
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		class StockNewsTask extends AsyncTask<Void, Void, Void> {
			/**
			 * Holds this load's result; it shadows the fragment's list and is only copied into the
			 * adapter on success.
			 */
			List<StockNewsItem> gnews;

			public StockNewsTask() {
				super();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((ProgressBar) mrootView.findViewById(R.id.progressBar))
						.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// get the pair's news, by the symbol that quote and chart use
				gnews = eqStockClient.getStockNews(m_stockcode + m_indexcode + "=X", null);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				((ProgressBar) mrootView.findViewById(R.id.progressBar))
						.setVisibility(View.GONE);

				// A failed fetch keeps whatever list was shown before.
				if (gnews == null) {
					return;
				}
				
				// Clear then addAll replaces the whole list, so repeated refreshes never duplicate
				// items.
				news_lst_adap.clear();
				news_lst_adap.addAll(gnews);
				news_lst_adap.notifyDataSetChanged();
			}
		}
	}

}
