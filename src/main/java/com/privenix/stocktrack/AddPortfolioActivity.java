/*
 * Screen for adding one holding to a portfolio. The user picks a symbol from SearchView
 * suggestions, which come back as ACTION_VIEW intents handled by handleIntent. The user then
 * enters units, value and a purchase date. For any stock type other than "EQUITY", FOExpiry
 * fetches expiry dates in the background to fill a spinner. saveToPortfolio checks the fields,
 * writes one row through StockTrackDB.DatabaseHelper and finishes with RESULT_OK. The launching
 * intent must carry "country" and "db_id_key" extras. m_index_code, taken from the chosen
 * suggestion, and df are shared between the search, spinner and save paths.
 */
package com.privenix.stocktrack;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.utils.net.ConnectionDetector;
import com.privenix.utils.ui.AlertDialogManager;
import com.privenix.utils.ui.ButteryProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddPortfolioActivity extends Activity implements
		SearchView.OnQueryTextListener,
		TimePickerFragment.OnCompleteListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    StockTrackDB.DatabaseHelper mOpenHelper = null;
    /**
     * Portfolio id from the "db_id_key" extra; saved both as the "portfolioid" column and as the
     * second argument to addStocktoPortfolio.
     */
    private int m_selected_item = 0;
    /**
     * Chosen once in onCreate; the same instance formats today's date into purch_date and parses
     * that field on save, so any text put there must match its pattern.
     */
    DateFormat df;
    ArrayAdapter<CharSequence> m_stype_adapter;
    ArrayAdapter<String> m_expiry_adapter;
    ArrayAdapter<CharSequence> m_otype_adapter;
    ArrayAdapter<CharSequence> m_ttype_adapter;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Static, but replaced on every onCreate; only read in onResume.
     */
    static ConnectionDetector connectionDetector;
    private String m_country_name = "";
    /**
     * First colon-separated part of the chosen suggestion's data; stored as "market" and kept
     * across instance-state saves under "index".
     */
    private String m_index_code = "";
    private StockClient eqStockClient;
    
    /*
     * Operation View
     */
    private SearchView mSearchView;
    MenuItem searchItem = null;
    ButteryProgressBar m_progressBar;

    /**
     * Returning false makes setupSearchView take the collapse-action-view branch instead of
     * expanding the SearchView permanently.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }
 
    
    /*
     * Handle search click from Search Hint or Search Icon 
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The suggestion intent carries no extras of its own, so the current country and portfolio
        // id are copied in first; otherwise handleIntent would read null and 0 back into the
        // fields.
        intent.putExtra("country", m_country_name);
    	intent.putExtra("db_id_key", m_selected_item);
    	setIntent(intent);
        handleIntent(intent);
    }    
	 
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW) ) {
            // Before the options menu exists, searchItem is null and the symbol fields are left
            // untouched, but the country and id are still reread below.
            if (searchItem != null) {
                searchItem.collapseActionView();
                String url = intent.getData().toString();
                // The data must have at least two colon-separated parts. For "A:B", A becomes
                // m_index_code and the button shows "B"; for "A:B:C" the button shows "B:C".
                String[] parts = intent.getData().toString().split(":");
                m_index_code = parts[0];
                Button bt = (Button)findViewById(R.id.but_stock_code);
                if (parts.length == 3)
                    bt.setText(parts[1] + ":" + parts[2]);
                else
                    bt.setText(parts[1]);
                // The display name is the EXTRA_DATA_KEY text with every occurrence of the data
                // string removed, e.g. "A:B Name" gives " Name".
                String stockName = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY).replace(url, "");
                TextView stockNameView = (TextView)findViewById(R.id.stock_name);
                stockNameView.setText(stockName);
                // For markets other than "NSE", the stock type is forced back to the spinner's
                // first entry.
                if (m_index_code.equals("NSE") == false) {
                	Spinner sp_spinner = (Spinner)findViewById(R.id.sp_stock_type);
                    sp_spinner.setSelection(0);
                }
	        }
	        m_country_name = intent.getStringExtra("country");
	        m_selected_item = intent.getIntExtra("db_id_key", 0);
        }
    }

    /*
	 * Callback from Searchview
	 */
    @Override
    public boolean onQueryTextChange(String newText) {
    	// The bar is hidden again by the DataSetObserver registered in setupSearchView once
    	// suggestions change. Returning false keeps the SearchView's default suggestion handling.
    	if (!newText.isEmpty())
    		m_progressBar.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

	/*
	 * Call back from  Date Picker dialog
	 */
	@Override
	public void onComplete(String date) {
		// saveToPortfolio parses this text with df, so a date in another pattern is refused at
		// save time.
		EditText ed = (EditText) findViewById(R.id.purch_date);
		ed.setText(date);
	}

	/*
	 * Handle Date Image click
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.calendar_but) {
			TimePickerFragment date_fragment = new TimePickerFragment();
			date_fragment.show(getFragmentManager(), "datePicker");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_portfolio);
		mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getBaseContext());
	    // getExtras() must be non-null here; both "country" and "db_id_key" are read with no
	    // fallback.
	    Bundle extra = getIntent().getExtras();
        m_country_name = extra.getString("country");
        m_selected_item = extra.getInt("db_id_key");
        eqStockClient = StockClientBuilder.getEqStockClient(getApplicationContext(), m_country_name);
		ImageButton cal_button = (ImageButton) findViewById(R.id.calendar_but);
		cal_button.setOnClickListener(this);
		// When the system date-format setting is set, it is used as a SimpleDateFormat pattern;
		// otherwise the locale's default date format applies.
		String dateFormat = Settings.System.getString(getContentResolver(),
				Settings.System.DATE_FORMAT);
    	if (TextUtils.isEmpty(dateFormat)) {
    		df = android.text.format.DateFormat.getDateFormat(this);
    	} else {
    		df = new SimpleDateFormat(dateFormat);
    	}
		Calendar c = Calendar.getInstance();
		String formattedDate = df.format(c.getTime());
		EditText ed = (EditText) findViewById(R.id.purch_date);
		ed.setText(formattedDate);
		// For these country codes the stock-type row is hidden. The spinner still gets its
		// adapter, so saveToPortfolio still reads its selected item.
		if (m_country_name.equals("-US")
				|| m_country_name.equals("-GB")
				|| m_country_name.equals("-CA")
				|| m_country_name.equals("-SG")
				|| m_country_name.equals("-TH")
				|| m_country_name.equals("-AU")) {
			Spinner sp_spinner = (Spinner) findViewById(R.id.sp_stock_type);
			sp_spinner.setVisibility(View.GONE);
			View ll = findViewById(R.id.tv_stock_type);
			ll.setVisibility(View.GONE);
		}
		m_stype_adapter = ArrayAdapter.createFromResource(this,
				R.array.stype_array, android.R.layout.simple_spinner_item);
		m_stype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner sp_spinner = (Spinner) findViewById(R.id.sp_stock_type);
		sp_spinner.setAdapter(m_stype_adapter);
		sp_spinner.setOnItemSelectedListener(this);

		m_otype_adapter = ArrayAdapter.createFromResource(this,
				R.array.otype_array, android.R.layout.simple_spinner_item);
		m_otype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner ot_spinner = (Spinner) findViewById(R.id.sp_option_type);
		ot_spinner.setAdapter(m_otype_adapter);
		// The option-type spinner shares this listener, so its selections also run the closing
		// market check in onItemSelected. The trade-type spinner has no listener.
		ot_spinner.setOnItemSelectedListener(this);

		m_ttype_adapter = ArrayAdapter.createFromResource(this,
				R.array.ttype_array, android.R.layout.simple_spinner_item);
		m_ttype_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner tt_spinner = (Spinner) findViewById(R.id.sp_trade_type);
		tt_spinner.setAdapter(m_ttype_adapter);

		Button sym_but = (Button)findViewById(R.id.but_stock_code);
		sym_but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // searchItem is only assigned in onCreateOptionsMenu, so this relies on the menu
                // having been created.
                searchItem.expandActionView();
            }
        });
        
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // A thin bar, 24 px tall, laid over the window's decor view rather than inside the layout.
        m_progressBar = new ButteryProgressBar(this);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, 8 * 3);
        m_progressBar.setLayoutParams(lp);
        m_progressBar.setVisibility(View.GONE);
        final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.addView(m_progressBar);
        ViewTreeObserver observer = m_progressBar.getViewTreeObserver();
        // Runs on the first layout pass only: it places the bar 10 px above the content view's
        // top, then unregisters itself.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View contentView = decorView.findViewById(android.R.id.content);
                m_progressBar.setY(contentView.getY() - 10.0F);
                ViewTreeObserver observer = m_progressBar.getViewTreeObserver();
                observer.removeGlobalOnLayoutListener(this);
            }
        });		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.add_portfolio, menu);
        searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(this);
    	// The hint is looked up by the country code; a code missing from the map yields a null
    	// hint.
    	mSearchView.setQueryHint(Constants.COUNTRY_SEARCH_HINT.get(m_country_name));
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search item and clears the query, so a half-typed
                // query is not kept.
                if (hasFocus == false) {
                	searchItem.collapseActionView();
                    mSearchView.setQuery("", false);
                }
            }
        });
        // Must follow the mSearchView assignment above, because setupSearchView uses that field.
        setupSearchView(searchItem);
        return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private void setupSearchView(MenuItem searchMenuItem) {

        if (isAlwaysExpanded()) {
        	mSearchView.setIconifiedByDefault(false);
        } else {
            searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Suggestions come from this activity's searchable configuration.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Pairs with onQueryTextChange: any change in suggestion data hides the progress bar.
        mSearchView.getSuggestionsAdapter().registerDataSetObserver(new DataSetObserver() {
        	@Override
            public void onChanged() {
        		m_progressBar.setVisibility(View.GONE);
        	}
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
    		long id) {
    	Spinner sp_type = (Spinner) findViewById(R.id.sp_stock_type);
    	// Only the stock-type spinner changes the detail rows; other spinners fall through to the
    	// market check below.
    	if (parent.getId() == R.id.sp_stock_type) {
    		String type = parent.getItemAtPosition(position).toString();
    		Spinner sp_expiry = (Spinner) findViewById(R.id.sp_expiry_dates);
    		TextView tv_expiry = (TextView) findViewById(R.id.tv_expiry_dates);
    		Spinner sp_trade = (Spinner) findViewById(R.id.sp_trade_type);
    		TextView tv_trade = (TextView) findViewById(R.id.tv_trade_type);
    		Spinner sp_option = (Spinner) findViewById(R.id.sp_option_type);
    		TextView tv_option = (TextView) findViewById(R.id.tv_option_type);
    		// "EQUITY" hides the expiry, trade and option rows. Any other type shows expiry and
    		// trade, and the option row only for "OPTIONS".
    		if (type.compareTo("EQUITY") == 0) {
    			sp_expiry.setVisibility(View.GONE);
    			tv_expiry.setVisibility(View.GONE);
    			sp_trade.setVisibility(View.GONE);
    			tv_trade.setVisibility(View.GONE);
    			sp_option.setVisibility(View.GONE);
    			tv_option.setVisibility(View.GONE);
    		} else {
    			sp_expiry.setVisibility(View.VISIBLE);
    			tv_expiry.setVisibility(View.VISIBLE);
    			sp_trade.setVisibility(View.VISIBLE);
    			tv_trade.setVisibility(View.VISIBLE);
    			TextView stockNameView = (TextView)findViewById(R.id.stock_name);
    			// A derivative type with no stock chosen yet shows a warning, resets to position 0
    			// and returns before any expiry fetch.
    			if (stockNameView.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Stock Code missing, Search and select Code", Toast.LENGTH_SHORT).show();
                    sp_type.setSelection(0);
                    return;
                }
    			if (type.compareTo("OPTIONS") == 0) {
    				sp_option.setVisibility(View.VISIBLE);
        			tv_option.setVisibility(View.VISIBLE);
    			} else {
    				sp_option.setVisibility(View.GONE);
        			tv_option.setVisibility(View.GONE);
    			}
    			Button sym_but = (Button)findViewById(R.id.but_stock_code);
    			String symbol = sym_but.getText().toString();
    			// The symbol is the button's current text, e.g. "B" or "B:C" as set by
    			// handleIntent.
    			new FOExpiry().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, symbol);
    			
    		}
    	}
    	// Runs after every selection on any spinner using this listener, including the option-type
    	// spinner.
    	if (m_index_code.equals("NSE") == false) {
            sp_type.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Shows the layout's progress bar, fetches expiry dates for one symbol off the UI thread into
	 * m_result_arr, then puts them in the expiry spinner.
	 */
	class FOExpiry extends AsyncTask<String, Void, Void> {
        List<String> m_result_arr;
        @Override
        protected void onPreExecute() {
        	ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);  
        	progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
        	PortfolioStock pf = new PortfolioStock();
        	pf.code = params[0];
        	m_result_arr = eqStockClient.getFutureExpiry(pf);
            return null;
        }

        @Override
        protected void onPostExecute(final Void nothing) {
        	runOnUiThread(new Runnable() {
                public synchronized void run() {
                    // A null result leaves the expiry spinner and the progress bar as they are.
                    if (m_result_arr == null)
                    	return;
                    m_expiry_adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, m_result_arr);
                    m_expiry_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                	Spinner sp_spinner = (Spinner)findViewById(R.id.sp_expiry_dates);
                	sp_spinner.setAdapter(m_expiry_adapter);
                	ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);  
                	progressBar.setVisibility(ProgressBar.GONE);
                }
            });
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
		} else if (itemId == R.id.action_save) {
            saveToPortfolio();
            return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Checks, in order, stock name, units, value, date and then, for non-equity types, the expiry.
	 * Each failure shows a toast and returns before anything is written.
	 */
	void saveToPortfolio() {
		ContentValues values = new ContentValues();
		TextView stockNameView = (TextView)findViewById(R.id.stock_name);
		String stockName = stockNameView.getText().toString();
		Button symbol_view = (Button)findViewById(R.id.but_stock_code);
		String symbol = symbol_view.getText().toString();
		EditText ed = (EditText) findViewById(R.id.punit);
		String punit = ed.getText().toString();
		ed = (EditText) findViewById(R.id.pval);
		String pval = ed.getText().toString();

		if (stockName.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Stock Code missing, Search and select Code", Toast.LENGTH_SHORT).show();
            return;
        }

		if (punit.isEmpty()) {
			Toast.makeText(getApplicationContext(), "Unit is not added", Toast.LENGTH_SHORT).show();
			return;
		}

		if (pval.isEmpty()) {
			Toast.makeText(getApplicationContext(), "Value is not added", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ed = (EditText) findViewById(R.id.purch_date);
		String pdate = ed.getText().toString();
		try {
			// Stored as epoch milliseconds. Text that does not parse is refused like a missing
			// field.
			Date date = df.parse(pdate);
			values.put("date", date.getTime());
		} catch (ParseException e) {
			Toast.makeText(getApplicationContext(), "Date is not valid", Toast.LENGTH_SHORT).show();
			return;
		}

		// Units and buy value are stored as the raw entered text, with no numeric check here.
		values.put("buy", pval);
		values.put("code", symbol);
		values.put("market", m_index_code);
		values.put("unit", punit);

		String expdate = null;
		String tradetype = null;
		Spinner sp_stock_type = (Spinner) findViewById(R.id.sp_stock_type);
		String stockType = sp_stock_type.getSelectedItem().toString();
		// Equity rows keep the defaults below, an empty expiry and "BUY". Other types take both
		// values from their spinners.
		if (sp_stock_type.getSelectedItem().toString().compareTo("EQUITY") != 0) {
			Spinner sp_cdate = (Spinner) findViewById(R.id.sp_expiry_dates);
			// The expiry spinner is empty until FOExpiry returns a non-null list.
			if (sp_cdate.getSelectedItem() == null) {
				Toast.makeText(getApplicationContext(), "Expiry date missing. try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			expdate = sp_cdate.getSelectedItem().toString();
			Spinner sp_trade_type = (Spinner) findViewById(R.id.sp_trade_type);
			tradetype = sp_trade_type.getSelectedItem().toString();
		}
        if (expdate == null) {
        	expdate = "";
        }
        if (tradetype == null) {
        	tradetype = "BUY";
        }
		values.put("type", stockType);
		values.put("foexpiry", expdate);
		values.put("tradetype", tradetype);
		// The portfolio id goes in as a column value and as the helper's second argument.
		values.put("portfolioid", String.valueOf(m_selected_item));
		mOpenHelper.addStocktoPortfolio(values, m_selected_item);
        // The caller receives a message under "result" together with RESULT_OK.
        Intent result = new Intent();
        result.putExtra("result", "Added to Portfolio Watch");
        setResult(RESULT_OK, result);
        finish();
	}
	
	/*
	 * Warn when there is no Internet connection on resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This only warns; the screen stays usable without a connection.
		if (!connectionDetector.isConnectingToInternet()) {
            alert.showAlertDialog(AddPortfolioActivity.this, "Internet Connection Error", "Please connect to working Internet connection", false);
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      // Only m_index_code is saved; the country and portfolio id are reread from the intent extras
      // in onCreate.
      savedInstanceState.putString("index", m_index_code);
      super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      m_index_code = savedInstanceState.getString("index");
    }

}
