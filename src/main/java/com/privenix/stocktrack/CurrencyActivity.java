/*
 * Shows exchange rates against a chosen base currency in an Android screen with a navigation
 * drawer. onCreate reads the country and ad flag from the intent, builds the country's stock
 * client and sets up the drawer and list. The base-currency spinner's selection callback calls
 * refreshCurrencyWatch, which starts a CurrencyQuote background task; its results go to the
 * adapter on the UI thread. The static baseCurrency and optionsMenu fields are shared by the
 * activity and the task, and progress_flag keeps the refresh indicator state across menu rebuilds
 * and stop/restart.
 */
package com.privenix.stocktrack;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.RecyclerView;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.stocktrack.adapter.CurrencyRCAdapter;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.stocktrack.common.UI;
import com.privenix.utils.net.ConnectionDetector;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;

public class CurrencyActivity extends StActivityBase implements AdapterView.OnItemSelectedListener{
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private CurrencyRCAdapter mAdapter;
	private String m_country_name;
	private ArrayAdapter<CharSequence> m_bcurr_adapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<String> menuTitles;
	/**
	 * Static, so it is shared by every instance of this activity and replaced on each onCreate.
	 */
	private static ConnectionDetector cd;
	/**
	 * Holds at most one running fetch, because cleanup_task cancels the old one before a new one
	 * is stored.
	 */
	CurrencyQuote curr_task;
	/**
	 * Mirrors whether the refresh indicator should show; onCreateOptionsMenu and onRestart read
	 * it.
	 */
	private boolean progress_flag;
	/**
	 * Written on the UI thread from the spinner before a task starts, then read by that task's
	 * background thread.
	 */
	private static String baseCurrency;
	
	private UIConfigParser ui_parser;
	
	/**
	 * Null until the options menu is first created, which is why setRefreshActionButtonState
	 * checks it.
	 */
	private static Menu optionsMenu;
	private StockClient eqStockClient;
	
	/**
	 * Fills eqItemList on a background thread; onPostExecute reads the same list on the UI thread
	 * once the fetch ends.
	 */
	class CurrencyQuote extends AsyncTask<Void, Void, Void>
	{
		List<EqItem> eqItemList=new ArrayList<EqItem>();
		@Override
		protected Void doInBackground(Void... params) 
		{
			// The two arrays are parallel, so index i names the same currency in both; with five
			// codes, one of them the base, four items are built.
			String[] currArray=getResources().getStringArray(R.array.curr_array);
			String[] currCountryArray=getResources().getStringArray(R.array.curr_country_array);
			for(int i=0;i<currArray.length;i++)
			{
				if(!currArray[i].equals(baseCurrency))
				{
					EqItem eqItem = new EqItem();
					eqItem.info = new StockInfo();
					eqItem.quote = new Quote();
					eqItem.info.code=currArray[i];
					eqItem.info.compname=currCountryArray[i];
					eqItemList.add(eqItem);
				}
			}
			// The client gets the same item objects that onPostExecute later reads
			// quote.lastupdate from.
			eqStockClient.getCurrencies(baseCurrency, eqItemList);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			// AsyncTask does not run onPostExecute for a cancelled task, so a fetch stopped by
			// cleanup_task never clears the indicator here.
			progress_flag=UI.setRefreshActionButtonState(optionsMenu,false);
			if(eqItemList!=null)
			{
				TreeSet<Integer> indic=new TreeSet<Integer>();
				// Passes a fresh empty index set on each refresh, just as displayView does.
				mAdapter.resetData(eqItemList,indic);
				if(eqItemList.size()>0)
				{
					try
					{
						// Uses only the first item's timestamp; a non-numeric value is skipped and
						// the old subtitle stays.
						long lastupdate = Long.parseLong(eqItemList.get(0).quote.lastupdate);
						getActionBar().setSubtitle(Constants.actionBarDf.format(lastupdate));
					}catch(NumberFormatException e)
					{
						
					}
				}
			}
		}
	}
	
	/**
	 * Safe to call when no task exists; cancel(true) also lets the running thread be interrupted.
	 */
	private void cleanup_task()
	{
		if(curr_task!=null)
		{
			curr_task.cancel(true);
			curr_task=null;
		}
	}
	
	private void displayView()
	{
	    mRecyclerView = (RecyclerView) findViewById(R.id.rv_curr);
        
        // The RecyclerView layout manager comes from the superslim library, and the adapter starts
        // with an empty list until the first fetch returns.
        mLayoutManager = new LayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
		
        // specify an adapter
        ArrayList<EqItem> items=new ArrayList<EqItem>();
        TreeSet<Integer> indic=new TreeSet<Integer>();
        mAdapter = new CurrencyRCAdapter(this,items,indic);
        mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new CurrencyRCAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(EqItem item, View view, int position) {
				String m_code=item.info.code;
				Intent intent_curr_detail=new Intent(getBaseContext(),CurrencyDetailActivity.class);
				intent_curr_detail.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The selected currency is sent as "code" and the current base currency under the
				// "index" key.
				intent_curr_detail.putExtra("code", m_code);
				intent_curr_detail.putExtra("index", baseCurrency);
				intent_curr_detail.putExtra("ad_key", mremove_ad);
				intent_curr_detail.putExtra("country", m_country_name);
				intent_curr_detail.putExtra("db_id_key", 1);
				startActivityForResult(intent_curr_detail, 1);
			}
		});
		
		//Spinner for Base Currency
		//Find default currency corresponding to country name
		String[] m_currArray=getResources().getStringArray(R.array.curr_array);
		// If the country's currency is not in curr_array, curr_index stays 0 and the first entry
		// becomes the default.
		String base_curr = com.privenix.stockdata.constants.Constants.COUNTRY_CURRENCY_MAP.get(m_country_name);
		int curr_index=0;
		for(int i=0;i<m_currArray.length;i++)
		{
			if(base_curr.equals(m_currArray[i]))
			{
				curr_index=i;
				break;
			}
		}
		// The spinner shows curr_country_array, so a selected position maps back to a code through
		// curr_array at the same index.
		m_bcurr_adapter = ArrayAdapter.createFromResource(this, R.array.curr_country_array, android.R.layout.simple_spinner_item);
		m_bcurr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner m_sp = (Spinner)findViewById(R.id.sp_curr_type);
	    m_sp.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		m_sp.setAdapter(m_bcurr_adapter);
		// The selection is set before the listener is attached; the spinner reports its initial
		// selection after layout, which triggers the first fetch.
		m_sp.setSelection(curr_index);
		m_sp.setOnItemSelectedListener(this);
		//Spinner set up done!!
	}
	
	/**
	 * Offline, it shows a toast and clears the indicator without touching any running task.
	 */
	private void refreshCurrencyWatch()
	{
		if (!cd.isConnectingToInternet())
		{
			Toast.makeText(getApplicationContext(), "Please connect to internet", Toast.LENGTH_SHORT).show();
			setRefreshActionButtonState(false);
			return;
		}
		setRefreshActionButtonState(true);
		cleanup_task();
		String currArray[]=getResources().getStringArray(R.array.curr_array);
		Spinner sp = (Spinner) findViewById(R.id.sp_curr_type);
		// Turns the spinner position into a currency code by index, relying on the two arrays
		// being parallel.
		baseCurrency=currArray[sp.getSelectedItemPosition()];
		curr_task=new CurrencyQuote();
		try
		{
			curr_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}catch(RejectedExecutionException e)
		{
			
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration c)
	{
		super.onConfigurationChanged(c);
		// Needs mDrawerToggle, which exists only after setupDrawer has run in onCreate.
		mDrawerToggle.onConfigurationChanged(c);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		content = R.layout.activity_currency; 
        super.onCreate(savedInstanceState);
        // Read the extras from the intent
        Intent intent_curr = getIntent();
        Bundle b = intent_curr.getExtras();
        m_country_name = b.getString("country");
        mremove_ad=b.getBoolean("ad_key");
        // The client is chosen per country name, so each country can use a different data source.
        eqStockClient=StockClientBuilder.getEqStockClient(getApplicationContext(),m_country_name);
        //UI config parser
        ui_parser=UIConfigParser.getInstance(getBaseContext());
        ui_parser.parse(m_country_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        // Creates mDrawerToggle, which onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected all use, so it must run here.
        setupDrawer();
        
        cd = new ConnectionDetector(getApplicationContext());
        displayView();
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.currency, menu);
		// Reapplies the stored flag, since a rebuilt menu loses the progress action view.
		setRefreshActionButtonState(progress_flag);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the drawer toggle consume the app icon click first; only unhandled items reach the
		// switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
	        return true;
	    }
	    // Handle action buttons
	    switch(item.getItemId()) {
	        case android.R.id.home:
		        finish();
	        	return true;
	        
	        case R.id.action_refresh:
	        	refreshCurrencyWatch();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
	 
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
	{
		// Every selection, including the initial one, cancels any running fetch and starts a new
		// one.
		refreshCurrencyWatch();
	}
	
	//NAV_DRAWER
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Highlight current activity in the drawer
		mDrawerList.setItemChecked(
				UIConfigParser.m_draw_class_list.indexOf(this.getClass()), true);
		// Assumes this class appears in m_draw_class_list and that menuTitles shares its order,
		// since one index picks both the checked row and the title.
		setTitle(menuTitles.get(UIConfigParser.m_draw_class_list
				.indexOf(this.getClass())));
	}
	
	@Override
	protected void onStop() {
		// Cancels the fetch so it cannot deliver results to a stopped screen.
		cleanup_task();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A fetch that onStop cancelled never cleared the indicator; it starts again on return.
		if (progress_flag)
			refreshCurrencyWatch();
	}
	
	/**
	 * The flag is saved even when the menu or item is missing, so the next onCreateOptionsMenu
	 * applies it.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		this.progress_flag=refreshing;
		if (optionsMenu != null) {
	        final MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
	        if (refreshItem != null) {
	            if (refreshing) {
	                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	            } else {
	                refreshItem.setActionView(null);
	            }
	        }
	    }
	}
	
	//NAV_drawer implementation
	public void setupDrawer(){
			
			menuTitles=UIConfigParser.m_draw_menu_list;
		 
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	        mDrawerList = (ListView) findViewById(R.id.left_drawer);
	        
	        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	        	
	        // ActionBarDrawerToggle ties together the the proper interactions
	        // between the sliding drawer and the action bar app icon
	        mDrawerToggle = new ActionBarDrawerToggle(
	                this,                  // host Activity
	                mDrawerLayout,         // DrawerLayout object
	                R.drawable.ic_drawer,  // nav drawer image to replace 'Up' caret
	                R.string.drawer_open,  // "open drawer" description for accessibility
	                R.string.drawer_close  // "close drawer" description for accessibility
	                  ) {
	            public void onDrawerClosed(View view) {
	                super.onDrawerClosed(view);
	                // invalidateOptionsMenu makes the framework rebuild the menu, which runs
	                // onCreateOptionsMenu again.
	                invalidateOptionsMenu();
	            }
	 
	            public void onDrawerOpened(View drawerView) {
	                super.onDrawerOpened(drawerView);
	                invalidateOptionsMenu();
	            }
	        };
	        
	        // Set the adapter for the list view
	        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
	                R.layout.nav_list_item, menuTitles));
	        // Set the list's click listener
	        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	        
	        mDrawerLayout.setDrawerListener(mDrawerToggle);    
	}
	
	private class DrawerItemClickListener implements
	ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			mDrawerLayout.closeDrawer(mDrawerList);
			// The clicked row's position indexes the class list, matching the order of the titles
			// in the drawer adapter.
			ArrayList<Class<?>> m_draw_class_list = ui_parser.m_draw_class_list;
			Intent intent = new Intent(getApplicationContext(),
					m_draw_class_list.get(position));
			// REORDER_TO_FRONT brings an existing instance of the target activity forward instead
			// of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("ad_key", mremove_ad);
			intent.putExtra("country", m_country_name);
			startActivityForResult(intent, 1);
		}
	}
}
