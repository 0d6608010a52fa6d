/*
 * Holds app-wide keys and settings: preference file and key names, intent actions and extras,
 * per-region data-source codes and batch sizes, a timezone table, fetch state codes and ad
 * throttling. canLoadAdmobAd and canLoadFbAd allow an ad only if at least 75 seconds have passed
 * since the last allowed display and 30 minutes since the last recorded click. Click times are
 * saved in SharedPreferences by the update methods and read back by the init methods, so the click
 * window holds across restarts. All timing fields are static and mutable, so they are shared by
 * the whole process.
 */
package com.privenix.stocktrack;

import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public final class Constants
{
	public static final String COUNTRY_NAME = "com.privenix.stocktrack.countryname";

	public static final String PREF_NAME_STOCKTRACK = "stocktrack";
	public static final String PREF_NAME_COUNTRY = "country";
	public static final String PREF_KEY_DEFAULT_INIT = "default_init";
	public static final String PREF_KEY_REMOVEAD = "remad";
	
	public static final String PREF_ADCLICK_TIME_KEY = "adclick_t";
	public static final String PREF_FBADCLICK_TIME_KEY = "fbclick_t";
	public static final String PREF_KEY_NAME = "name";
	
    public static final String ACTION_REFRESH_DATA = "com.privenix.stockdata.india.action.REFRESHDATA";
    public static final String BROADCAST_ACTION = "com.privenix.stockdata.india.action.BROADCAST";

    // Notifies the Activity UI to stop refreshing
    public static final String ACTION_STOP_REFRESH = "com.privenix.stocktrack.STOPREFRESH";

    public static final String REFRESH_FLAG = "com.privenix.stocktrack.refreshflag";
    public static final String REFRESH_ACTION = "com.privenix.stocktrack.REFRESH";
    public static final String REFRESH_TYPE = "com.privenix.stocktrack.refreshtype";
    public static final String MANUAL_REFRESH = "com.privenix.stocktrack.manual";    
    // Used with the status of data refresh
    public static final String EXTENDED_DATA_STATUS ="com.privenix.stockdata.india.data.STATUS";
    public static final String SUBITEM_NAME = "com.privenix.stocktrack.subitemname";    

    public static final String								APPLOV_STOCK_WATCH = "YOUR_APPLOVIN_AD_UNIT_ID";
    public static final String                    MOPUB_STOCK_WATCH = "YOUR_MOPUB_AD_UNIT_ID";

	/**
	 * The source codes in this class and the two below are not final and can be reassigned at run
	 * time; the batch sizes are fixed at 5.
	 */
	public static class Yahoo {
        public static String eqSource = "yh";
        public static String eqSecSource = "yh";
        public static String eqSearchSource = "yh";
        public static String foSource = "yh";
        public static String foSearchSource = "yh";

        public static final int BATCH_SIZE = 5;
        public static final int SEC_BATCH_SIZE = 5;
	}

    public static class India {
        public static String eqSource = "yh";
        public static String eqSecSource = "ns";
        public static String eqSearchSource = "yh";
        public static String foSource = "mz";
        public static String foSearchSource = "mz";

        public static final int BATCH_SIZE = 5;
        public static final int SEC_BATCH_SIZE = 5;
    }

    public static class Global {
        public static String eqSource = "cn";
        public static String eqSecSource = "cn";
        public static String eqSearchSource = "cn";
        public static String foSource = "ns";
        public static String foSearchSource = "ns";

        public static final int BATCH_SIZE = 5;
        public static final int SEC_BATCH_SIZE = 5;
    }

    /**
     * Formats as two-digit day, short month name, four-digit year, then 24-hour time with seconds.
     */
    public static final DateFormat	actionBarDf = new SimpleDateFormat( "dd MMM yyyy HH:mm:ss" );

    public static final boolean useFb = true;
    public static final boolean useAdmob = true;

    /**
     * Keyed by a dash-prefixed two-letter country code; the values are fixed GMT offsets and do
     * not change for daylight saving.
     */
    public static final HashMap<String,String> COUNTRY_TIMEZONE_MAP = new HashMap<String,String>() {{
		put ( "-IN", "GMT+05:30" );
		put ( "-SG", "GMT+08:00" );
		put ( "-AU", "GMT+10:00" );
		put ( "-CA", "GMT-04:00" );
		put ( "-US", "GMT-05:00" ); 
		put ( "-GB", "GMT+00:00" );
    }};
    
    public static final String  BKEY_DBID = "db_id_key";
    public static final String  BKEY_AD_KEY = "ad_key";
    public static final String  BKEY_STOCK_CODE = "code";
    public static final String  BKEY_STOCK_INDEX = "index";
    // Start, action complete for each stock/index/etf
    public static final int STATE_ACTION_START = 1;
    public static final int STATE_ACTION_STOCK_COMPLETE = 2;
    public static final int STATE_ACTION_FO_COMPLETE = 3;
    public static final int STATE_ACTION_INDEX_COMPLETE = 4;
    public static final int STATE_ACTION_COMPLETE = 5;
    // fetch operation force stop
    public static final int STATE_ACTION_STOP = 6;
    public static final String DEFAULT_API_TOKEN = "YOUR_API_TOKEN";

    public static final String ARG_COUNTRY_NAME = "country_name";
    public static final String ARG_AD_KEY = "ad_key";
    public static final String ARG_INDEX_CODE = "index_code";

    // ad refresh timestamps
    public static long fbAdRefreshTime = 0;
    /**
     * Zero means no AdMob ad has been allowed yet in this process, so the first check passes.
     */
    public static long amAdRefreshTime = 0;
    public static final String FB_PLACEMENT_ID = "YOUR_FB_PLACEMENT_ID";
    
    // Ad display logic
    public static final long AD_DISPLAY_WAIT_TIME = 75000L;
    /**
     * If the last allowed display was at time T, a call at T+60000 fails because 60000 is not
     * above 75000, while a call at T+75001 passes. The click window works the same way with
     * 1,800,000 ms.
     */
    public static boolean canLoadAdmobAd() {
    	long current_time = Calendar.getInstance().getTimeInMillis();
    	boolean ok_display = false;
    	boolean ok_to_click = false;
    	
    	if ( amAdRefreshTime == 0 || current_time > amAdRefreshTime + AD_DISPLAY_WAIT_TIME ) {
    		ok_display = true;
    	}
    	// The display time is updated whenever the display window has passed, even if the click
    	// window then makes the result false, so the next true needs another 75 seconds.
    	if ( ok_display ) {
    		amAdRefreshTime = current_time;
    	}

    	if ( amAdClickTime == 0 || current_time > amAdClickTime + AD_CLICK_WAIT_TIME ) {
    		ok_to_click = true;
    	}
    	
    	return ( ok_display & ok_to_click );
    }

    /**
     * Same two-window check as canLoadAdmobAd, using the Facebook timestamps.
     */
    public static boolean canLoadFbAd() {
    	long current_time = Calendar.getInstance().getTimeInMillis();
    	boolean ok_display = false;
    	boolean ok_to_click = false;
    	
    	if ( fbAdRefreshTime == 0 || current_time > fbAdRefreshTime + AD_DISPLAY_WAIT_TIME ) {
    		ok_display = true;
    	}
    	if ( ok_display ) {
    		fbAdRefreshTime = current_time;
    	}
    	
    	if ( fbAdClickTime == 0 || current_time > fbAdClickTime + AD_CLICK_WAIT_TIME ) {
    		ok_to_click = true;
    	}
    	
    	return ( ok_display & ok_to_click );
    }

    public static long fbAdClickTime = 0;
    public static long amAdClickTime = 0;
    public static long MIN_IN_MILLIS = 60000L;

    /**
     * 30 minutes, 1,800,000 ms, that must pass after a recorded click before another ad is
     * allowed.
     */
    public static final long AD_CLICK_WAIT_TIME = 60000L * 30L;
    
    public static void initAdClickTime( final SharedPreferences preferences )
    {
    	// Defaults to 0 when nothing is saved, which leaves the click window open.
    	amAdClickTime = preferences.getLong( Constants.PREF_ADCLICK_TIME_KEY, 0 );
    }
    
    public static void initFbAdClickTime( final SharedPreferences preferences )
    {
    	fbAdClickTime = preferences.getLong( Constants.PREF_FBADCLICK_TIME_KEY, 0 );
    }

    public static void updateAdClickTime( final SharedPreferences preferences ) 
    {
		// The in-memory time is set right away; apply() writes the preference in the background,
		// so checks in this process see the new value at once.
		amAdClickTime = Calendar.getInstance().getTimeInMillis();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong( Constants.PREF_ADCLICK_TIME_KEY, amAdClickTime );
		editor.apply();
    }

    public static void updateFbAdClickTime( final SharedPreferences preferences ) 
    {
    	fbAdClickTime = Calendar.getInstance().getTimeInMillis();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong( Constants.PREF_FBADCLICK_TIME_KEY, fbAdClickTime );
		editor.apply();
    }
}
