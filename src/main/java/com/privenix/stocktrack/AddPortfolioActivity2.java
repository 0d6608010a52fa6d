/*
 * Runs the screen for adding a stock, futures or options transaction to a portfolio, or for
 * editing one. The user picks a code through the action-bar search view, and the chosen suggestion
 * returns through onNewIntent to handleIntent, which fills the code button, name label and market
 * code. One onItemSelected handles every spinner; derivative choices start background tasks that
 * fetch expiry dates (FOExpiry) and then strike prices (FOStrikePrice) for the shared mportfolio
 * request. In edit mode EditTask loads the record and leaves the expiry, option type and strike in
 * pending fields, which later spinner callbacks apply once. saveToPortfolio checks the form and
 * inserts or updates the row through the database helper, then finishes with RESULT_OK.
 */
package com.privenix.stocktrack;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.utils.net.ConnectionDetector;
import com.privenix.utils.ui.AlertDialogManager;
import com.privenix.utils.ui.ButteryProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements the listener interfaces so that one instance serves the calendar button, the search
 * view, the date picker result and all five spinners.
 */
public class AddPortfolioActivity2 extends StActivityBase implements
		View.OnClickListener, SearchView.OnQueryTextListener,
		TimePickerFragment.OnCompleteListener, AdapterView.OnItemSelectedListener {
	/**
	 * Obtained in onCreate and shared by saveToPortfolio and EditTask for database reads and
	 * writes.
	 */
	private StockTrackDB.DatabaseHelper mOpenHelper = null;
	/**
	 * Portfolio id from the "db_id_key" extra; a new record stores it as "portfolioid" and also
	 * passes it to addStocktoPortfolio.
	 */
	private int m_selected_item = 0;
	private ArrayAdapter<CharSequence> m_stype_adapter;
	private ArrayAdapter<CharSequence> m_otype_adapter;
	private ArrayAdapter<CharSequence> m_ttype_adapter;
	/**
	 * Rebuilt by each FOExpiry result and by each FOStrikePrice result; until then the expiry and
	 * strike spinners have no adapter.
	 */
	private ArrayAdapter<String> m_expiry_adapter;
	private ArrayAdapter<String> m_sprice_adapter;
	// Connection detector
	private ConnectionDetector cd;
	// Alert dialog manager
	private AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Set in onCreateOptionsMenu, so it stays null until the options menu is built.
	 */
	private SearchView mSearchView;

	/**
	 * eqStockClient is used only for future details in FOQuote; foStockClient supplies the expiry
	 * and strike lists.
	 */
	private StockClient eqStockClient;
	private StockClient foStockClient;
	/**
	 * Country code such as "-IN" or "-US" from the extras; it decides which fields are hidden and
	 * which stock-type list is loaded.
	 */
	private String m_country_name = "";
	/**
	 * Market saved as "market". It is changed by a search selection, by a loaded edit record and
	 * by restored state. Any market other than NSE forces the stock-type spinner back to its first
	 * entry.
	 */
	private String m_index_code = "NSE";
	/**
	 * Request object shared between the UI thread and the tasks. onItemSelected fills code,
	 * stock_type, expirydate, optiontype and strikeprice, the tasks pass it to the clients on a
	 * background thread, and FOExpiry reads its unit afterwards.
	 */
	private final PortfolioStock mportfolio = new PortfolioStock();
	private ButteryProgressBar m_progressBar;
	private MenuItem searchItem;
	/**
	 * Chosen in onCreate. The same format writes the default date, parses the date when saving and
	 * formats the date of an edited record, so all three agree.
	 */
	private DateFormat df;
	/**
	 * Pending values set by EditTask. Each is applied to its spinner when that spinner's list is
	 * in place and is then reset to null, so the restore happens once.
	 */
	private String m_expirydate = null;
	private String m_optiontype = null;
	private String m_strikeprice = null;
	/**
	 * Zero means add a new record; any other value is the id of the record being edited.
	 */
	private long m_trans_id = 0;
	private UIConfigParser ui_parser;

	@SuppressWarnings("unchecked")
	private void getFoQuote() {
		AsyncTask<Integer, Void, Void> fo_task = new FOQuote();
		try {
			fo_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException e) {
		}
	}

	/**
	 * Acts only on ACTION_VIEW intents, which carry a chosen search suggestion. The view updates
	 * need the search item; the country and id are re-read even without it.
	 */
	private void handleIntent(Intent i) {
		if (i != null && i.getAction() != null
				&& i.getAction().equals(android.content.Intent.ACTION_VIEW)) {
			if (searchItem != null) {
				searchItem.collapseActionView();
				String selItem = i.getData().toString();
				// The data value splits on ':' with the market first: "M:C" gives market M and
				// code C; "M:C:D" gives market M and label "C:D". An F&O contract has no ':' and
				// stands for its NSE underlying, the suggestion's name.
				String[] parts = i.getData().toString().split(":");
				// A bare contract is rewritten as an NSE pair, so parts[1] is always present
				// below.
				if (parts.length == 1)
					parts = new String[] {"NSE", i.getStringExtra(SearchManager.EXTRA_DATA_KEY)};
				m_index_code = parts[0];
				Button but = (Button) findViewById(R.id.but_stock_code);
				// A three-part value shows code and label joined by ':' and limits the type list
				// to the stock-only array.
				if (parts.length == 3) {
					but.setText(parts[1] + ":" + parts[2]);
					resetAdapter(R.array.stypestock_array, null);
				} else {
					but.setText(parts[1]);
					// An Indian pick reloads the full type list; for other countries the current
					// adapter stays.
					if (m_country_name.equals("-IN")) {
						resetAdapter(R.array.stypeall_array, parts[1]);
					}
				}

				// The name is the suggestion's extra text with the data string removed. For
				// example, extra "NSE:ABC ABC Ltd" with data "NSE:ABC" leaves " ABC Ltd".
				String stock_name = i.getStringExtra(SearchManager.EXTRA_DATA_KEY)
						.replace(selItem, "");
				TextView tv = (TextView) findViewById(R.id.stock_name);
				tv.setText(stock_name);
				if (!m_index_code.equals("NSE")) {
					Spinner sp = (Spinner) findViewById(R.id.sp_stock_type);
					sp.setSelection(0);
				}
			}
			// onNewIntent puts the current country and portfolio id into the intent first, so
			// these reads keep them unchanged.
			m_country_name = i.getStringExtra("country");
			m_selected_item = i.getIntExtra("db_id_key", 0);
		}
	}

	/**
	 * Swaps the stock-type list. The selection listener belongs to the spinner, not the adapter,
	 * so it keeps working. EditTask later looks up positions in this adapter.
	 */
	private void resetAdapter(int arrayid, String sname) {
		m_stype_adapter = ArrayAdapter.createFromResource(this,
				arrayid, android.R.layout.simple_spinner_item);
		m_stype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sp_stock_type = (Spinner) findViewById(R.id.sp_stock_type);
		sp_stock_type.setAdapter(m_stype_adapter);
	}

	/**
	 * Connects the search view to this activity's searchable configuration, which supplies the
	 * suggestions. The data-set observer hides the progress bar that onQueryTextChange showed once
	 * the suggestions update.
	 */
	private void setupSearchView(MenuItem searchItem) {

		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			int flags = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
					| MenuItem.SHOW_AS_ACTION_IF_ROOM;
			searchItem.setShowAsActionFlags(flags);
		}

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		BaseAdapter ba = mSearchView
				.getSuggestionsAdapter();
		if (ba != null) {
			ba.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {

					m_progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * A subclass can return true to keep the search view expanded; false lets it collapse into the
	 * action bar.
	 */
	protected boolean isAlwaysExpanded() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Opens the date picker, which reports the chosen date back through onComplete.
		if (view.getId() == R.id.calendar_but) {
			TimePickerFragment newFragment = new TimePickerFragment();
			newFragment.show(getFragmentManager(), "datePicker");
		}
	}

	@Override
	public void onComplete(String text) {
		// The text must match df, because saveToPortfolio parses this field with it and refuses
		// anything else.
		EditText e = (EditText) findViewById(R.id.purch_date);
		e.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		content = R.layout.activity_add_portfolio2;
		super.onCreate(savedInstanceState);
		mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getBaseContext());
		// The launching intent must carry extras with "country", "db_id_key" and "ad_key".
		// "trans_id" is optional: Bundle.getLong returns 0 when it is missing, which means add.
		Bundle b = getIntent().getExtras();
		m_country_name = b.getString("country");
		m_selected_item = b.getInt("db_id_key");
		mremove_ad = b.getBoolean("ad_key");
		ui_parser = UIConfigParser.getInstance(getBaseContext());
		ui_parser.parse(m_country_name);
		eqStockClient = StockClientBuilder.getEqStockClient(
				getApplicationContext(), m_country_name);
		foStockClient = StockClientBuilder.getFoStockClient(
				getApplicationContext(), m_country_name);
		ImageButton btn = (ImageButton) findViewById(R.id.calendar_but);
		btn.setOnClickListener(this);
		// Uses the system date-format setting when it is set and otherwise the locale's date
		// format; today's date is then the default purchase date.
		String datepattern = Settings.System.getString(
				getContentResolver(), Settings.System.DATE_FORMAT);
		if (TextUtils.isEmpty(datepattern)) {
			df = android.text.format.DateFormat
					.getDateFormat(AddPortfolioActivity2.this);
		} else {
			df = new SimpleDateFormat(datepattern);
		}
		Calendar c = Calendar.getInstance();
		String strDate = df.format(c.getTime());
		EditText e = (EditText) findViewById(R.id.purch_date);
		e.setText(strDate);
		Spinner sp_stock_type = (Spinner) findViewById(R.id.sp_stock_type);
		// These countries hide the stock type spinner and its label.
		if (m_country_name.equals("-US") || m_country_name.equals("-GB")
				|| m_country_name.equals("-CA")
				|| m_country_name.equals("-SG")
				|| m_country_name.equals("-TH")
				|| m_country_name.equals("-AU")) {
			sp_stock_type.setVisibility(View.GONE);
			TextView tv = (TextView) findViewById(R.id.tv_stock_type);
			tv.setVisibility(View.GONE);
		}
		m_stype_adapter = ArrayAdapter.createFromResource(this,
				R.array.stypeall_array, android.R.layout.simple_spinner_item);
		m_stype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_stock_type.setAdapter(m_stype_adapter);
		// Every spinner shares this listener, and onItemSelected tells them apart by view id.
		sp_stock_type.setOnItemSelectedListener(this);
		m_otype_adapter = ArrayAdapter.createFromResource(this,
				R.array.otype_array, android.R.layout.simple_spinner_item);
		m_otype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sp_option_type = (Spinner) findViewById(R.id.sp_option_type);
		sp_option_type.setAdapter(m_otype_adapter);
		sp_option_type.setOnItemSelectedListener(this);
		m_ttype_adapter = ArrayAdapter.createFromResource(this,
				R.array.ttype_array, android.R.layout.simple_spinner_item);
		m_ttype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sp_trade_type = (Spinner) findViewById(R.id.sp_trade_type);
		sp_trade_type.setAdapter(m_ttype_adapter);
		sp_trade_type.setOnItemSelectedListener(this);
		Spinner sp_expiry_dates = (Spinner) findViewById(R.id.sp_expiry_dates);
		sp_expiry_dates.setOnItemSelectedListener(this);
		Spinner sp_strike_price = (Spinner) findViewById(R.id.sp_strike_price);
		sp_strike_price.setOnItemSelectedListener(this);
		Button mFilterBT = (Button) findViewById(R.id.but_stock_code);
		// Expands the search action item. searchItem is assigned only in onCreateOptionsMenu, so
		// this needs the menu to exist.
		mFilterBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchItem.expandActionView();

			}
		});
		// creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());
		// The progress bar is added on top of the decor view, not to the layout, and is placed
		// once layout is done.
		m_progressBar = new ButteryProgressBar(getApplicationContext());
		m_progressBar.setLayoutParams(new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 24));
		m_progressBar.setVisibility(View.GONE);
		final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
		decorView.addView(m_progressBar);
		ViewTreeObserver observer = m_progressBar.getViewTreeObserver();
		// Listener that runs once: it sets the bar 10 px above the top of the content view after
		// the first layout, then removes itself.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				View contentView = decorView.findViewById(android.R.id.content);
				m_progressBar.setY(contentView.getY() - 10);
				ViewTreeObserver obs = m_progressBar.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});
		m_trans_id = b.getLong("trans_id");
		// Edit mode: the title changes and EditTask loads the record in the background; a rejected
		// submit leaves the form empty.
		if (m_trans_id != 0) {
			setTitle("Edit Transaction");
			AsyncTask<Long, Void, Void> etask = new EditTask();
			try {
				etask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						m_trans_id);
			} catch (RejectedExecutionException e2) {
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_portfolio, menu);
		searchItem = menu.findItem(R.id.action_search);

		mSearchView = (SearchView) searchItem.getActionView();

		mSearchView.setOnQueryTextListener(this);
		// The hint text comes from the per-country map, looked up with the country code.
		mSearchView.setQueryHint(com.privenix.stockdata.constants.Constants.COUNTRY_SEARCH_HINT
				.get(m_country_name));
		mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the search view collapses and its query is cleared, so the next
				// expand starts empty.
				if(!hasFocus){
					searchItem.collapseActionView();
					mSearchView.setQuery("", false);
					}
				
			}
			
		});
		// Must run after mSearchView is assigned above, since setupSearchView uses it.
		setupSearchView(searchItem);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The code is copied from the button on every selection, so each task request uses the
		// currently chosen code.
		Spinner sp_stock_type = (Spinner) findViewById(R.id.sp_stock_type);
		Button but = (Button) findViewById(R.id.but_stock_code);
		mportfolio.code = but.getText().toString();
		if (parent.getId() == R.id.sp_stock_type) {
			mportfolio.stock_type = parent.getItemAtPosition(pos).toString();
			Spinner sp_expirydates = (Spinner) findViewById(R.id.sp_expiry_dates);
			TextView lbl_expiry = (TextView) findViewById(R.id.tv_expiry_dates);
			Spinner sp_option = (Spinner) findViewById(R.id.sp_option_type);
			TextView lbl_option = (TextView) findViewById(R.id.tv_option_type);
			Spinner sp_strike = (Spinner) findViewById(R.id.sp_strike_price);
			TextView lbl_strike = (TextView) findViewById(R.id.tv_strike_price);
			// "STOCK" hides all derivative fields. Any other type shows the expiry field and then
			// needs a chosen name.
			if (mportfolio.stock_type.compareTo("STOCK") == 0) {
				sp_expirydates.setVisibility(View.GONE);
				lbl_expiry.setVisibility(View.GONE);
				sp_option.setVisibility(View.GONE);
				lbl_option.setVisibility(View.GONE);
				sp_strike.setVisibility(View.GONE);
				lbl_strike.setVisibility(View.GONE);
			} else {
				sp_expirydates.setVisibility(View.VISIBLE);
				lbl_expiry.setVisibility(View.VISIBLE);
				TextView tv = (TextView) findViewById(R.id.stock_name);
				// Without a selected code the type is forced back to the first entry. That
				// selection calls this method again, which hides the fields.
				if (tv.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"Stock Code missing, Search and select Code",
							Toast.LENGTH_SHORT).show();
					sp_stock_type.setSelection(0);
					return;
				}
				// Option types also show the option type and strike fields; futures hide them.
				if (mportfolio.stock_type.equals("STOCKOPTIONS")
						|| mportfolio.stock_type.equals("INDEXOPTIONS")) {
					sp_option.setVisibility(View.VISIBLE);
					lbl_option.setVisibility(View.VISIBLE);
					sp_strike.setVisibility(View.VISIBLE);
					lbl_strike.setVisibility(View.VISIBLE);
				} else {
					sp_option.setVisibility(View.GONE);
					lbl_option.setVisibility(View.GONE);
					sp_strike.setVisibility(View.GONE);
					lbl_strike.setVisibility(View.GONE);
				}
				// Every derivative type fetches a new expiry list; its result then triggers the
				// expiry branch below.
				final AsyncTask<Void, Void, Void> task = new FOExpiry();
				try {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException e) {
				}
			}
		} else if (parent.getId() == R.id.sp_expiry_dates) {
			String selection = (String) sp_stock_type.getSelectedItem();
			String expiry = parent.getItemAtPosition(pos).toString();
			mportfolio.stock_type = selection;
			mportfolio.expirydate = expiry;
			// A pending expiry from EditTask is selected once; that new position calls this method
			// again with the stored expiry.
			if (m_expirydate != null) {
				Spinner sp = (Spinner) findViewById(parent.getId());
				sp.setSelection(m_expiry_adapter.getPosition(m_expirydate));
				m_expirydate = null;
			}
			// For options, the option type is read here. Changing only the option type does not
			// fetch strikes again; the next expiry selection does.
			if (selection.equals("STOCKOPTIONS")
					|| selection.equals("INDEXOPTIONS")) {
				Spinner sp_option_type = (Spinner) findViewById(R.id.sp_option_type);
				selection = (String) sp_option_type.getSelectedItem();
				final AsyncTask<Void, Void, Void> task = new FOStrikePrice();
				mportfolio.optiontype = selection;
				try {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException e) {
				}
			}
		} else if (parent.getId() == R.id.sp_option_type) { // sp_option_type
			// Only applies a pending option type from EditTask; the chosen type reaches mportfolio
			// through the expiry branch.
			if (m_optiontype != null) {
				Spinner sp = (Spinner) findViewById(parent.getId());
				sp.setSelection(m_otype_adapter.getPosition(m_optiontype));
				m_optiontype = null;
			}
		} else if (parent.getId() == R.id.sp_strike_price) {
			Spinner sp = (Spinner) findViewById(parent.getId());
			mportfolio.strikeprice = (String) sp.getSelectedItem();
		} else if (parent.getId() == R.id.sp_trade_type) {
			// The labels echo the trade type; a selected entry "X" makes them "X unit" and "X
			// price".
			Spinner sp = (Spinner) findViewById(parent.getId());
			TextView lbl_ui = (TextView) findViewById(R.id.lbl_unit);
			lbl_ui.setText(sp.getSelectedItem().toString()
					+ " unit");
			lbl_ui = (TextView) findViewById(R.id.lbl_price);
			lbl_ui.setText(sp.getSelectedItem().toString()
					+ " price");
		}
		// After any selection, a market other than NSE resets the type to the first entry; for
		// example, market "BSE" keeps it there.
		if (!m_index_code.equals("NSE")) {
			sp_stock_type.setSelection(0);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the current country and portfolio id in the new intent so handleIntent's re-read
		// keeps them.
		intent.putExtra("country", m_country_name);
		intent.putExtra("db_id_key", m_selected_item);
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_save:
			saveToPortfolio();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// A non-empty query shows the progress bar until the suggestion observer hides it.
		// Returning false leaves the query to the search view.
		if (!query.isEmpty())
			m_progressBar.setVisibility(View.VISIBLE);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		// Brings back the market saved in onSaveInstanceState, so a rebuilt activity keeps a
		// non-NSE choice.
		m_index_code = savedInstanceState.getString("index");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only warns when there is no connection; the screen stays usable.
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(AddPortfolioActivity2.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
		}
		// Sets the suggestion provider to search every symbol type, then releases the client.
		// onStart does the same.
		ContentProviderClient mcProviderClient = this.getContentResolver()
				.acquireContentProviderClient("com.privenix.stocktrack.StockNameProvider");
		StockNameProvider stockNameProvider = (StockNameProvider) mcProviderClient
				.getLocalContentProvider();
		stockNameProvider.setSearchSymbolType(StockClient.SearchSymbolType.ALL);
		mcProviderClient.release();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("index", m_index_code);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ContentProviderClient mcProviderClient = this.getContentResolver()
				.acquireContentProviderClient("com.privenix.stocktrack.StockNameProvider");
		StockNameProvider stockNameProvider = (StockNameProvider) mcProviderClient
				.getLocalContentProvider();
		stockNameProvider.setSearchSymbolType(StockClient.SearchSymbolType.ALL);
		mcProviderClient.release();
	}

	/**
	 * Checks run in order name, unit, value, date, then expiry and strike for derivatives; the first
	 * failure shows a toast and nothing is saved.
	 */
	void saveToPortfolio() {
		ContentValues cv = new ContentValues();
		TextView tv = (TextView) findViewById(R.id.stock_name);
		String stock_name = tv.getText().toString();
		Button but = (Button) findViewById(R.id.but_stock_code);
		String stock_code = but.getText().toString();
		tv = (EditText) findViewById(R.id.punit);
		String unit = tv.getText().toString();
		tv = (EditText) findViewById(R.id.pval);
		String pval = tv.getText().toString();
		if (stock_name.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					"Stock Code missing, Search and select Code",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (unit.isEmpty()) {
			Toast.makeText(getApplicationContext(), "Unit is not added",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (pval.isEmpty()) {
			Toast.makeText(getApplicationContext(), "Value is not added",
					Toast.LENGTH_SHORT).show();
			return;
		}
		tv = (EditText) findViewById(R.id.purch_date);
		String pdate = tv.getText().toString();
		// An unparsable date is refused like a missing field.
		try {
			// The date is stored as epoch milliseconds; a date text that df cannot parse stops the
			// save here.
			cv.put("date", df.parse(pdate).getTime());
		} catch (ParseException e) {
			Toast.makeText(getApplicationContext(), "Date is not valid",
					Toast.LENGTH_SHORT).show();
			return;
		}
		cv.put("buy", pval);
		cv.put("code", stock_code);
		cv.put("market", m_index_code);
		cv.put("unit", unit);
		Spinner sp_stock_type = (Spinner) findViewById(R.id.sp_stock_type);
		String type = sp_stock_type.getSelectedItem().toString();
		Spinner sp_trade_type = (Spinner) findViewById(R.id.sp_trade_type);
		String tradetype = sp_trade_type.getSelectedItem().toString();
		String foexpiry = "";
		String strike = "";
		String optiontype = "";
		// Derivatives need a selected expiry, and option types also need a strike; option type is
		// read from its spinner as it stands.
		if (!type.equals("STOCK")) {
			Spinner sp_expiry_dates = (Spinner) findViewById(R.id.sp_expiry_dates);
			if (sp_expiry_dates.getSelectedItem() == null) {
				Toast.makeText(getApplicationContext(),
						"Expiry date missing. try again.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			foexpiry = sp_expiry_dates.getSelectedItem().toString();
			if (type.equals("STOCKOPTIONS") || type.equals("INDEXOPTIONS")) {
				Spinner sp_strike_price = (Spinner) findViewById(R.id.sp_strike_price);
				if (sp_strike_price.getSelectedItem() == null) {
					Toast.makeText(getApplicationContext(),
							"Strike price is missing. try again.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				strike = sp_strike_price.getSelectedItem().toString();
				Spinner sp_option_type = (Spinner) findViewById(R.id.sp_option_type);
				optiontype = sp_option_type.getSelectedItem().toString();
			}
		}
		cv.put("type", type);
		cv.put("foexpiry", foexpiry);
		cv.put("optiontype", optiontype);
		cv.put("strikeprice", strike);
		cv.put("tradetype", tradetype);
		// A new record is linked to its portfolio and inserted; an edit updates the row by id and
		// does not change its portfolio.
		if (m_trans_id == 0) {
			cv.put("portfolioid", String.valueOf(m_selected_item));
			mOpenHelper.addStocktoPortfolio(cv, m_selected_item);
		} else {
			mOpenHelper.updatePortfolioWatchRec(m_trans_id, cv);
		}
		// The caller receives RESULT_OK with a "result" message.
		Intent intent = new Intent();
		intent.putExtra("result", "Added to Portfolio Watch");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Loads the record being edited on a background thread, then fills the form on the UI thread.
	 */
	class EditTask extends AsyncTask<Long, Void, Void> {
		PortfolioStock pstock = null;

		EditTask() {
			pstock = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		void populateScreen() {
			// The name label is given the code, so the non-empty name checks pass for edited
			// records. Setting the stock type fires onItemSelected, which fetches expiries and
			// then applies the pending expiry, option type and strike.
			if (pstock != null) {
				Button but = (Button) findViewById(R.id.but_stock_code);
				but.setText(pstock.code);
				TextView tv = (TextView) findViewById(R.id.stock_name);
				tv.setText(pstock.code);
				EditText et = (EditText) findViewById(R.id.punit);
				et.setText(Integer.toString(pstock.unit));
				et = (EditText) findViewById(R.id.pval);
				et.setText(Float.toString(pstock.buyprice));
				EditText e = (EditText) findViewById(R.id.purch_date);
				e.setText(df.format(pstock.pdate));
				Spinner spin = (Spinner) findViewById(R.id.sp_stock_type);
				spin.setSelection(m_stype_adapter.getPosition(pstock.stock_type));
				spin = (Spinner) findViewById(R.id.sp_trade_type);
				spin.setSelection(m_ttype_adapter.getPosition(pstock.trade_type));
			}

		}

		@Override
		protected Void doInBackground(Long... params) {
			// Each row overwrites pstock and the pending fields, so the last row wins; no rows
			// leaves pstock null and the form unchanged.
			Cursor cursor = mOpenHelper.getPortfolioWatchRec(params[0]);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					pstock = new PortfolioStock();
					pstock.buyprice = cursor.getFloat(cursor
							.getColumnIndex("buy"));
					pstock.code = cursor.getString(cursor
							.getColumnIndex("code"));
					pstock.index = cursor.getString(cursor
							.getColumnIndex("market"));
					// Sets the market and pending fields from the background thread, before
					// populateScreen runs.
					m_index_code = pstock.index;
					pstock.stock_type = cursor.getString(cursor
							.getColumnIndex("type"));
					m_expirydate = cursor.getString(cursor
							.getColumnIndex("foexpiry"));
					m_optiontype = cursor.getString(cursor
							.getColumnIndex("optiontype"));
					m_strikeprice = cursor.getString(cursor
							.getColumnIndex("strikeprice"));
					pstock.pdate = cursor.getLong(cursor
							.getColumnIndex("date"));
					pstock.trade_type = cursor.getString(cursor
							.getColumnIndex("tradetype"));
					pstock.unit = cursor.getInt(cursor
							.getColumnIndex("unit"));
					cursor.moveToNext();
				}
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// onPostExecute already runs on the UI thread, so the runnable executes right away.
			runOnUiThread(new Runnable() {
				public void run() {
					populateScreen();
				}
			});
		}
	}

	/**
	 * Fetches the expiry dates for mportfolio, shows them in the expiry spinner and copies
	 * mportfolio.unit into the unit field.
	 */
	class FOExpiry extends AsyncTask<Void, Void, Void> {
		List<String> m_result_arr;

		FOExpiry() {
		}

		@Override
		protected void onPreExecute() {
			ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			m_result_arr = foStockClient.getFutureExpiry(mportfolio);
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
			progress.setVisibility(View.GONE);
			// A null list leaves the spinner and unit as they were.
			if (m_result_arr == null)
				return;
			m_expiry_adapter = new ArrayAdapter<String>(getBaseContext(),
					android.R.layout.simple_spinner_item, m_result_arr);
			m_expiry_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner sp_exp = (Spinner) findViewById(R.id.sp_expiry_dates);
			sp_exp.setAdapter(m_expiry_adapter);
			EditText e = (EditText) findViewById(R.id.punit);
			// Writes whatever unit value mportfolio holds after the client call.
			e.setText(Integer.toString(mportfolio.unit));
		}
	}

	/**
	 * Fetches future details for mportfolio and, if any come back, puts the market lot into the
	 * unit field.
	 */
	class FOQuote extends AsyncTask<Integer, Void, Void> {
		StockFutureDetail future_values;

		FOQuote() {
		}

		@Override
		protected Void doInBackground(Integer... params) {
			future_values = eqStockClient.getFutureDetails(mportfolio);
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (future_values != null) {
				EditText e = (EditText) findViewById(R.id.punit);
				e.setText(Integer.toString(future_values.marketLot));
			}
		}
	}

	/**
	 * Fetches the strike prices for the expiry and option type set in mportfolio, then applies a
	 * pending strike from EditTask once.
	 */
	class FOStrikePrice extends AsyncTask<Void, Void, Void> {
		List<String> m_result_arr;

		FOStrikePrice() {
		}

		@Override
		protected void onPreExecute() {
			ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			m_result_arr = foStockClient.getOptionStrikePrice(mportfolio);
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			runOnUiThread(new Runnable() {
				public synchronized void run() {
					if (m_result_arr == null)
						return;
					m_sprice_adapter = new ArrayAdapter<String>(
							getBaseContext(),
							android.R.layout.simple_spinner_item, m_result_arr);
					m_sprice_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner sp_sp = (Spinner) findViewById(R.id.sp_strike_price);
					sp_sp.setAdapter(m_sprice_adapter);
					if (m_strikeprice != null) {
						sp_sp.setSelection(m_sprice_adapter
								.getPosition(m_strikeprice));
						m_strikeprice = null;
					}
					ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
					progress.setVisibility(View.GONE);
				}
			});
		}
	}
}
