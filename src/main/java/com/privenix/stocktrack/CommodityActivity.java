/*
 * Lists commodities built from two parallel string-array resources and refreshes each entry's
 * details in the background. refreshFutureList starts one AsyncTask per entry on the shared thread
 * pool; each task fills its entry in place, then the UI thread redraws the list and counts
 * completions to stop the action-bar spinner. Started tasks are kept on a stack so a new refresh
 * or onStop can cancel them. A navigation drawer, whose titles and target activity classes come
 * from UIConfigParser's static lists, opens other screens and passes on the country and ad flag.
 * onCreate must build the list before onResume calls refreshFutureList.
 */
package com.privenix.stocktrack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.ads.AdView;
import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.india.IndianCommodityClient;
import com.privenix.stockdata.model.FutureCommodity;
import com.privenix.stocktrack.adapter.CommodityListAdapter;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.utils.net.ConnectionDetector;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;

public class CommodityActivity extends Activity
{
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ArrayList<String> menuTitles;

	private StockClient eqStockClient;

	// [ admob libraries
	private AdView mAdView;
	// ]

	Stack<ComQuote> future_tasks;
	/**
	 * Shared by the adapter and the background tasks; each task updates the entry at its own
	 * index, so the list must not be rebuilt while tasks run.
	 */
	ArrayList<FutureCommodity>  mcomlist=null;
	static ConnectionDetector cd;
	ListView lv ;
	CommodityListAdapter comlist_adap=null;
	Boolean mremove_ad = false;
	/**
	 * Static, so it holds the last created menu across instances; until a menu exists,
	 * setRefreshActionButtonState only records the state.
	 */
	private static Menu optionsMenu;
	private String m_country_name = "";
	/**
	 * Remembers the requested spinner state so onCreateOptionsMenu can reapply it when the menu is
	 * built after a refresh has started.
	 */
	private boolean progress_flag;
	private UIConfigParser ui_parser;

	@Override 
	 public void onConfigurationChanged(Configuration newConfig) 
	 {

	     super.onConfigurationChanged(newConfig);
	     // The drawer toggle only adapts to orientation or size changes if they are forwarded
	     // here.
	     mDrawerToggle.onConfigurationChanged(newConfig);
	 }

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_commodity );

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras; the country string selects the UI config, and
		// the ad flag decides whether ads are shown.
		m_country_name = extras.getString ( "country" );
		mremove_ad = extras.getBoolean ( Constants.BKEY_AD_KEY );

		ui_parser = UIConfigParser.getInstance( this );
        ui_parser.parse(m_country_name);

        eqStockClient = StockClientBuilder.getEqStockClient
                (this.getApplicationContext(), m_country_name);

		// Admob
        // Look up the AdView as a resource and load a request.
		mAdView = (AdView) this.findViewById(R.id.adView);
        // When ads are turned off the view is destroyed, removed from its RelativeLayout parent
        // and nulled, so onPause, onResume and onDestroy skip it.
        if(mremove_ad) {
            mAdView.destroy();
            RelativeLayout rootView = (RelativeLayout) mAdView.getParent();
            rootView.removeView(mAdView);
            mAdView = null;
        }
        else {
            mAdView.loadAd(new AdRequest.Builder().build());
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Must come after ui_parser.parse, because setupDrawer reads the menu titles and classes
        // that the parse fills in.
        setupDrawer();

		// creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());

		future_tasks = new Stack<ComQuote>();
		displayView(); 
	}

	private void refreshFutureList() 
	{
		// When offline, no tasks start and the spinner is cleared so it does not stay stuck.
		if ( !cd.isConnectingToInternet() ) 
		{
			// Internet Connection is not present
			Toast.makeText( getApplicationContext(),  "Please connect to internet", Toast.LENGTH_SHORT ).show();
			setRefreshActionButtonState(false);
			return;
		}

		setRefreshActionButtonState ( true ) ;
		// The counter is reset and earlier tasks are cancelled before a new round. Cancelled tasks
		// never reach onPostExecute, so only this round's completions are counted.
		rsp_count = 0;
		cleanup_task();
		// One task per entry, each given its index. With five commodities, five tasks start and
		// the spinner stops after the fifth onPostExecute.
		for ( int lc = 0; lc < mcomlist.size(); lc++ ) 
		{
			try 
			{
				ComQuote task = new ComQuote();
				task.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{lc} );
				future_tasks.push(task);
			} catch (RejectedExecutionException e) {
				// The pool refused the task, so wait 20 ms for it to drain before retrying; the
				// loop does not move on until the task is accepted.
				try {
					Thread.sleep(20);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// step lc back to execute the same task again
				lc--;
				continue;
			}
		}
	}
	@Override
	protected void onStop() {
		// Stopping cancels outstanding tasks; onResume starts a fresh round when the screen
		// returns.
		cleanup_task();
		super.onStop();
	}

	/**
	 * Only changed on the UI thread, here and in refreshFutureList, so it needs no locking.
	 */
	int rsp_count = 0;
	class ComQuote extends AsyncTask<Integer, Void , Void>
	{
		@Override
		protected Void doInBackground( Integer... params ) 
		{
			// Fills the FutureCommodity at the given index in place; the result travels through
			// the shared list, not the return value.
			new IndianCommodityClient(false).getCommDetails(mcomlist.get(params[0]));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Redraws after each completion, so rows update one by one instead of all at the end.
			comlist_adap.notifyDataSetChanged();
			rsp_count++;
			if ( rsp_count == mcomlist.size() ) 
			{
				setRefreshActionButtonState ( false ) ;
			}
		}
	}
	
	
	private void cleanup_task() 
	{
		// cancel(true) may interrupt a running task's thread, and the stack is emptied so the next
		// round starts with no leftovers.
		Iterator<ComQuote> i = future_tasks.iterator();
		while ( i.hasNext() ) 
		{
			ComQuote t = i.next();
			t.cancel(true);
		}
		future_tasks.clear();

	}

	private void displayView() 
	{
		// A new list object is made each time; the adapter created below is bound to this exact
		// object.
		mcomlist = new ArrayList<FutureCommodity>();
		updateFutureWatchList();
		lv = (ListView) findViewById( R.id.lv_com );
		comlist_adap = new CommodityListAdapter ( this, R.id.lv_com, mcomlist );
		lv.setAdapter(comlist_adap);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			// Tapping a commodity row does nothing.
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) 
			{
			}
		});
	}

	private void updateFutureWatchList() 
	{
		mcomlist.clear();
		// The two arrays are paired by index: com_array[1] gets category com_category_array[1].
		// The category array must be at least as long as the code array.
		String[] comlist = getResources().getStringArray(R.array.com_array);
		String[] comcategory = getResources().getStringArray(R.array.com_category_array);		
		for ( int lc = 0; lc < comlist.length; lc++ ) {
			FutureCommodity f = new FutureCommodity();
			f.code = comlist[lc];
			f.category = comcategory[lc];
			mcomlist.add(f);
		}
	}

	public boolean onCreateOptionsMenu ( Menu menu ) 
	{
		super.onCreateOptionsMenu(menu);
	    // Kept so setRefreshActionButtonState can reach the refresh item later.
	    optionsMenu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.commodity, menu);
		// for setting up action bar activation and display
		setRefreshActionButtonState ( progress_flag );
		
		return true;
	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if ( mAdView != null ) {
			mAdView.destroy();
			mAdView = null;
		}

		super.onDestroy();
	}

	
	@Override
	protected void onPostCreate(Bundle b) {
	     super.onPostCreate(b);
	     // Sync the toggle state after onRestoreInstanceState has occurred.
	     mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // The drawer toggle gets the first chance; if it handles the item, nothing below runs.
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
	        return true;
	    }

	    // Handle your other action bar items...
		int item_id = item.getItemId();
		if ( item_id == R.id.action_refresh  ) 
		{
			refreshFutureList ();
			return true;
		}
		// for up navigation
		else if ( item_id == android.R.id.home ) 
		{
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if ( mAdView != null ) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ( mAdView != null ) {
			mAdView.resume();
		}

		// Runs on every resume, including the first one right after onCreate, so the list loads as
		// soon as the screen appears.
		refreshFutureList();
		// updating current activity in drawer
		mDrawerList.setItemChecked(UIConfigParser.m_draw_class_list.indexOf(this.getClass()), true);
		// This class's index in the drawer class list also picks the matching title, since both
		// lists are kept in the same order.
		setTitle(menuTitles.get(UIConfigParser.m_draw_class_list.indexOf(this.getClass())));
	}

	public void setRefreshActionButtonState(boolean refreshing) 
	{
		// Stored before the null check, so the state is not lost while the menu does not yet
		// exist.
		progress_flag = refreshing;
		
	    if (optionsMenu == null) {
            return;
        }

        final MenuItem refreshItem = optionsMenu
                .findItem(R.id.action_refresh);

        if (refreshItem != null) {
            // Putting the progress layout in as the item's action view replaces the refresh icon
            // with a spinner; clearing it brings the icon back.
            if (refreshing) 
            {
            	// when using actionviewlayout
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
            	// if using action view
            	refreshItem.setActionView(null);
            }
        }			

	}

	public void setupDrawer()
	{
		// Uses the same list object that UIConfigParser filled in during parse.
		menuTitles = UIConfigParser.m_draw_menu_list;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout );
	    mDrawerList = (ListView) findViewById(R.id.left_drawer);

	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	    // ActionBarDrawerToggle ties together the the proper interactions
	    // between the sliding drawer and the action bar app icon

	    mDrawerToggle = new ActionBarDrawerToggle( this,                  /* host Activity */
	    		mDrawerLayout,         /* DrawerLayout object */
	    		R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
	    		R.string.drawer_open,  /* "open drawer" description for accessibility */
	    		R.string.drawer_close  /* "close drawer" description for accessibility */
	    		) {
				        	    
				public void onDrawerClosed(View view) {
					 super.onDrawerClosed(view);
					 // The options menu is rebuilt each time the drawer opens or closes.
					 invalidateOptionsMenu();
				}
				
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					invalidateOptionsMenu();                
				}
				
				};

				mDrawerList.setAdapter ( new ArrayAdapter<String>( this, R.layout.nav_list_item, menuTitles )  );
				// Set the list's click listener
				mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
				mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) 
		{
		    mDrawerLayout.closeDrawer ( mDrawerList );
		    // The tapped position selects the activity class at the same index. REORDER_TO_FRONT
		    // brings an existing instance forward instead of stacking a new one, and the country
		    // and ad flag are passed on so the target shows the same settings.
		    Intent i = new Intent( getApplicationContext(), UIConfigParser.m_draw_class_list.get(position) );
	    	i.addFlags ( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
	    	i.putExtra(Constants.BKEY_AD_KEY, mremove_ad);
	    	i.putExtra("country", m_country_name);
	    	startActivityForResult(i,1);
		}
	}

}
