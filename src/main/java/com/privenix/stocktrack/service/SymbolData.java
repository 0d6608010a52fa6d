package com.privenix.stocktrack.service;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.gae.GlobalSymbolFetchv2;
import com.privenix.stocktrack.IndiaSymbols;
import com.privenix.stocktrack.StockTrackDB;
import com.privenix.utils.common.JobIntentService;

public class SymbolData {
    /**
     * The same id is used to cancel and to enqueue, so a new refresh request replaces one that is
     * still queued.
     */
    private static int jobId = 10002;
    public static final String ACTION_SYMBOL_REFRESH =
                                            "com.privenix.stocktrack.service.action.SYMBOLREFRESH";
    public static final String EXTRA_PARAM1 = "com.privenix.stockdata.india.extra.COUNTRY";

    /**
     * Static, so both services share this helper and the country name; the helper is built once,
     * from the first context passed in.
     */
    static  StockTrackDB.DatabaseHelper mOpenHelper;
    static  String  mcountryname;

    public SymbolData(){
        super();
    }

    /**
     * Queues a symbol refresh job for the given country. Any already queued
     * refresh job is cancelled first.
     *
     * @param context application context
     * @param param1 country name.
     */
    public static void startActionSymbolRefresh(Context context, String param1) {
        Intent intent = new Intent(context, SymbolUpdateService.class);
        intent.setAction(ACTION_SYMBOL_REFRESH);
        intent.putExtra(EXTRA_PARAM1, param1);

        // cancel job if exist and add the new job request.
        JobScheduler jobScheduler = (JobScheduler)
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(jobId); // cancel queued update job
        }

        JobIntentService.enqueueWork(context, SymbolUpdateJobService.class,
                                                                        jobId,intent);
    }

    /**
     * Refreshes the stock symbol table for the given country unless it has
     * already been filled.
     */
    void handleActionSymbolRefresh(String param1, Context context) {
        mcountryname = param1;
        if ( null == mOpenHelper) {
            mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(context);
        }
        SharedPreferences mpref = null;
        mpref = context.getSharedPreferences("country", Context.MODE_PRIVATE);

        // The flag is not kept per country: once any country sets it, every later refresh is
        // skipped.
        boolean done = mpref.getBoolean("symbol", false);
        if (done == false) {
            // Clear old stock symbols before
            mOpenHelper.deleteStockSymbol();
            SharedPreferences.Editor editor = mpref.edit();
            if (mcountryname.equals("-IN")) {
                IndiaSymbols mIndiaSymbols = new IndiaSymbols();
                mIndiaSymbols.updateSymbolsToDb(context, mOpenHelper);
                Cursor cursor = mOpenHelper.getStockSymbolRec();
                int cnt = 0;
                // A null cursor counts as zero rows, which leaves the flag unset.
                if( cursor != null) {
                    cnt = cursor.getCount();
                    cursor.close();
                }
                // The flag is set only when exactly 7293 rows are present; any other count leaves
                // it false, so the next request deletes the rows and loads them again.
                if (cnt == Constants.STOCK_CODES_COUNT) {
                    editor.putBoolean("symbol", true);
                    editor.apply();
                }
            } else {
                // Other countries load the symbol service's lists of their exchanges.
                GlobalSymbolFetchv2 symbolFetch = new GlobalSymbolFetchv2(mOpenHelper);
                for (String exchange : Constants.SEARCH_CODE_MAP.get(mcountryname)) {
                    symbolFetch.updateSymbols(exchange);
                }
                editor.putBoolean("symbol", true);
                editor.apply();
            }
        }
    }
}
