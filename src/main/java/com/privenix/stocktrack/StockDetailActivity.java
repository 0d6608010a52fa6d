/*
 * Shows the detail screen for one stock. It is a two-page pager: one page shows the quote and a
 * chart, the other shows news, and an action saves the stock to the watch list through
 * StockTrackDB. onCreate copies the country suffix, stock code and market index from the launching
 * intent into static fields and picks the equity StockClient for that country. The nested
 * fragments and their AsyncTasks read those static fields, the static client and the connection
 * detector, so onCreate must finish before any fragment loads data. Each fragment runs its network
 * work on the thread pool executor, cancels an earlier task before starting a new one, and writes
 * results into its own inflated root view.
 */
package com.privenix.stocktrack;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;
import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stocktrack.adapter.StockNewsAdapter;
import com.privenix.stocktrack.common.StockClientBuilder;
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
import java.util.concurrent.RejectedExecutionException;

import com.privenix.utils.net.ResultPair;

public class StockDetailActivity extends StFragmentActivityBase
{
    /**
     * Created in onCreate and shared by both static fragments, which check it before every network
     * request.
     */
    private static ConnectionDetector cd;
    /**
     * Stock code and market index from the launching intent; static so the static fragments and
     * their tasks can read them without a reference to the activity.
     */
    private static String m_stockcode,m_indexcode;
    private static AlertDialogManager alert = new AlertDialogManager();
    /**
     * Country suffix from the intent, such as "-IN" or "-SG". It chooses the stock clients,
     * decides how the symbol is built, sets the price precision and decides whether the web chart
     * fallback is used.
     */
    private static String m_country_name = "";

    /**
     * Equity client chosen for the country in onCreate; the quote, chart and news tasks all query
     * it from background threads.
     */
    private static StockClient eqStockClient;

    private UIConfigParser ui_parser;

    /**
     * The adapter that will provide fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The pager that will host the section contents.
     */
    private SViewPager mViewPager;

    /**
     * Obtained in onCreate and used only by addStocktoWatch to store the watched stock.
     */
    private StockTrackDB.DatabaseHelper mOpenHelper= null;

    /**
     * Fragments are cached here so the pager adapter hands back the same instance each time it
     * asks for a page.
     */
    private StockInfoFragment frag_stockinfo;
    private Fragment frag_stocknews;
    /**
     * Saves the current code and market as a watch-list row, then ends the activity with RESULT_OK
     * and a "result" message for the caller to show. The guard shows a toast and calls finish when
     * either value is empty.
     */
    void addStocktoWatch()
	{
		ContentValues values = new ContentValues();

		if(m_indexcode.isEmpty() || m_stockcode.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					"Could not add to stock watch. Try again later.", Toast.LENGTH_SHORT).show();
			finish();
		}

		// The column keys "code" and "market" are the names passed to the database helper.
		values.put("code", m_stockcode);
		values.put("market", m_indexcode);

		mOpenHelper.addStocktoWatch(values);

		// The result intent carries only a text message; the caller receives it through
		// onActivityResult because the activity was started for a result.
		Intent data = new Intent();
        data.putExtra("result", "Added to Stock Watch");
        setResult(RESULT_OK,data);
        finish();
	}
    
    	@Override
    protected void onCreate(Bundle savedInstanceState) {
	// The layout id goes into the inherited content field ahead of super.onCreate; the pager and
	// tabs looked up below are ids in that layout.
	content = R.layout.activity_stock_detail;
	super.onCreate(savedInstanceState);

        Bundle data = getIntent().getExtras();

        // These extras become the static values that every fragment task reads later. mremove_ad
        // is passed on to the news fragment.
        m_country_name      = data.getString("country");
        m_stockcode         = data.getString("code");
        m_indexcode         = data.getString("index");
        mremove_ad          = data.getBoolean("ad_key");

        // An empty code or index ends the activity before any client, pager or helper is set up,
        // so no fragment is ever created with missing values.
        if(m_indexcode.isEmpty() || m_stockcode.isEmpty()) {
            Toast.makeText(getApplicationContext(),
                    "Could not get stock detail. Try again later.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The client depends on the country, so it is built after the extras are read and before
        // the pager creates fragments that query it.
        eqStockClient   = StockClientBuilder.getEqStockClient(getApplicationContext(),m_country_name);

        ui_parser   = UIConfigParser.getInstance(getBaseContext());
        ui_parser.parse(m_country_name);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (SViewPager) findViewById(R.id.pager);
        // The tab strip is bound after the adapter is set, so it can read the page count and
        // titles from the adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setViewPager(mViewPager);

        mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getBaseContext());

        final android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The detector is created at the end of onCreate. The fragments use it only when their
        // views are created, which happens after this method returns.
        cd = new ConnectionDetector(getApplicationContext());

    }

 /**
     * A pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final FragmentManager mFragmentManager;
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            // Position 0 is the quote and chart page and position 1 is the news page. Any other
            // position returns null, but getCount limits positions to 0 and 1.
            if(position == 0) {
                // The instance is reused from the activity field, so a second request for position
                // 0 returns the same fragment rather than a fresh one.
                if(frag_stockinfo == null)
                    frag_stockinfo = StockInfoFragment.newInstance(position);
                fragment = frag_stockinfo;
            }
            else if (1 == position){
                if(frag_stocknews == null)
                     frag_stocknews = StockNewsFragment.newInstance(mremove_ad);
                fragment = frag_stocknews;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            Locale l = Locale.getDefault();
            // Titles are upper-cased with the default locale; for example, a resource text "info"
            // becomes "INFO". Page 1 takes its title from the frag_stock_chart string resource.
            switch (position) {
                case 0:
                    title = getString(R.string.frag_stock_info).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.frag_stock_chart).toUpperCase(l);
                    break;
            }
            return title;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stock_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle action bar item clicks here.
        int id = item.getItemId();
        // The add action stores the stock and closes the screen; the home button only closes it.
        if (id == R.id.action_add) {
        	addStocktoWatch();
        	return true;
        }
        else if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the quote fields and a line chart on one page. Seven range buttons change the chart
     * type, the requested period and the label format before a new chart task runs.
     */
    public static class StockInfoFragment extends Fragment implements View.OnClickListener {
        private GraphView graphView;
        private GraphViewSeries ghSeries;

        private View mrootView;

        /**
         * Current formatter for x-axis labels. It points at one of the three formatters below and
         * is switched by onClick to match the chosen range.
         */
        private DateFormat df;

        private DateFormat time_df;
        private DateFormat mnth_df;
        private DateFormat day_mnth_df;

        /**
         * At most one quote task and one chart task are kept; each refresh cancels the previous
         * task before starting its own.
         */
        private StockQuote stock_task;
        private StockChartTask chart_task;

        /**
         * Day or month mode passed to getStockChart together with the period count.
         */
        private StockChart.DayType mtype;

        /**
         * Background restored on the previously selected button. 0 is Color.TRANSPARENT, so the
         * old button loses its gray highlight.
         */
        private int m_prev_but_color = 0;
        private int m_prev_but_id;

        private String chart_label = "Intraday Chart";

        public static StockInfoFragment newInstance(int pos) {
            return new StockInfoFragment();
        }

        /**
         * cancel(true) interrupts the background thread, and AsyncTask skips onPostExecute for a
         * cancelled task, so no result is written into views that are being torn down.
         */
        private void cleanup_task() {
            if (stock_task != null) {
                stock_task.cancel(true);
                stock_task = null;
            }

            if (chart_task != null) {
                chart_task.cancel(true);
                chart_task = null;
            }
        }

        /**
         * Maps each point in list order to x = trade_time and y = last_price. The array is sized
         * to the list, so an empty list gives an empty array.
         */
        private GraphViewData[] createGraphData(List<ChartData> ch_data) {
            int i=0;
            GraphViewData[] gh_data = new GraphViewData[ch_data.size()];
            for(ChartData ch : ch_data)
            {
                GraphViewData gh = new GraphViewData(ch.trade_time, ch.last_price);
                gh_data[i++] = gh;
            }
            return gh_data;
        }

        private void setGraph() {
            final int red = Color.rgb(200, 50, 00);

            // graph with dynamically generated horizontal and vertical labels
            GraphViewSeriesStyle gh_style = new GraphViewSeriesStyle(red, 3);
            // A single placeholder point so the series has data before the first chart result
            // replaces it through resetData.
            GraphViewData gh[] = { new GraphViewData(1, 2.0d) };

            ghSeries = new GraphViewSeries("Intraday",  gh_style, gh);

            graphView = new LineGraphView(
                    getActivity().getBaseContext()
                    , chart_label
            ) {
                @Override
                protected String formatLabel(double value, boolean isValueX) {
                    String res ;
                    if (isValueX) {
                        res = df.format((long) value);
                    } else {
                        if(Double.isInfinite(value) || Double.isNaN(value))
                        {
                            res = Double.toString(value);
                        }
                        else {
                            res = Double.toString(DecimalFormatter.round(value, 2));
                        }
                    }
                    return  res;
                }
            };

            graphView.addSeries(ghSeries);
            graphView.getGraphViewStyle().setNumVerticalLabels(4);
            ((LineGraphView) graphView).setDrawBackground(true);


            graphView.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.label_font));
            LinearLayout layout = (LinearLayout) mrootView.findViewById(R.id.stock_chart);
            // Clears any earlier chart view so that only the new graph is shown.
            layout.removeAllViews();
            layout.addView(graphView);
        }

        public void refreshStockInfo() {
            // Going offline shows an alert and starts no request, so the progress bar stays as it
            // was.
            if (!cd.isConnectingToInternet()) {
                alert.showAlertDialog(getActivity(), "Internet Connection Error",
                        "Please connect to working Internet connection", false);
                return;
            }

            cleanup_task();

            stock_task = new StockQuote();
            try {
                // If the pool rejects the task, the exception is ignored and stock_task holds a
                // task that never started; cancelling it later does no harm.
                stock_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch(RejectedExecutionException exception){
                // Just ignore the Task if theres a Rejection
            }
        }

        /**
         * Unlike refreshStockInfo, this returns silently when offline. month_cnt is handed to the
         * task as its only parameter.
         */
        public void refreshChart(int month_cnt) {

            if (!cd.isConnectingToInternet()) {
                return;
            }

            // In case there was already a task running, cancel it.
            if (chart_task != null) {
                chart_task.cancel(true);
                chart_task = null;
            }

            chart_task = new StockChartTask();
            try {
                chart_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, month_cnt);
            }
            catch(RejectedExecutionException exception){
                // Just ignore the Task if theres a Rejection
            }
        }

        /**
         * Fetches the quote in the background and fills the quote text views in onPostExecute.
         */
        class StockQuote extends AsyncTask<Void, Void, Void> {
            StockName stock_values;
	    ArrayList<ChartData> ch_data;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... args) {

                // The country suffix is appended only when the country is not one of the five
                // listed and the global source is "cn". For example, code "ABC" with suffix "-XY"
                // becomes "ABC-XY"; with "-US" it stays "ABC".
                String sy_name = m_stockcode;
                if((!m_country_name.equals("-IN") &&
                    !m_country_name.equals("-SG") &&
                    !m_country_name.equals("-AU") &&
                    !m_country_name.equals("-CA") &&
                    !m_country_name.equals("-US")) &&
                    Constants.Global.eqSource.equals("cn"))
                {
                    sy_name += m_country_name;
                }

                stock_values = eqStockClient.getStockDetails(sy_name, m_indexcode,null );
                // A null quote from the main client triggers one retry with the secondary client.
                // The symbol is rebuilt so that every country except "-IN" gets its suffix: "ABC"
                // with "-US" becomes "ABC-US", while with "-IN" it stays "ABC".
                if(null == stock_values) {
                    // Fall back to the secondary stock client
                    sy_name = m_stockcode;
                    if(!m_country_name.equals("-IN")) {
                        sy_name = m_stockcode + m_country_name;
                    }
                    StockClient eqSecStockClient = StockClientBuilder.getEqSecStockClient(getContext(),m_country_name);
                    stock_values = eqSecStockClient.getStockDetails(sy_name, m_indexcode,null );
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute already runs on the UI thread, and runOnUiThread then runs the
                // action immediately.
                getActivity().runOnUiThread(new Runnable() {
			public synchronized void run() {
			    ProgressBar pb = (ProgressBar) mrootView.findViewById(R.id.progressBar);
			    // The progress bar is hidden even when no quote was found, so a failed load does
			    // not leave it spinning.
			    pb.setVisibility(View.GONE);

			    StockName stock_values = StockQuote.this.stock_values;

			    if(null == stock_values)
				return;

			    String stock_name = stock_values.compname;
			    ((TextView) mrootView.findViewById(R.id.stockname)).setText
				    (stock_name + " (" + m_stockcode + ")");

			    // Prices use two decimals and "-SG" uses three; for example, 12.5 shows as "12.50"
			    // or "12.500".
			    String ch_fmt = "%.02f";
			    int color_id = R.color.dark_green;

			    if(m_country_name.equals("-SG")) {
				ch_fmt = "%.03f";
			    }

			    // A change of 0 counts as a gain and is shown green. For example, change -0.5 with
			    // pchange -1.234 shows "-0.50 (-1.23%)" in dark red, and the last price uses the
			    // same color.
			    if(StockQuote.this.stock_values.change >= 0)
				color_id = R.color.dark_green;
			    else
				color_id = R.color.dark_red;

			    TextView last_price_tv = ((TextView) mrootView.findViewById(R.id.lastprice));
			    last_price_tv.setText(String.format(ch_fmt, StockQuote.this.stock_values.lastprice));
			    last_price_tv.setTextColor(ContextCompat.getColor(getContext(),color_id));

			    TextView chng_tv = (TextView) mrootView.findViewById(R.id.change);
			    chng_tv.setText(String.format(ch_fmt, StockQuote.this.stock_values.change) + " (" +
				    String.format("%.02f",StockQuote.this.stock_values.pchange) + "%)");
			    chng_tv.setTextColor(ContextCompat.getColor(getContext(),color_id));

			    ((TextView) mrootView.findViewById(R.id.daylow_high)).setText
				    (StockQuote.this.stock_values.daylow + " - " + StockQuote.this.stock_values.dayhigh);
			    ((TextView) mrootView.findViewById(R.id.low52_high52)).setText
				    (StockQuote.this.stock_values.low52 + " - " + StockQuote.this.stock_values.high52);
			    ((TextView) mrootView.findViewById(R.id.openprice)).setText
				    (String.format(ch_fmt, StockQuote.this.stock_values.open));
			    ((TextView) mrootView.findViewById(R.id.tradevolume)).setText
				    (StockQuote.this.stock_values.volume);
			    ((TextView) mrootView.findViewById(R.id.prevclose)).setText
				    (String.format(ch_fmt, StockQuote.this.stock_values.prevclose));
			    ((TextView) mrootView.findViewById(R.id.eps)).setText
				    (String.format("%.2f", StockQuote.this.stock_values.eps));
			    ((TextView) mrootView.findViewById(R.id.pe)).setText
				    (String.format("%.2f", StockQuote.this.stock_values.pe));
			    ((TextView) mrootView.findViewById(R.id.divyield)).setText
				    (String.format("%.2f", StockQuote.this.stock_values.divyield));
			    ((TextView) mrootView.findViewById(R.id.bookvalue)).setText
				    (String.format("%.2f", StockQuote.this.stock_values.pb));
			}
		    }
         );
             }
         }

        /**
         * Fetches chart points for the current mtype and period and loads them into the existing
         * series. With no data and a country other than "-IN", it swaps the chart for a web view
         * instead.
         */
        class StockChartTask extends AsyncTask<Integer, Void, Void> {
            List<ChartData> ch_data;
            int month_cnt;
            ResultPair response = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Integer... params) {
                // The period count is read from the single parameter passed by refreshChart.
                month_cnt = params[0];
                ch_data = eqStockClient.getStockChart(m_stockcode, m_indexcode,mtype,month_cnt);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Activity activity = getActivity();
                // Returns if the fragment is no longer attached, because the views cannot be
                // updated then.
                if(activity == null)
                    return;

                activity.runOnUiThread(new Runnable() {
                                           public synchronized void run() {
                                               ProgressBar pb = (ProgressBar) mrootView.findViewById(R.id.progressBar);
                                               pb.setVisibility(View.GONE);

                                               if(null != StockChartTask.this.ch_data) {
						   try {
						       // resetData keeps the same series object, so the graph redraws
						       // without being rebuilt. If resetData throws an
						       // IllegalArgumentException, the previous points stay on screen.
						       ghSeries.resetData(createGraphData(StockChartTask.this.ch_data));
						   }
						   catch(IllegalArgumentException e) {
						       // Keep the previous chart data
						   }
					       }
		                               else if(!m_country_name.equals("-IN"))
                                               {
                                                   ((LinearLayout)mrootView.findViewById(R.id.stock_chart)).setVisibility(View.GONE);
                                                   // The graph layout is hidden and the web view is
                                                   // shown. Without an index code the web view stays
                                                   // visible but empty.
                                                   WebView view = (WebView) mrootView.findViewById(R.id.stock_gchart);
                                                   view.setVisibility(View.VISIBLE);
                                                   if((null == m_indexcode) || m_indexcode.isEmpty())
                                                   {
                                                       return;
                                                   }

                                                   // Initial zoom depends on screen density: 100 for
                                                   // high, 150 for extra high and 250 for anything
                                                   // else.
                                                   if(getActivity().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH)
                                                   {
                                                       view.setInitialScale(100);
                                                   }
                                                   else  if(getActivity().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH)
                                                   {
                                                       view.setInitialScale(150);
                                                   }
                                                   else
                                                   {
                                                       view.setInitialScale(250);
                                                   }

                                                   if(null == response)
                                                       return;

                                                   // With a status of 503 nothing is loaded. Otherwise
                                                   // the bytes in second are embedded as a base64 GIF
                                                   // inside an img tag.
                                                   if(((Integer) response.first).intValue() == 503)
                                                       return;

                                                   String summary = "<img src=\"data:image/gif;base64," +
                                                           Base64.encodeToString((byte[]) response.second, Base64.DEFAULT) + "\" />";

                                                   view.loadData(summary, "text/html; charset=UTF-8", null);
                                               }
                                           }
                                       }
                );
            }
        }

        @Override
        public void onDestroyView() {
            // Tasks are cancelled before the view goes away, so they cannot write into a detached
            // root view.
            cleanup_task();
            super.onDestroyView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mrootView = inflater.inflate(R.layout.fragment_stock_info, container, false);

            // The three label formatters cover intraday times, month-year dates and day-month
            // dates; onClick chooses which one df points at.
            time_df = new SimpleDateFormat("hh:mm");
            mnth_df = new SimpleDateFormat("MMM-yy");
            day_mnth_df = new SimpleDateFormat("dd-MMM");

            ((Button) mrootView.findViewById(R.id.but_1d)).setOnClickListener(this);
            ((Button) mrootView.findViewById(R.id.but_5d)).setOnClickListener(this);
            ((Button) mrootView.findViewById(R.id.but_1m)).setOnClickListener(this);
            ((Button) mrootView.findViewById(R.id.but_3m)).setOnClickListener(this);
            ((Button) mrootView.findViewById(R.id.but_6m)).setOnClickListener(this);
            ((Button) mrootView.findViewById(R.id.but_1y)).setOnClickListener(this);
            ((Button) mrootView.findViewById(R.id.but_5y)).setOnClickListener(this);

            // The graph must exist before refreshChart runs, because the chart task resets
            // ghSeries.
            setGraph();
            refreshStockInfo();

            // The 1-day button starts out selected, which matches the DAY mode, the time format
            // and the period of 1 used for the first chart request.
            m_prev_but_id = R.id.but_1d;
            mrootView.findViewById(m_prev_but_id).setBackgroundColor(Color.GRAY);
            mtype = StockChart.DayType.DAY;
            df = time_df;
            refreshChart(1);

            return mrootView;
        }

        @Override
        public void onClick(View v) {
            // The progress bar is shown for every range click and hidden when the chart task
            // finishes.
            ProgressBar pb = (ProgressBar) mrootView.findViewById(R.id.progressBar);
            pb.setVisibility(View.VISIBLE);

            // Each button sets a label, a mode, a period and a label format. For example, 5d uses
            // DAY with 5 and day-month labels, 1y uses MONTH with 12 and month-year labels, and 5y
            // uses MONTH with 60. An unknown id leaves the period at 0 and keeps the previous mode
            // and format.
            int month_cnt = 0;
            if(v.getId() == R.id.but_1d) {
                chart_label = "Intraday Chart";
                mtype = StockChart.DayType.DAY;
                month_cnt = 1;
                df = time_df;
            }
            else if(v.getId() == R.id.but_5d) {
                chart_label = "5 Day Chart";
                mtype = StockChart.DayType.DAY;
                df = day_mnth_df;
                month_cnt = 5;
            }
            else if(v.getId() == R.id.but_1m) {
                chart_label = "1 Month Chart";
                mtype = StockChart.DayType.MONTH;
                month_cnt = 1;
                df = day_mnth_df;
            }
            else if(v.getId() == R.id.but_3m) {
                chart_label = "3 Months Chart";
                mtype = StockChart.DayType.MONTH;
                month_cnt = 3;
                df = mnth_df;
            }
            else if(v.getId() == R.id.but_6m) {
                chart_label = "6 Months Chart";
                mtype = StockChart.DayType.MONTH;
                month_cnt = 6;
                df = mnth_df;
            }
            else if(v.getId() == R.id.but_1y) {
                chart_label = "1 Year Chart";
                mtype = StockChart.DayType.MONTH;
                month_cnt = 12;
                df = mnth_df;
            }
            else if(v.getId() == R.id.but_5y) {
                chart_label = "5 Year Chart";
                mtype = StockChart.DayType.MONTH;
                month_cnt = 60;
                df = mnth_df;
            }

            // Only the title changes; the series is updated when the chart task finishes.
            if(null != graphView)
                graphView.setTitle(chart_label);

            // The old button loses its highlight before the id is replaced, so only the clicked
            // button stays gray.
            mrootView.findViewById(m_prev_but_id).setBackgroundColor(m_prev_but_color);
            m_prev_but_id = v.getId();
            v.setBackgroundColor(Color.GRAY);
            refreshChart(month_cnt);
        }
    }

    /**
     * Lists news for the stock and opens a tapped item's link in WebViewActivity.
     */
    public static class StockNewsFragment extends Fragment {
        /**
         * Read from the fragment arguments in onCreateView and forwarded to WebViewActivity when
         * an item is opened.
         */
        private Boolean mRemoveAd = true;

        ListView news_lv;
        StockNewsAdapter news_lst_adap;
        /**
         * Backing list for the adapter; onPostExecute replaces its contents through the adapter's
         * clear and addAll.
         */
        List<StockNewsItem> gnews = new ArrayList<StockNewsItem>();
        View mrootView;
        StockNewsTask news_task;

        private void cleanup_task() {
            if (news_task != null) {
                news_task.cancel(true);
                news_task = null;
            }
        }

        /**
         * Returns a new instance of this fragment with the given ad setting.
         */
        static StockNewsFragment newInstance(Boolean removeAd) {
            // The flag is stored in the arguments bundle, which Android keeps when it recreates
            // the fragment, so it is still there after recreation.
            StockNewsFragment frag = new StockNewsFragment();
            Bundle args = new Bundle();
            args.putBoolean("ad_key", removeAd);

            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            mrootView = inflater.inflate(R.layout.fragment_stock_news, container, false);
            // Reads the flag stored by newInstance.
            mRemoveAd = getArguments().getBoolean("ad_key");

            news_lv = (ListView)mrootView.findViewById(R.id.newslist);
            // The adapter wraps the fragment's gnews list, which starts out empty until the news
            // task returns.
            news_lst_adap = new StockNewsAdapter(getActivity(), R.id.newslist, gnews);
            news_lv.setAdapter(news_lst_adap);

            news_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // selected item
                    StockNewsItem item = (StockNewsItem)parent.getItemAtPosition(position);
                    String url = item.getUrl();
                    Intent i = new Intent(getActivity().getBaseContext(), WebViewActivity.class);
                    // REORDER_TO_FRONT brings a running WebViewActivity to the front instead of
                    // stacking another copy. The url, ad flag and country travel as extras.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.putExtra("url",url);
                    i.putExtra("ad_key",StockNewsFragment.this.mRemoveAd);
                    i.putExtra("country",m_country_name);
                    startActivityForResult(i, 1);
                }
            });

            // The first load starts as soon as the view exists, because the task writes into
            // mrootView and the adapter.
            refreshStockNews();

            return mrootView;
        }

        @Override
        public void onDestroyView() {
            cleanup_task();
            super.onDestroyView();
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }


        public void refreshStockNews() {
            // Going offline shows an alert and starts no task, so the list keeps whatever it
            // already shows.
            if (!cd.isConnectingToInternet()) {
                alert.showAlertDialog(getActivity(), "Internet Connection Error",
                        "Please connect to working Internet connection", false);
                return;
            }

            cleanup_task();

            news_task = new StockNewsTask();
            try {
                // If the pool rejects the task, the exception is ignored; news_task then holds a
                // task that never started.
                news_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch(RejectedExecutionException exception){
                // Just ignore the Task if theres a Rejection
            }
        }

        class StockNewsTask extends AsyncTask<Void, Void, Void> {
            /**
             * This field shadows the fragment's gnews and holds only this request's result until
             * onPostExecute copies it into the adapter.
             */
            List<StockNewsItem> gnews;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... args) {
                // A code with exactly one colon is reduced to the part after it; for example,
                // "NSE:INFY" becomes "INFY". Codes with no colon or with two or more colons are
                // used unchanged.
                String[] tempArray = m_stockcode.split(":");
                String sy_name = m_stockcode;
                if(tempArray.length == 2) {
                    sy_name = tempArray[1];
                }

                gnews = eqStockClient.getStockNews(sy_name, m_indexcode);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ProgressBar pb = (ProgressBar) mrootView.findViewById(R.id.progressBar);
                // The progress bar is hidden first, so it also goes away when no news is returned.
                pb.setVisibility(View.GONE);

                // A null result keeps the existing list rather than clearing it.
                if(null == gnews)
                    return;

                // Clearing and then adding replaces the displayed items in one pass, and the
                // change is announced to the list view.
                news_lst_adap.clear();
                news_lst_adap.addAll(gnews);
                news_lst_adap.notifyDataSetChanged();
            }
        }
    }
}
