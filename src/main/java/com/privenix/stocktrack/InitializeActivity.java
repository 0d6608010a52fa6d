/*
 * Runs first-time setup: the user picks a country, confirms it in a dialog, and the choice is
 * saved to the "country" preferences before StockActivity is started. onCreate shows
 * CountrySelectionFragment; a radio click stores the clicked id in the static mradio_id and opens
 * a DeleteDialogFragment, whose confirmation calls back into onDelete. onDelete uses that id to
 * save the country code, store the configured indexes and mark setup done. InitializeFragment
 * reloads the Indian symbol table in a background task when the saved code is "-IN" and otherwise
 * goes straight to StockActivity. The static helper, country code and radio id are shared across
 * the activity, its fragments and the task.
 */
package com.privenix.stocktrack;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.privenix.utils.net.ConnectionDetector;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class InitializeActivity extends Activity implements DeleteDialogFragment.OnCompleteListener {

    /**
     * Maps each country radio button id to the string resource shown in the confirmation message.
     */
    static HashMap<Integer, Integer> country_exch = new HashMap<Integer, Integer>() {
        {
            put(R.id.radio_ind, R.string.market_india);
            put(R.id.radio_us, R.string.market_us);
            put(R.id.radio_uk, R.string.market_uk);
            put(R.id.radio_can, R.string.market_can);
            put(R.id.radio_sgx, R.string.market_sg);
            put(R.id.radio_aus, R.string.market_aus);
        }
    };
    /**
     * Maps the same radio ids to the country code that is saved to preferences and passed to the
     * UI config parser, for example radio_ind to "-IN".
     */
    HashMap<Integer, String> country_code = new HashMap<Integer, String>() {
        {
            put(R.id.radio_ind,"-IN");
            put(R.id.radio_us,"-US");
            put(R.id.radio_uk,"-GB");
            put(R.id.radio_can,"-CA");
            put(R.id.radio_sgx,"-SG");
            put(R.id.radio_aus,"-AU");
        }
    };
	private static final int DAYS_UNTIL_REFRESH = 30;
	
	/**
	 * Static so the static fragment's click handler can set it and onDelete can read it after the
	 * dialog closes.
	 */
	static int mradio_id;
	
    enum IndexType {NSE, BSE}
    
    /**
     * Static so that InitializeFragment and its SymbolTask, which hold no activity reference, can
     * reach the database and the saved country code.
     */
    static StockTrackDB.DatabaseHelper mOpenHelper;
    static String m_country_name;
    private UIConfigParser ui_parser;
    static ConnectionDetector cd;
    
    /**
     * finish() removes the setup activity from the back stack, so pressing back in StockActivity
     * does not return here.
     */
    private static void launchMain(Activity parent) {
        Intent intent = new Intent(parent, StockActivity.class);
        parent.startActivity(intent);
        parent.finish();
    }


	/**
	 * Saves the country code under "name" in the private "country" preferences; apply() writes to
	 * disk asynchronously.
	 */
	public static void storeCountryCode(Context context, String country) {
		SharedPreferences pref = context.getSharedPreferences("country", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("name", country);
		editor.apply();
	}
	
	/**
	 * Sets "default_init" in the same preferences file to record that country setup has finished.
	 */
	private void storeInitComplete(Context context) {
		SharedPreferences pref = context.getSharedPreferences("country", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("default_init", true);
		editor.apply();
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize);
        mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getBaseContext());
        // Reads the previously saved country code, or an empty string when none has been stored,
        // and parses the UI config for it.
        m_country_name = getSharedPreferences("country", Context.MODE_MULTI_PROCESS).getString("name","");
        ui_parser = UIConfigParser.getInstance(getBaseContext());
        ui_parser.parse(m_country_name);
        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment selection_layout = new CountrySelectionFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, selection_layout)
                    .commit();
        }
        cd = new ConnectionDetector(getApplicationContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.initialize, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
/**
 * Creates the fragment which lets the user choose a country
 */	
	public static class CountrySelectionFragment extends Fragment implements View.OnClickListener {
	    View m_rootView;

		public CountrySelectionFragment() {
		}
		
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            m_rootView = inflater.inflate(R.layout.fragment_country_selection, container, false);
            Context context = getActivity();
            SharedPreferences sp = context.getSharedPreferences("country", Context.MODE_PRIVATE); 

			((RadioButton)(m_rootView.findViewById(R.id.radio_ind))).setOnClickListener(this);
			((RadioButton)(m_rootView.findViewById(R.id.radio_us))).setOnClickListener(this);
			((RadioButton)(m_rootView.findViewById(R.id.radio_uk))).setOnClickListener(this);
			((RadioButton)(m_rootView.findViewById(R.id.radio_can))).setOnClickListener(this);
			((RadioButton)(m_rootView.findViewById(R.id.radio_sgx))).setOnClickListener(this);
			((RadioButton)(m_rootView.findViewById(R.id.radio_aus))).setOnClickListener(this);
            return m_rootView;
        }
		
		@Override
		public void onClick(View v) {
			// Only the six radio buttons registered in onCreateView use this listener, so the id
			// is always a key of country_exch and country_code.
			mradio_id = v.getId();
			String mmessage = "You have choosen " + getResources().getString(country_exch.get(mradio_id)) + " . Note you can only track stock of these exchanges.";
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The dialog's confirmation reaches the activity through OnCompleteListener.onDelete,
			// which completes the selection.
			DeleteDialogFragment dfrag = DeleteDialogFragment.newInstance(mmessage, "Confirm");
			dfrag.show(ft,  "StockDelete");
			
		}

	}

	@Override
	public void onDelete() {
		// The code is looked up from mradio_id, the id of the last radio button clicked before the
		// dialog was confirmed.
		storeCountryCode(getBaseContext(),country_code.get(mradio_id));
        m_country_name = country_code.get(mradio_id);
        ui_parser.parse(country_code.get(mradio_id));
        // Reads UIConfigParser.m_index_list after parsing the new country code; each entry becomes
        // a watch row with the name in both indexname and market and view set to 0.
        for(int i=0;i<UIConfigParser.m_index_list.size();i++) {
	        ContentValues values = new ContentValues();
	        values.put("indexname", UIConfigParser.m_index_list.get(i));
	        values.put("market", UIConfigParser.m_index_list.get(i));
	        values.put("view", Integer.toString(0));
	        mOpenHelper.addIndextoWatch(values);
	        
        }
		storeInitComplete(getBaseContext());
        // getLocalContentProvider returns the provider object itself when it runs in this process,
        // which allows the cast and the direct resetSC call; the client is released afterwards.
        ContentProviderClient providerClient = getContentResolver().
        		acquireContentProviderClient("com.privenix.stocktrack.StockNameProvider");
        StockNameProvider providerObject = (StockNameProvider)providerClient.getLocalContentProvider();
        providerObject.resetSC();
        providerClient.release();
        launchMain(InitializeActivity.this);
	}

/**
 * Creates the fragment which loads the stock symbols
 */	
	public static class InitializeFragment extends Fragment {
	    View mrootView;
		SymbolTask symbol_task;
		
		public InitializeFragment() {
		}

        /**
         * Called from onActivityCreated, once the fragment is attached. Only the "-IN" code loads
         * symbols; every other country opens StockActivity at once.
         */
        private void updateWatchList() {
			if(m_country_name.equals("-IN"))
			{
				symbol_task = new SymbolTask();
	            try {
	                symbol_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            } catch (RejectedExecutionException e) {
	                // Occurs if the executor cannot accept the task.
	            }
			} else {
				launchMain(this.getActivity());
			}
        }
        
        /**
         * cancel(true) may interrupt the background work, and AsyncTask then calls onCancelled
         * instead of onPostExecute, so the row count check and launch are skipped once the view is
         * gone.
         */
        private void cleanup_task() {
        	if(symbol_task!=null) {
        		symbol_task.cancel(true);
        		symbol_task = null;
        	}
        		
		}

		@Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            updateWatchList();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_initialize, container, false);
        	mrootView = rootView;
            return rootView;
        }

        @Override
		public void onDestroyView() {
			cleanup_task();
			super.onDestroyView();
		}        
        @Override
        public void onResume() {
            super.onResume();
        }
        /**
         * Runs the symbol reload off the UI thread: the existing symbol rows are deleted and
         * IndiaSymbols writes the NSE and BSE lists again.
         */
        class SymbolTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
            	mOpenHelper.deleteStockSymbol();
		        new IndiaSymbols().updateSymbolsToDb(getActivity(), mOpenHelper);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	getActivity().runOnUiThread(new Runnable() {

					@Override
					public synchronized void run() {
                        // Check if number of rows in database is 7293.
                        int symbol_size = 0;
                        Cursor cursor = mOpenHelper.getStockSymbolRec();
                        if (cursor!=null) {
                            symbol_size = cursor.getCount();
                            cursor.close();
                        }
                        // Only an exact match sets the "symbol" flag and opens StockActivity; any
                        // other count, including 0 when the cursor is null, just finishes the
                        // activity without setting the flag.
                        if (symbol_size == 7293){
            				SharedPreferences pref = getActivity().getSharedPreferences("country", Context.MODE_PRIVATE);
            				SharedPreferences.Editor editor = pref.edit();
            				editor.putBoolean("symbol", true);
            				editor.apply();
            				launchMain(getActivity());
                        } else {
                            getActivity().finish();
                        }
					}
            		
            	});
            }
        }
	}
	
}
