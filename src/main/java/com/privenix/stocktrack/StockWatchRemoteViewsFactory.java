package com.privenix.stocktrack;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.StockName;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.stocktrack.service.StockData;
import com.privenix.utils.net.ConnectionDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Supplies one row per watched stock to the widget's collection view. mstocklist is rebuilt from
 * the database on each data-set change and is indexed by position, both by getViewAt and by
 * StockQuote tasks.
 */
class StockWatchRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;
    private int mAppWidgetId;
    ArrayList<StockName> mstocklist = null;
    StockTrackDB.DatabaseHelper mOpenHelper = null;
    private StockClient eqStockClient;
    private String m_country_name = "";
    Stack<StockQuote> stock_tasks;
    ConnectionDetector connectionDetector;
    /**
     * Set when the refresh service reports the end of a pass; the data-set change that follows
     * shows the stored prices and hides the progress view instead of starting another refresh.
     */
    private volatile boolean m_refreshed = false;
    private final BroadcastReceiver m_refresh_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(Constants.EXTENDED_DATA_STATUS, 0) == Constants.STATE_ACTION_COMPLETE) {
                m_refreshed = true;
                AppWidgetManager.getInstance(mContext).notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.gridView1);
            }
        }
    };

    public StockWatchRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Cancels every queued or running StockQuote, interrupting running ones. It then empties the
     * stack, so a later wait never covers stale tasks.
     */
    private void cleanup_task() {
        Iterator itr = stock_tasks.iterator();
        // traverse the stack, cancel all tasks
        while (itr.hasNext()) {
            StockQuote task = (StockQuote)itr.next();
            task.cancel(true);
        }
        stock_tasks.clear();
    }


    /*
     * reload the stock list from the stock watch records
     */
    private void updateStockList() {
        // On a null cursor the list stays empty and the widget shows no rows.
        mstocklist.clear();
        Cursor cursor = mOpenHelper.getStockWatchRec(null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StockName stockname = new StockName();
                stockname.db_id = cursor.getInt(cursor.getColumnIndex("_id"));
                stockname.code = cursor.getString(cursor.getColumnIndex("code"));
                stockname.index = cursor.getString(cursor.getColumnIndex("market"));
                stockname.lastprice = cursor.getFloat(cursor.getColumnIndex("lastprice"));
                stockname.change = cursor.getFloat(cursor.getColumnIndex("change"));
                stockname.pchange = cursor.getFloat(cursor.getColumnIndex("pchange"));
                mstocklist.add(stockname);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    // Initialize the data set.
    public void onCreate() {
        // MODE_MULTI_PROCESS makes the preference reload when another process has written it. An
        // empty name makes onDataSetChanged do nothing.
        SharedPreferences country_pref_id = mContext.getSharedPreferences("country", Context.MODE_MULTI_PROCESS);
        m_country_name = country_pref_id.getString("name", "");

        mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(mContext);
        eqStockClient = StockClientBuilder.getEqStockClient(mContext, m_country_name);
        mstocklist = new ArrayList<StockName>();

        stock_tasks = new Stack<StockQuote>();

        connectionDetector = new ConnectionDetector(mContext);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(m_refresh_receiver,
                new IntentFilter(Constants.BROADCAST_ACTION));
    }


    // Called when the widget's data set has to be reloaded.
    // Shows the progress layout, reloads the list and starts a stock refresh; after a refresh
    // ends, reloads the list and hides the progress layout.
    public void onDataSetChanged() {
        if (m_refreshed) {
            m_refreshed = false;
            updateStockList();
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.aw_stockwatch);
            views.setViewVisibility(R.id.progressLayout, View.GONE);
            views.setViewVisibility(R.id.refresh_layout, View.VISIBLE);
            AppWidgetManager.getInstance(mContext).partiallyUpdateAppWidget(mAppWidgetId, views);
        } else if (!m_country_name.isEmpty()) {
            // Tasks must be cancelled before the list is rebuilt. Each one holds a list position,
            // which after the reload may name another stock or be out of range.
            cleanup_task();

            // update the layout to display progress bar, and hide update button
            RemoteViews views = new RemoteViews(mContext.getPackageName(),
                    R.layout.aw_stockwatch);
            views.setViewVisibility(R.id.progressLayout, View.VISIBLE);
            views.setViewVisibility(R.id.refresh_layout, View.GONE);
            AppWidgetManager.getInstance(mContext).partiallyUpdateAppWidget(mAppWidgetId, views);

            updateStockList();
            // The price refresh is handed to StockData. This method only reloads rows already
            // stored.
            StockData.startActionRefresh(mContext, RefreshType.STOCK, m_country_name, 0, false);
        }
    }

    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(m_refresh_receiver);
    }

    // Called when the host requests the RemoteViews object
    // for an item in the data set is being returned.
    public RemoteViews getViewAt(int position) {
        StockName stockName = mstocklist.get(position);
        // Only the part before the first colon is shown, e.g. "ABC:XYZ" shows "ABC". A code
        // without a colon is shown whole.
        String[] substr = stockName.code.split(":");


        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_stock_item);

        view.setTextViewText(R.id.stock_code, substr[0]);
        // Two decimals in the default locale, e.g. 3.14159 shows "3.14".
        view.setTextViewText(R.id.last_price, String.format("%.02f", stockName.lastprice));
        view.setTextViewText(R.id.pchange, String.format("%.02f", stockName.pchange) + "%");
        view.setTextViewText(R.id.change, String.format("%.02f", stockName.change));
        // A zero change counts as a gain and is drawn green.
        if (stockName.change >= 0) {
            view.setTextColor(R.id.last_price, mContext.getResources().getColor(R.color.dark_green));
            view.setTextColor(R.id.pchange, mContext.getResources().getColor(R.color.dark_green));
            view.setTextColor(R.id.change, mContext.getResources().getColor(R.color.dark_green));
        } else {
            view.setTextColor(R.id.last_price, mContext.getResources().getColor(R.color.dark_red));
            view.setTextColor(R.id.pchange, mContext.getResources().getColor(R.color.dark_red));
            view.setTextColor(R.id.change, mContext.getResources().getColor(R.color.dark_red));
        }

        return view;
    }

    // This allows for the use of a custom loading view which appears between the time that
    // RemoteViewsFactory.getViewAt(int) is called and returns. If null is returned, a default
    // loading view will be used.
    public RemoteViews getLoadingView() {
        return null;
    }

    // This is the number of view types that your factory can possibly create
    public int getViewTypeCount() {
        return 1;
    }

    // Returns the number of rows/cells in this RemoteViewFactory
    public int getCount() {
        return mstocklist.size();
    }

    // Return a unique identifier for each row
    public long getItemId(int position) {
        return position;
    }

    // Returns true if the same id always refers to the same object
    public boolean hasStableIds() {
        return true;
    }

    // background task for gathering stock details from internet
    class StockQuote extends AsyncTask<Integer, Void, Void> {
        int index;
        StockName stock_values;

        @Override
        protected Void doInBackground(Integer... params) {
            // Runs off the main thread. params[0] is the list position of the stock to fetch.
            index = params[0];
            stock_values = eqStockClient.getStockDetails(mstocklist.get(index).code, mstocklist.get(index).index, null);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // A null result leaves both the row and its database record unchanged.
            if (stock_values != null) {
                mstocklist.get(index).lastprice = stock_values.lastprice;
                mstocklist.get(index).change = stock_values.change;
                mstocklist.get(index).pchange = stock_values.pchange;

                ContentValues values = new ContentValues();
                values.put("lastprice", stock_values.lastprice);
                values.put("change", stock_values.change);
                values.put("pchange", stock_values.pchange);

                // The database row is addressed by db_id, not by list position.
                mOpenHelper.updateStockWatchRec(mstocklist.get(index).db_id, values);
            }
        }
    }

    /**
     * Does nothing without a connection. Otherwise it fetches a quote for every listed stock in
     * parallel and waits for them all.
     */
    public void refreshStockWatch() {
        // start background task to update the stock list
        if (connectionDetector.isConnectingToInternet()) {
            for (int i = 0; i < mstocklist.size(); i++) {
                try {
                    StockQuote task = new StockQuote();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
                    // A task is pushed only after the executor accepted it.
                    stock_tasks.push(task);
                } catch (RejectedExecutionException e) {
                    // can't submit more work
                    // sleep for 20ms and then submit
                    try {
                        // On rejection, the same position is retried after 20 ms, even if the
                        // sleep was interrupted, until it is accepted.
                        Thread.sleep(20);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // decrement the index for a retry
                    i--;
                }
            }

            // Blocks until every task's background fetch ends. Interruptions and task failures are
            // only logged.
            Iterator itr = stock_tasks.iterator();
            // traverse the stack
            while (itr.hasNext()) {
                StockQuote asyncTask = (StockQuote) itr.next();
                try {
                    asyncTask.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
