/*
 * Shows a futures-and-options contract screen for one instrument taken from the launching intent,
 * letting the user choose contract type, expiry, option type and strike, and showing a quote and a
 * price chart. Spinner choices are written into the shared mportfolioStock, which each background
 * task reads when it runs on the thread pool. Picking a type fetches expiries, and picking an
 * expiry fetches strikes for option types and then refreshes the quote and chart. The menu's
 * refresh icon follows progress_flag, which the launchers and tasks switch on and off. Adding to
 * watch stores the current selection and fetched company name, then returns a message to the
 * caller.
 */
package com.privenix.stocktrack;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;
import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.stocktrack.common.UI;
import com.privenix.utils.common.DecimalFormatter;
import com.privenix.utils.net.ConnectionDetector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as the click listener for the three chart-range buttons and the selection listener for all
 * four spinners, so both callbacks branch on the view id.
 */
public class FODetailActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Loads the expiry list for the current mportfolioStock off the UI thread, then installs it as
	 * the expiry spinner's adapter. A new adapter can make the spinner report a selection, which
	 * leads onItemSelected into its expiry branch and so on to strikes, quote and chart.
	 */
	class FOExpiry extends AsyncTask<Void, Void, Void> {
		List<String> m_result_arr;

		@Override
		protected Void doInBackground(Void... params) {
			m_result_arr = foStockClient.getFutureExpiry(mportfolioStock);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The icon is cleared before the null check, so it also stops when the fetch returned
			// nothing.
			progress_flag = UI.setRefreshActionButtonState(optionsMenu,
					false);
			if (m_result_arr != null) {
				m_expiry_adapter = new ArrayAdapter<String>(getBaseContext(),
						android.R.layout.simple_spinner_item, m_result_arr);
				m_expiry_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner s = (Spinner) findViewById(R.id.sp_expiry_dates);
				s.setAdapter(m_expiry_adapter);
				if (mportfolioStock.expirydate != null) {
					// getPosition gives -1 when the stored expiry is not among the fetched dates.
					s.setSelection(m_expiry_adapter.getPosition(mportfolioStock.expirydate));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			progress_flag = UI.setRefreshActionButtonState(optionsMenu,
					true);
		}
	}

	/**
	 * Fetches the quote for the current selection and fills the price views. On success it also
	 * keeps the detail in mfuture_values, which addStocktoWatch needs for the company name.
	 */
	class FOQuote extends AsyncTask<Integer, Void, Void> {

		StockFutureDetail futureDetail;

		@Override
		protected Void doInBackground(Integer... params) {
			futureDetail = foStockClient.getFutureDetails(mportfolioStock);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (futureDetail != null) {
				((TextView) findViewById(R.id.stockname))
						.setText(futureDetail.compname + " (" + mportfolioStock.code + ")");
				int color_id;
				// A change of exactly zero counts as a gain: 0.0 shows dark green and -0.5 shows
				// dark red. The price and the change line share this colour.
				if (futureDetail.change >= 0.0F) {
					color_id = R.color.dark_green;
				} else {
					color_id = R.color.dark_red;
				}
				TextView t = (TextView) findViewById(R.id.lastprice);
				// Two decimals in the default locale, so 1234.5 shows as "1234.50".
				t.setText(String.format("%.2f", futureDetail.lastprice));
				t.setTextColor(getResources().getColor(color_id));
				t = (TextView) findViewById(R.id.change);
				t.setText(String.format("%.2f", futureDetail.change) + " ("
						+ String.format("%.2f", futureDetail.pchange) + "%)");
				t.setTextColor(getResources().getColor(color_id));
				((TextView) findViewById(R.id.daylow_high))
						.setText(String.format("%.2f", futureDetail.daylow) + " - "
								+ String.format("%.2f", futureDetail.dayhigh));
				((TextView) findViewById(R.id.openprice))
						.setText(String.format("%.2f", futureDetail.open));
				((TextView) findViewById(R.id.tradevolume)).setText(futureDetail.volume);
				((TextView) findViewById(R.id.prevclose))
						.setText(String.format("%.2f", futureDetail.prevclose));
				// Only a successful fetch overwrites this, so a failed refresh keeps the previous
				// quote.
				mfuture_values = futureDetail;
	        }
	        // Runs whether or not the fetch succeeded, so the icon never stays on after a quote
	        // task finishes.
	        progress_flag = UI.setRefreshActionButtonState(optionsMenu, false);
		}
	}

	/**
	 * Same pattern as the expiry task, but for strike prices of the selected expiry and option
	 * type. It fills the strike spinner, whose selection then triggers a quote and chart refresh.
	 */
	class FOStrikePrice extends AsyncTask<Void, Void, Void> {
		List<String> m_result_arr;

		@Override
		protected Void doInBackground(Void... params) {
			m_result_arr = foStockClient.getOptionStrikePrice(mportfolioStock);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress_flag = UI.setRefreshActionButtonState(optionsMenu,
					false);
			if (m_result_arr != null) {
				m_sprice_adapter = new ArrayAdapter<String>(getBaseContext(),
						android.R.layout.simple_spinner_item, m_result_arr);
				m_sprice_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner s = (Spinner) findViewById(R.id.sp_strike_price);
				s.setAdapter(m_sprice_adapter);
				if (mportfolioStock.strikeprice != null) {
					s.setSelection(m_sprice_adapter.getPosition(mportfolioStock.strikeprice));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			progress_flag = UI.setRefreshActionButtonState(optionsMenu,
					true);
		}
	}

	/**
	 * Fetches chart points for the range that onClick chose (mtype and m_month_cnt) and replaces
	 * the data of the single graph series. It does not turn the icon on itself; refreshChart does
	 * that after launching it.
	 */
	class FutureChartTask extends
			AsyncTask<Void, Void, Void> {

		List<ChartData> ch_data;

		@Override
		protected Void doInBackground(Void... params) {
			ch_data = foStockClient.getFutureChart(mportfolioStock, mtype, m_month_cnt);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress_flag = UI.setRefreshActionButtonState(optionsMenu,
					false);
			if (ch_data != null) {
				nse_ghSeries.resetData(createGraphData(ch_data));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * cancel(true) may interrupt the background call, and a cancelled AsyncTask skips
	 * onPostExecute, so a stale result cannot overwrite newer views.
	 */
	private void cleanup_task(AsyncTask task) {
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Maps each point in list order to x = trade_time, y = last_price. The x values are later
	 * formatted as millisecond timestamps, and an empty list gives an empty array.
	 */
	private GraphViewData[] createGraphData(List<ChartData> source_data) {
		GraphViewData[] values = new GraphViewData[source_data.size()];
		int i = 0;
		for (ChartData s : source_data) {
			GraphViewData data = new GraphViewData(s.trade_time, s.last_price);
			values[i++] = data;
		}
		return values;
	}

	/**
	 * Decides whether a chart fetch has what it needs: a connection, a chosen expiry, and a strike
	 * when the type is an option. Only the missing-connection case tells the user.
	 */
	private boolean fetchRemote() {
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(), "Please connect to Internet",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (mportfolioStock.expirydate == null)
			return false;
		if (mportfolioStock.stock_type.equals("STOCKOPTIONS")
				|| mportfolioStock.stock_type.equals("INDEXOPTIONS")) {
			if (mportfolioStock.strikeprice == null)
				return false;
		}
		return true;
	}

	/**
	 * Only one chart task is live at a time: the previous one is cancelled before the new one is
	 * started. If the executor rejects the task, the icon state is left unchanged.
	 */
	private void refreshChart() {
		if (fetchRemote() == false) {
			return;
		}
		
		cleanup_task(chart_task);
		chart_task = null;

		FutureChartTask nchart_task = new FutureChartTask();
		chart_task = nchart_task;
		try {
			nchart_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			progress_flag = UI.setRefreshActionButtonState(optionsMenu,
					true);
		} catch (RejectedExecutionException e) {
		}

	}

	/**
	 * Copies the spinner choices into mportfolioStock first, so the quote task reads the current
	 * selection. Unlike refreshChart it does not check connectivity or missing expiry and strike.
	 */
	private void refreshScreen() {
		
		cleanup_task(fotask);
		
		getCurrentValues();
		
		FOQuote nfotask = new FOQuote();
		fotask = nfotask;
		try {
			nfotask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			progress_flag = UI.setRefreshActionButtonState(optionsMenu,
					true);
		} catch (RejectedExecutionException e) {
		}

	}

	/**
	 * Builds a line graph with one series into the layout with the given id. The series starts
	 * with one point, (1, 2), until a chart task calls resetData with real points.
	 */
	private void setGraph(int id) {

		GraphViewSeriesStyle sty = new GraphViewSeriesStyle(getResources()
				.getColor(R.color.blue), 2);
		GraphViewData[] gdata = { new GraphViewData(1, 2) };

		GraphViewSeries ghSeries = new GraphViewSeries("Intraday",
				sty, gdata);

		// graph with dynamically genereated horizontal and vertical labels
		LineGraphView graphView = new LineGraphView(getBaseContext(), "") {
			@Override
			protected String formatLabel(double value, boolean isValueX) {
				if (isValueX) {
					// df is read each time labels are drawn, so the formatter that onClick picks
					// applies to later redraws.
					Long dateval = (long) value;
					// convert value to String somehow that it represents a time
					return df.format(dateval);
				} else {
					if (!Double.isInfinite(value) && !Double.isNaN(value)) {
						// Y labels go through DecimalFormatter.round with 2 places. Infinite and
						// NaN values skip rounding and print as Java writes them.
						return java.lang.Double.toString(DecimalFormatter.round(value, 2));
					} else {
						return java.lang.Double.toString(value);
					}
				}

			}
		};

		// add data
		graphView.addSeries(ghSeries);
		graphView.setDrawBackground(true);
		graphView.getGraphViewStyle().setNumVerticalLabels(4);
		graphView.getGraphViewStyle().setTextSize(
				getResources().getDimension(R.dimen.label_font));

		LinearLayout layout = (LinearLayout) findViewById(id);
		// Clearing first keeps repeated calls from stacking several graphs in the same layout.
		layout.removeAllViews();
		layout.addView(graphView);

		// Kept so chart tasks can reset the data and onClick can retitle the graph.
		nse_ghSeries = ghSeries;
		nse_graphView = graphView;

	}

	/**
	 * Saves the current contract to the F&O watch list and closes the screen with a RESULT_OK
	 * result message. It requires a fetched quote, an expiry, and a strike for option types, and
	 * shows a toast and returns early if any is missing.
	 */
	void addStocktoWatch() {

		if (mfuture_values == null) {
			Toast.makeText(getApplicationContext(),
					"Error fetching values, try again.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (mportfolioStock.expirydate == null) {
			Toast.makeText(getApplicationContext(),
					"Expiry date not refreshed, check internet, try again.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mportfolioStock.stock_type.equals("STOCKOPTIONS")
				|| mportfolioStock.stock_type.equals("INDEXOPTIONS")) {
			if (mportfolioStock.strikeprice == null ||
	    			mportfolioStock.expirydate == null) {
				Toast.makeText(getApplicationContext(),
						"Cannot add, either strick price or expiry date is empty, try again",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		ContentValues stock_entry = new ContentValues();
    	stock_entry.put("code", mportfolioStock.code);
    	stock_entry.put("compname", mfuture_values.compname);
    	stock_entry.put("market", mportfolioStock.index);
    	stock_entry.put("type", mportfolioStock.stock_type);
    	stock_entry.put("foexpiry", mportfolioStock.expirydate);
    	stock_entry.put("optiontype", mportfolioStock.optiontype);
    	stock_entry.put("strikeprice", mportfolioStock.strikeprice);
    	mOpenHelper.addFOtoWatch(stock_entry);
    	String result = mportfolioStock.code + " added to F & O Watch";
    	Intent intent=new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
	}

	/**
	 * Copies each spinner's current choice into mportfolioStock. A spinner with no selection (for
	 * example, no adapter yet) leaves the earlier value, so values from the intent survive until
	 * lists arrive.
	 */
	void getCurrentValues() {
		Spinner s = (Spinner) findViewById(R.id.sp_stock_type);
		String value = (String) s.getSelectedItem();
		if (value != null) {
			mportfolioStock.stock_type = value;
		}
		
		s = (Spinner) findViewById(R.id.sp_expiry_dates);
		value = (String) s.getSelectedItem();
		if (value != null) {
			mportfolioStock.expirydate = value;
		}

		s = (Spinner) findViewById(R.id.sp_option_type);
		value = (String) s.getSelectedItem();
		if (value != null) {
			mportfolioStock.optiontype = value;
		}
		
		s = (Spinner) findViewById(R.id.sp_strike_price);
		value = (String) s.getSelectedItem();
		if (value != null) {
			mportfolioStock.strikeprice = value;
		}
	}

	/**
	 * Switches the chart range: 1d is DAY with count 1 and "hh:mm" labels, 5d is DAY with count 5
	 * and "dd-MMM", and 1m is MONTH with count 1 and "dd-MMM". It then moves the grey highlight to
	 * the tapped button and refetches.
	 */
	@Override
	public void onClick(View view) {
		int button_id = view.getId();
		
		if (button_id == R.id.but_1d) {
			m_month_cnt = 1;
			chart_label = "Intraday Chart";
			df = time_df;
			mtype = StockChart.DayType.DAY;
		} else if (button_id == R.id.but_5d) {
			m_month_cnt = 5;
			chart_label = "5 Day Chart";
			df = day_mnth_df;
			mtype = StockChart.DayType.DAY;
		} else if (button_id == R.id.but_1m) {
			m_month_cnt = 1;
			chart_label = "1 Month Chart";
			df = day_mnth_df;
			mtype = StockChart.DayType.MONTH;
		}
		
    	if (nse_graphView != null) {
    		nse_graphView.setTitle(chart_label);
    	}
    	// The previous button gets m_prev_but_color, which stays 0 (transparent), not its layout
    	// background.
    	findViewById(m_prev_but_id).setBackgroundColor(m_prev_but_color);
    	m_prev_but_id = view.getId();
    	view.setBackgroundColor(Color.GRAY);
    	refreshChart();
	}

	/**
	 * Reads the instrument from the intent extras, builds the stock client and ad, and sets up
	 * spinners, buttons and the graph. Data fetches start later from onStart and the spinner
	 * callbacks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fodetail);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

    	Bundle extras = getIntent().getExtras();
        m_country_name = extras.getString("country");
    	mportfolioStock = new PortfolioStock();
    	mportfolioStock.code = extras.getString("code");
    	mportfolioStock.index = extras.getString("index");
    	mportfolioStock.expirydate = extras.getString("expiry");
    	mportfolioStock.stock_type = extras.getString("stocktype");
    	mportfolioStock.optiontype = extras.getString("optiontype");
    	mportfolioStock.strikeprice = extras.getString("strikeprice");
    	mremove_ad = extras.getBoolean("ad_key");

    	// An empty code or index ends the screen before any client, spinner or graph is set up.
    	if (mportfolioStock.code.isEmpty() == true || 
    			mportfolioStock.index.isEmpty() == true) {
			Toast.makeText(getApplicationContext(),
					"Could not get stock detail. Try again later.",
					Toast.LENGTH_SHORT).show();
        	finish();
        	return;
    	}
    	
		// The client is chosen by the country from the intent, so every fetch goes to that market.
		foStockClient = StockClientBuilder.getFoStockClient(
				getApplicationContext(),
				m_country_name);

		ui_parser = UIConfigParser.
				getInstance(getBaseContext());
		ui_parser.parse(m_country_name);
		
    	mAdView = (AdView) findViewById(R.id.adView);
    	mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getBaseContext());
    	// The ad view is destroyed and removed from its parent when the caller asked for no ads,
    	// leaving mAdView null for the lifecycle methods.
    	if (mremove_ad == true) {
    		mAdView.destroy();
    		RelativeLayout layout = (RelativeLayout) mAdView.getParent();
			layout.removeView(mAdView);
			mAdView = null;
    	} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
    	}

    	// Stock Type
    	// first check the type from database
    	// if presetn, then it is stock
    	// if not present, then it is index
    	// if the lookup fails, offer all types
    	Cursor stock_values = mOpenHelper.getStockSymbolExact(mportfolioStock.code);
    	if (stock_values != null) {
    		if (stock_values.getCount() > 0) {
    			m_stype_adapter = ArrayAdapter.createFromResource(this,
						R.array.fostocktype_array,
						android.R.layout.simple_spinner_item);
    		} else {
    			m_stype_adapter = ArrayAdapter.createFromResource(this,
						R.array.foindextype_array,
						android.R.layout.simple_spinner_item);
    		}
    		// The cursor is only used for its row count, so it is closed once the adapter is
    		// chosen.
    		stock_values.close();
    	} else {
   			m_stype_adapter = ArrayAdapter.createFromResource(this,
					R.array.fotypeall_array,
					android.R.layout.simple_spinner_item);
   		}
        
    	m_stype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner s = (Spinner) findViewById(R.id.sp_stock_type);
		s.setAdapter(m_stype_adapter);
		s.setOnItemSelectedListener(this);
		// Preselects the type passed in the intent. That selection reaches onItemSelected and
		// starts the expiry fetch.
		if (mportfolioStock.stock_type != null) {
			s.setSelection(m_stype_adapter.getPosition(mportfolioStock.stock_type));
		}
		   		
		// Options type
		m_otype_adapter = ArrayAdapter.createFromResource(this,
				R.array.otype_array,
				android.R.layout.simple_spinner_item);

		m_otype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s = (Spinner) findViewById(R.id.sp_option_type);
		s.setAdapter(m_otype_adapter);
		s.setOnItemSelectedListener(this);
		if (mportfolioStock.optiontype != null) {
			s.setSelection(m_otype_adapter.getPosition(mportfolioStock.optiontype));
		}
		
		// Expiry and strike spinners get only listeners here; their adapters come later from
		// FOExpiry and FOStrikePrice.
		s = (Spinner) findViewById(R.id.sp_expiry_dates);
		s.setOnItemSelectedListener(this);

		s = (Spinner) findViewById(R.id.sp_strike_price);
		s.setOnItemSelectedListener(this);
		
		cd = new ConnectionDetector(getApplicationContext());
		// df starts as the hour-minute format to match 1d, the default highlighted range.
		df = time_df = new SimpleDateFormat("hh:mm");
		mnth_df = new SimpleDateFormat("MMM-yy");
    	day_mnth_df = new SimpleDateFormat("dd-MMM");		
    	((Button) findViewById(R.id.but_1d)).setOnClickListener(this);
    	((Button) findViewById(R.id.but_5d)).setOnClickListener(this);
    	((Button) findViewById(R.id.but_1m)).setOnClickListener(this);
    	m_prev_but_id = R.id.but_1d;
    	findViewById(m_prev_but_id).setBackgroundColor(Color.GRAY);
    	mtype = StockChart.DayType.DAY;

    	// Must run after setContentView, since it looks up the chart layout by id.
    	setGraph(R.id.stock_chart);
	}

	/**
	 * Tasks may change progress_flag before the menu exists, so applying it here brings the icon
	 * in line. The returned state is stored back into progress_flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_fodetail, menu);
		progress_flag = UI.setRefreshActionButtonState(optionsMenu,
				progress_flag);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
		super.onDestroy();
	}

	/**
	 * Handles the spinner chain: type shows or hides option controls and fetches expiries, expiry
	 * fetches strikes for options and refreshes, and option type or strike only refreshes.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		Spinner s_stocktype = (Spinner) findViewById(R.id.sp_stock_type);
		if (parent.getId() == R.id.sp_stock_type) {
			String value = parent.getItemAtPosition(pos).toString();
			Spinner s_expiry = (Spinner) findViewById(R.id.sp_expiry_dates);
			Spinner s_option = (Spinner) findViewById(R.id.sp_option_type);
			Spinner s_strike = (Spinner) findViewById(R.id.sp_strike_price);
			LinearLayout chart = (LinearLayout) findViewById(R.id.stock_chart);
			LinearLayout duration = (LinearLayout) findViewById(R.id.lay_duration);
			s_expiry.setVisibility(View.VISIBLE);
			mportfolioStock.stock_type = value;
			// Option types show the option-type and strike spinners and hide the chart and range
			// buttons. Future types do the reverse.
			if (value.equals("STOCKOPTIONS") || value.equals("INDEXOPTIONS")) {					
				s_option.setVisibility(View.VISIBLE);
				s_strike.setVisibility(View.VISIBLE);
				chart.setVisibility(View.GONE);
				duration.setVisibility(View.GONE);
			} else {
				// INVISIBLE keeps the spinners' space in the layout, while the chart uses GONE and
				// gives its space up.
				s_option.setVisibility(View.INVISIBLE);
				s_strike.setVisibility(View.INVISIBLE);
				chart.setVisibility(View.VISIBLE);
				duration.setVisibility(View.VISIBLE);
			}
			
			if (!cd.isConnectingToInternet()) {
				Toast.makeText(getApplicationContext(), "Please connect to Internet",
						Toast.LENGTH_SHORT).show();
			} else {
				FOExpiry nfo_expiry = new FOExpiry();
				try {
					nfo_expiry.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException e) {
				}
			}
			
		} else if (parent.getId() == R.id.sp_expiry_dates) {
			// Expiry and option type are written into mportfolioStock before the strike task
			// starts, because FOStrikePrice reads them from there.
			String value_stocktype = (String) s_stocktype.getSelectedItem();
			if (value_stocktype.equals("STOCKOPTIONS") || value_stocktype.equals("INDEXOPTIONS")) {
				String value = parent.getItemAtPosition(pos).toString();
				Spinner s = (Spinner) findViewById(R.id.sp_option_type);
				String value_opt = (String) s.getSelectedItem();
				if (!cd.isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(),
							"Please connect to Internet", Toast.LENGTH_SHORT)
							.show();
				} else {
					FOStrikePrice nfo_strike = new FOStrikePrice();
					mportfolioStock.expirydate = value;
					if (value_opt != null) {
						mportfolioStock.optiontype = value_opt;
					}
					try {
						nfo_strike.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (RejectedExecutionException e) {
					}
				}
			}
			// Runs even without a connection. refreshChart then stops inside fetchRemote, and for
			// options it also stops until a strike is chosen.
			refreshScreen();
			refreshChart();
		} else if (parent.getId() == R.id.sp_option_type ||
				parent.getId() == R.id.sp_strike_price) {
			refreshScreen();
			refreshChart();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The refresh action reloads only the quote, not the chart.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
        switch (item.getItemId()) {
		case R.id.action_add:
			addStocktoWatch();
			return true;
		case R.id.action_refresh:
			refreshScreen();
			return true;
		case android.R.id.home:
		    finish();
		    return true;
		default:			
	        return super.onOptionsItemSelected(item);
        }
	}

	/**
	 * The ad view is paused before the activity pauses and resumed after it resumes, and is
	 * skipped when ads were removed.
	 */
	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	/**
	 * Fetches on every start, so returning to the screen also reloads quote and chart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		refreshScreen();
		refreshChart();
	}

	/**
	 * Built and replaced by the expiry and strike tasks each time their lists are fetched.
	 */
	private ArrayAdapter<String> m_expiry_adapter;
	private ArrayAdapter<String> m_sprice_adapter;
	private ArrayAdapter<CharSequence> m_stype_adapter;		
	private ArrayAdapter<CharSequence> m_otype_adapter;		

	/**
	 * Null until onCreateOptionsMenu runs. Tasks still pass it to the UI helper and record the
	 * state in progress_flag.
	 */
	private Menu optionsMenu;
	/**
	 * The latest quote task, kept so refreshScreen can cancel it before starting another.
	 */
	private FOQuote fotask;
	
	private GraphView nse_graphView;
	private GraphViewSeries nse_ghSeries;
	private ArrayList<String> menuTitles;
	private AdView mAdView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
	private DateFormat time_df;
	private DateFormat mnth_df;
	private DateFormat day_mnth_df;
	/**
	 * The formatter in use for X labels: time_df or day_mnth_df, depending on the last range
	 * button.
	 */
	private DateFormat df;

	private StockTrackDB.DatabaseHelper mOpenHelper = null;
	
	private UIConfigParser ui_parser;
	private FutureChartTask chart_task;
	private StockClient foStockClient;
	private StockChart.DayType mtype;
	/**
	 * Count passed with mtype to the chart fetch: 1 or 5 days, or 1 month.
	 */
	private int m_month_cnt = 1;
	private String chart_label = "Intraday Chart";
	private Boolean mremove_ad = false;
	private String m_country_name = "";
	/**
	 * Contract selection shared by all tasks and updated by the spinners. The intent supplies the
	 * starting values.
	 */
	private PortfolioStock mportfolioStock;
	private StockFutureDetail mfuture_values;
	/**
	 * Last known state of the refresh icon, so it can be reapplied when the menu is created.
	 */
	private boolean progress_flag = false;
	private ConnectionDetector cd;
	/**
	 * Id of the highlighted range button, so the next click can reset its background.
	 */
	private int m_prev_but_id;
	private int m_prev_but_color = 0;
}
