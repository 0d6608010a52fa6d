/*
 * Runs a polling loop inside a background job that loads watched indices, equities, futures and
 * portfolio rows from the local database. It splits them into batches of five and fetches quotes
 * for each batch on AsyncTasks run on the shared thread pool. Each pass pushes its tasks on a
 * stack and then blocks in collectResults until every task has finished. Only after that are
 * futures and portfolio prices written back and the portfolio totals in StockData recomputed.
 * Index and equity tasks write their own rows and post status codes through LocalBroadcastManager.
 * The loop sleeps m_refresh_interval milliseconds between passes and runs until
 * StockData.m_refresh_stop is set, the thread is interrupted, or the request was a manual refresh.
 */
package com.privenix.stocktrack.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.IndexHeader;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.Alert;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.model.v2.PortfolioItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.stocktrack.Constants;
import com.privenix.stocktrack.RefreshType;
import com.privenix.stocktrack.StockTrackDB;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.utils.common.JobIntentService;
import com.privenix.utils.net.ConnectionDetector;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Listens to shared preferences so that a changed refresh_time setting alters the sleep between
 * passes while the loop is running.
 */
public class StockDataJobService extends JobIntentService implements
                                                          SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set from each refresh intent; when true, handleActionRefresh returns after the first sleep,
     * so exactly one pass runs.
     */
    public boolean m_manual_refresh = false;

    /**
     * Fetches one batch of indices in a single request. code_map maps each source symbol to a
     * position in indexList, and its keys are joined with "|": keys A and B give "A|B", in HashMap
     * order.
     */
    class UpdateIndex extends AsyncTask<Void, Void, Void> {
        List<IndexHeader> indexList;
        Map<String, Integer> code_map;

        UpdateIndex(List<IndexHeader> indexlist, Map<String, Integer> header_map) {
            this.indexList = indexlist;
            this.code_map = header_map;
        }

        @Override
        protected Void doInBackground(Void... params) {
            StringBuilder symbolList = new StringBuilder();

            for (String temp : code_map.keySet()) {
                symbolList.append(temp + "|");
            }
            // Removes the trailing separator, so one key "A" becomes "A|" and then "A". An empty
            // map leaves an empty string.
            if (symbolList.length() > 1) symbolList.deleteCharAt(symbolList.length() - 1);
            eqStockClient.getAllIndices(symbolList, indexList, code_map);
            // Checked after the network call so that a stop or cancel during the fetch skips the
            // database write and the broadcast.
            if (isCancelled() || StockData.m_refresh_stop) {
                return null;
            }
            // Writes every entry of the shared index list, not only this batch. Concurrent batches
            // may therefore write the same rows again.
            updateIndexDb();
            sendBroadcast(4);
            return null;
        }
    }

    /**
     * Filled by readIndexFromDb; indexCodeMaps holds one symbol-to-position map per batch of this
     * list.
     */
    private List<IndexHeader> mindexlist = new ArrayList<>();
    private List<Map<String, Integer>> indexCodeMaps = new ArrayList<>();

    /**
     * Replaced on each readStockfromDb; eqCodeList holds batches of positions into it.
     */
    private List<EqItem> eqItemList;
    private List<List<Integer>> eqCodeList = new ArrayList<>();
    private StockClient eqStockClient;

    /**
     * Fetches quotes for the positions in fetchList, writes each row with updateStockDb and posts
     * status 2. A null fetchList marks a portfolio batch: the client fills the items' quotes,
     * which are shared with portfolioItems, and updatePortfolioDb writes them later.
     */
    class BulkEqQuote extends AsyncTask<Void, Void, Void> {
        List<EqItem> eqItemList;
        List<Integer> fetchList;

        BulkEqQuote(List<EqItem> eqItemList, List<Integer> fetchList) {
            this.eqItemList = eqItemList;
            this.fetchList = fetchList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled() || StockData.m_refresh_stop) {
                return null;
            }
            // An HTTP 503 reply sets changeClient. The main loop then switches equity clients,
            // rebuilds the batches and repeats the pass without writing portfolio or futures rows.
            if (eqStockClient.getEqQuotes(eqItemList, fetchList) == HttpURLConnection
                    .HTTP_UNAVAILABLE) {
                changeClient = true;
                return null;
            }

            // Portfolio batches stop here because their rows are written by updatePortfolioDb
            // after every task has finished.
            if  (fetchList == null) return null;

            for (Integer position : fetchList) {
                if (isCancelled() || StockData.m_refresh_stop) {
                    return null;
                }
                EqItem equsec = eqItemList.get(position);
                updateStockDb(equsec);
            }
            sendBroadcast(2);
            return null;
        }
    }

    /**
     * Rebuilt by readFOfromDb; foCodeList holds batches of positions into it.
     */
    private List<FoItem> foItemList = new ArrayList<>();

    private List<List<Integer>> foCodeList = new ArrayList<>();

    private StockClient foStockClient;

    /**
     * Only fills in-memory quotes. updateFutureDb persists them after collectResults has waited on
     * every task.
     */
    class BulkFOQuote extends AsyncTask<Void, Void, Void> {
        List<FoItem> foItems;
        List<Integer> fetchList;

        BulkFOQuote(List<FoItem> foItemList, List<Integer> fetchList) {
            this.foItems = foItemList;
            this.fetchList = fetchList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled() || StockData.m_refresh_stop) {
                return null;
            }
            foStockClient.getFutureQuotes(foItems, fetchList);
            return null;
        }
    }

    private String m_countryname;
    private int m_selected_item = 0;
    /**
     * In milliseconds. onCreate replaces this default with the preference value times 1000, so a
     * setting of 5 gives 5000.
     */
    private int m_refresh_interval = 2000;
    /**
     * Stays null until the first refresh; that null check also decides when the clients are built.
     */
    private StockTrackDB.DatabaseHelper mOpenHelper;
    /**
     * Appended to every equity code read from the database; it stays empty unless the source is
     * "cn".
     */
    private String symbolPrefix = "";

    private List<PortfolioItem> portfolioItems = new ArrayList<>();
    private List<List<EqItem>> portfolioEqItems = new ArrayList<>();
    private List<List<FoItem>> portfolioFoItems = new ArrayList<>();

    private boolean changeClient = false;

    /**
     * Holds every task launched in the current pass. collectResults drains it by waiting, and
     * cleanup_task drains it by cancelling.
     */
    private Stack<AsyncTask> asyncTasks = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Asks the base class to interrupt the work thread when the job stops; the sleep in
        // handleActionRefresh ends the loop on that interrupt.
        setInterruptIfStopped(true);

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is stored in seconds and defaults to 5.
        m_refresh_interval =  sharedPref.getInt("refresh_time", 5) *1000;
        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Other actions are ignored. The refreshflag extra defaults to true, so the loop body
        // never runs unless the sender passes false.
        if ("com.privenix.stockdata.india.action.REFRESHDATA".equals(intent.getAction())) {
            RefreshType refreshType =
                    (RefreshType) intent.getSerializableExtra("com.privenix.stocktrack.refreshtype");
            m_countryname = intent.getStringExtra("com.privenix.stocktrack.countryname");
            m_selected_item = intent.getIntExtra("com.privenix.stocktrack.subitemname", 0);
            StockData.m_refresh_stop =
                    intent.getBooleanExtra("com.privenix.stocktrack.refreshflag", true);
            m_manual_refresh = intent.getBooleanExtra("com.privenix.stocktrack.manual", false);
            handleActionRefresh(refreshType);
        }
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Pops and cancels tasks left from an earlier pass until the stack is empty, so they are not
     * waited on by the new pass.
     */
    private void cleanup_task() {
        while(true) {
            AsyncTask fetchTask;
            try {
                fetchTask = asyncTasks.pop();
            }
            catch(EmptyStackException e) {

                return;
            }
            cancelTask(fetchTask);
        }
    }

    /**
     * Pops and blocks on each task in reverse launch order. Once the stack is empty it posts 4, 3
     * and 2, so receivers refresh all views even when tasks were cancelled or skipped their own
     * broadcasts.
     */
    private void collectResults() {
        while(true) {
            AsyncTask fetchTask;
            try {
                fetchTask = asyncTasks.pop();
            }
            catch(EmptyStackException e) {
                sendBroadcast(4);
                sendBroadcast(3);
                sendBroadcast(2);
                return;
            }
            getTask(fetchTask);
        }
    }

    /**
     * For a BUY row the profit is (last - buy) * unit; for any other trade type it is (buy - last)
     * * unit. The current value is buy * unit plus that profit. Example: BUY 10 units at 100 with
     * last 110 gives profit 100 and value 1100; the same row as a sell gives -100 and 900.
     */
    private void computePortfolioValue() {

        StockData.total_cval = 0;
        StockData.total_pl = 0;
        for (int i=0; i < portfolioItems.size(); i++) {
            float total_val;
            if (portfolioItems.get(i).tradeType.equals("BUY")) {
                total_val = (portfolioItems.get(i).quote.lastPrice -
                        portfolioItems.get(i).buyPrice) *
                        portfolioItems.get(i).unit;
            }
            else {
                total_val = (portfolioItems.get(i).buyPrice -
                        portfolioItems.get(i).quote.lastPrice) *
                        portfolioItems.get(i).unit;
            }
            StockData.total_cval +=
                    (portfolioItems.get(i).buyPrice *
                    portfolioItems.get(i).unit + total_val);
            StockData.total_pl += total_val;
        }
    }

    /**
     * m_countryname must be set before this runs; a null country name throws at the first
     * comparison.
     */
    private void handleActionRefresh(RefreshType refreshType) {
        sendBroadcast(1);

        ConnectionDetector cd;

        cd = new ConnectionDetector(getApplicationContext());

        // Cancels tasks from an earlier intent before the new loop starts.
        cleanup_task();

        if (m_countryname.equals("-IN"))
            StockData.eqSource = Constants.India.eqSource;
        else if(m_countryname.equals("-SG")
                || m_countryname.equals("-AU")
                || m_countryname.equals("-CA")
                || m_countryname.equals("-US")) {
            StockData.eqSource = Constants.Yahoo.eqSource;
        }
        else
            StockData.eqSource = Constants.Global.eqSource;

        // The clients, helper and symbolPrefix are built once per service instance, from the
        // country of the first request; eqSource is recomputed on every request.
        if (mOpenHelper == null)  {
            mOpenHelper = StockTrackDB.DatabaseHelper.getHelper(getApplicationContext());
            eqStockClient = StockClientBuilder.getEqStockClient(getApplicationContext(),
                    m_countryname);
            foStockClient = StockClientBuilder.getFoStockClient(getApplicationContext(),
                    m_countryname);
            // Example: code "ABC" with country "-DE" is fetched as "ABC-DE".
            if (StockData.eqSource.equals("cn")) {
                symbolPrefix = m_countryname;
            }
        }

        // Rows are read and batched once per intent, so rows added later appear only after the
        // next refresh intent.
        if (refreshType == RefreshType.STOCK || refreshType == RefreshType.ALL) {
            readIndexFromDb();
            prepareIndexCodeList(5);
        }
        if (refreshType == RefreshType.STOCK || refreshType == RefreshType.ALL ||
                refreshType == RefreshType.ALERT) {
            readStockfromDb(null);
            prepareEqCodeList(5);
        }
        if (refreshType == RefreshType.FUTURE || refreshType == RefreshType.ALL)
        {
            readFOfromDb();
            prepareFOCodeList(5);
        }
        if (refreshType == RefreshType.PORTFOLIO || refreshType == RefreshType.ALL) {
            readPortfolioFromDb();
            preparePortfolioList(5);
        }

        while (StockData.m_refresh_stop == false) {
            // Set by a BulkEqQuote that got HTTP 503. The batches are rebuilt over the same
            // eqItemList for the new client.
            if (changeClient == true) {
                eqStockClient = StockClientBuilder.getEqSecStockClient(getApplicationContext(),
                        m_countryname);
                prepareEqCodeList(5);
                changeClient = false;
            }

            // Status 1 marks the start of each pass.
            sendBroadcast(1);
            // When offline, the pass fetches nothing but still posts status 5 and sleeps.
            if (cd.isConnectingToInternet()) {
                if (refreshType == RefreshType.STOCK || refreshType == RefreshType.ALL) {
                    refreshIndexMulti();
                }
                if (refreshType == RefreshType.STOCK || refreshType == RefreshType.ALL ||
                        refreshType == RefreshType.ALERT) {
                    refreshEqMulti();
                }
                if (refreshType == RefreshType.FUTURE || refreshType == RefreshType.ALL)
                {
                    refreshFOMulti();
                }
                if (refreshType == RefreshType.PORTFOLIO || refreshType == RefreshType.ALL) {
                    refreshPortfolioMulti();
                }
                // Must precede the database writes below, because futures and portfolio tasks only
                // fill the in-memory quotes.
                collectResults();
                // Repeats the pass immediately with the new client, skipping the portfolio and
                // futures writes and the sleep.
                if (changeClient == true) {
                    continue;
                }
                // Rows are written before the totals are computed; both use the quotes just
                // fetched.
                if (refreshType == RefreshType.PORTFOLIO || refreshType == RefreshType.ALL) {
                    updatePortfolioDb();
                    computePortfolioValue();
                }
                if (refreshType == RefreshType.FUTURE || refreshType == RefreshType.ALL) {
                    updateFutureDb();
                }
            }
            sendBroadcast(5);
            // An interruption means the job was stopped, so the loop ends.
            try {
                Thread.sleep(m_refresh_interval);
            } catch (InterruptedException e) {
                return;
            }
            if (m_manual_refresh == true)
                return;

        }
    }

    /**
     * Status codes in use: 1 before each pass, 2 after equity rows, 4 after index rows, 5 after
     * each pass; 3 is sent only from collectResults.
     */
    private void sendBroadcast(int kind) {
        Intent localIntent =
                new Intent("com.privenix.stockdata.india.action.BROADCAST")
                        .putExtra("com.privenix.stockdata.india.data.STATUS", kind);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Rebuilds foItemList from the futures watchlist. Each item gets a fresh Quote and Alert so
     * the fetch tasks have objects to fill.
     */
    private void readFOfromDb(){
        FoItem foequsec;
        FoInfo foinfo;

        foItemList.clear();
        Cursor fowatchlistCursor = mOpenHelper.getFOWatchRec();
        if (fowatchlistCursor != null) {
            for (fowatchlistCursor.moveToFirst(); !fowatchlistCursor.isAfterLast();
                 fowatchlistCursor.moveToNext()) {
                foequsec = new FoItem();
                foequsec.dbId = fowatchlistCursor.getInt(fowatchlistCursor.getColumnIndex("_id"));
                foinfo = new FoInfo();
                foinfo.code = fowatchlistCursor.getString(fowatchlistCursor
                        .getColumnIndex("code"));
                foinfo.index = fowatchlistCursor.getString(fowatchlistCursor
                        .getColumnIndex("market"));
                foinfo.derivativeType = fowatchlistCursor.getString(fowatchlistCursor
                        .getColumnIndex("type"));
                foinfo.expiry = fowatchlistCursor.getString(fowatchlistCursor
                        .getColumnIndex("foexpiry"));
                foinfo.optionType = fowatchlistCursor.getString(fowatchlistCursor
                        .getColumnIndex("optiontype"));
                foinfo.strikePrice = fowatchlistCursor.getString(fowatchlistCursor
                        .getColumnIndex("strikeprice"));
                foequsec.info = foinfo;
                foequsec.quote = new Quote();
                foequsec.alert = new Alert();
                foItemList.add(foequsec);
            }
            fowatchlistCursor.close();
        }
    }

    /**
     * Rebuilds mindexlist with each index's row id and stored name; prices are added later by the
     * fetch tasks.
     */
    private void readIndexFromDb() {
        IndexHeader stockdata;

        mindexlist.clear();
        Cursor indexlistCursor = mOpenHelper.getMarketRec();

        if (indexlistCursor != null) {
            for (indexlistCursor.moveToFirst(); !indexlistCursor.isAfterLast();
                 indexlistCursor.moveToNext()) {
                stockdata = new IndexHeader();
                stockdata.db_id = indexlistCursor.getInt(indexlistCursor.getColumnIndex("_id"));
                stockdata.code = indexlistCursor.getString(indexlistCursor.getColumnIndex
                        ("indexname"));
                mindexlist.add(stockdata);
            }
            indexlistCursor.close();
        }
    }

    /**
     * Loads the rows of portfolio m_selected_item. Each quote is seeded with the stored last
     * price, so the totals have a value even if a fetch fails. total_pval sums unit * buy: 10 at
     * 100 plus 5 at 20 gives 1100.
     */
    private void readPortfolioFromDb() {
        PortfolioItem portfolioItem;

        StockData.total_pval = 0;
        portfolioItems.clear();
        Cursor portfolioWatchlistCursor = mOpenHelper.getPortfolioWatchRec(m_selected_item);
        if (portfolioWatchlistCursor != null) {
            for (portfolioWatchlistCursor.moveToFirst();
                 !portfolioWatchlistCursor.isAfterLast();
                 portfolioWatchlistCursor.moveToNext()) {
                portfolioItem = new PortfolioItem();
                portfolioItem.dbId = portfolioWatchlistCursor.getInt(portfolioWatchlistCursor.getColumnIndex
                        ("_id"));
                portfolioItem.buyPrice = portfolioWatchlistCursor.getFloat(portfolioWatchlistCursor
                        .getColumnIndex("buy"));
                portfolioItem.unit = portfolioWatchlistCursor.getInt(portfolioWatchlistCursor
                        .getColumnIndex("unit"));
                portfolioItem.tradeType = portfolioWatchlistCursor.getString(portfolioWatchlistCursor
                        .getColumnIndex("tradetype"));
                portfolioItem.purchaseDate = portfolioWatchlistCursor.getLong(portfolioWatchlistCursor
                        .getColumnIndex("date"));
                Quote quoteData = new Quote();
                quoteData.lastPrice = portfolioWatchlistCursor.getFloat(portfolioWatchlistCursor
                        .getColumnIndex("lastprice"));
                portfolioItem.quote = quoteData;
                FoInfo info = new FoInfo();
                info.code = portfolioWatchlistCursor.getString(portfolioWatchlistCursor
                        .getColumnIndex("code"));
                info.index = portfolioWatchlistCursor.getString(portfolioWatchlistCursor
                        .getColumnIndex("market"));
                info.derivativeType = portfolioWatchlistCursor.getString(portfolioWatchlistCursor
                        .getColumnIndex("type"));
                info.expiry = portfolioWatchlistCursor.getString(portfolioWatchlistCursor
                        .getColumnIndex("foexpiry"));
                info.optionType = portfolioWatchlistCursor.getString(portfolioWatchlistCursor
                        .getColumnIndex("optiontype"));
                info.strikePrice = portfolioWatchlistCursor.getString(portfolioWatchlistCursor
                        .getColumnIndex("strikeprice"));
                portfolioItem.info = info;
                portfolioItems.add(portfolioItem);
                StockData.total_pval += (portfolioItem.unit * portfolioItem.buyPrice);
            }
            portfolioWatchlistCursor.close();
        }
    }

    /**
     * The filter is passed straight to the helper; this class always passes null. A new list is
     * built on each call, so tasks still running keep the old one.
     */
    private void readStockfromDb(String filter) {
        eqItemList = new ArrayList<>();

        Cursor cursor = mOpenHelper.getStockWatchRec(filter);

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                EqItem equsec = new EqItem();
                equsec.dbId = cursor.getInt(cursor.getColumnIndex("_id"));
                StockInfo info = new StockInfo();
                info.code = cursor.getString(cursor.getColumnIndex("code")) +
                            symbolPrefix;
                info.index = cursor.getString(cursor.getColumnIndex("market"));
                equsec.info = info;
                equsec.quote = new Quote();
                equsec.alert = new Alert();
                eqItemList.add(equsec);
            }
            cursor.close();
        }
    }

    /**
     * cancel(true) also interrupts a running task; the tasks stop at their isCancelled checks.
     */
    private void cancelTask(AsyncTask task) {
        task.cancel(true);
    }

    /**
     * Errors from one batch are printed and swallowed, so the remaining tasks are still waited on.
     * An interruption is kept for the loop, which then ends at its sleep.
     */
    private void getTask(AsyncTask task) {
        try {
            task.get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits the portfolio into STOCK rows and all other rows, each cut into batches of batchsize.
     * The wrappers share info and quote objects with portfolioItems, so fetched prices appear
     * there directly. Seven stock rows with a batch size of 5 give batches of 5 and 2.
     */
    public void preparePortfolioList(int batchsize) {
        portfolioFoItems.clear();
        portfolioEqItems.clear();
        int foCount = 0, eqCount = 0;

        List<EqItem> equsecList = new ArrayList<>(batchsize);
        List<FoItem> fequsecList = new ArrayList<>(batchsize);

        for (int index = 0; index < portfolioItems.size(); index++) {
            if (portfolioItems.get(index).info.derivativeType.equals("STOCK")) {
                EqItem equsec = new EqItem();
                equsec.info = portfolioItems.get(index).info;
                equsec.quote = portfolioItems.get(index).quote;
                equsecList.add(equsec);
                eqCount++;
                // The counter restarts after each full batch, so only a partly filled final list
                // is added after the loop.
                if ((eqCount % batchsize) == 0) {
                    portfolioEqItems.add(equsecList);
                    equsecList = new ArrayList<>(batchsize);
                    eqCount = 0;
                }
            } else {
                FoItem fequsec = new FoItem();
                fequsec.info = portfolioItems.get(index).info;
                fequsec.quote = portfolioItems.get(index).quote;
                fequsecList.add(fequsec);
                foCount++;
                if ((foCount % batchsize) == 0) {
                    portfolioFoItems.add(fequsecList);
                    fequsecList = new ArrayList<>(batchsize);
                    foCount = 0;
                }
            }
        }
        if (eqCount != 0)
            portfolioEqItems.add(equsecList);
        if (foCount != 0)
            portfolioFoItems.add(fequsecList);
    }
    /**
     * Example: 12 items with batch size 5 give [0..4], [5..9], [10, 11]. An exact multiple adds no
     * empty trailing batch, and an empty list adds none.
     */
    public void prepareEqCodeList(int batchsize) {
        if (eqItemList == null)
            return;

        eqCodeList.clear();

        int cnt = 0;
        List<Integer> codeList = new ArrayList<>(batchsize);
        for (int val = 0; val < eqItemList.size(); val++) {
            codeList.add(val);
            cnt++;

            if ((cnt % batchsize) == 0) {
                eqCodeList.add(codeList);
                codeList = new ArrayList<>(batchsize);
            }
        }

        if ((eqItemList.size() % batchsize) != 0)
            eqCodeList.add(codeList);
    }

    /**
     * The same batches of positions over foItemList.
     */
    public void prepareFOCodeList(int batchsize) {
        foCodeList.clear();
        // Example: 7 items with batch size 5 give [0..4] and [5, 6].
        for (int val = 0; val < foItemList.size(); val += batchsize) {
            List<Integer> codeList = new ArrayList<>(batchsize);
            for (int pos = val; pos < Math.min(val + batchsize, foItemList.size()); pos++)
                codeList.add(pos);
            foCodeList.add(codeList);
        }
    }

    /**
     * Each stored index code is translated to the symbol of the current source, and the resulting
     * key maps to the index's position in mindexlist. Maps are cut into batches the same way as
     * the equity positions.
     */
    public void prepareIndexCodeList(int batchsize) {

        indexCodeMaps.clear();

        int cnt = 0;
        Map<String, Integer> indexMap = new HashMap<String, Integer>(batchsize);
        for (int val = 0; val < mindexlist.size(); val++) {
            if (StockData.eqSource.equals("gl")) {
                indexMap.put(com.privenix.stockdata.constants.Constants.INDEX_CODE_MAP
                        .get(mindexlist.get(val).code),val);
            }
            else if (StockData.eqSource.equals("cn")) {
                indexMap.put(com.privenix.stockdata.constants.Constants.CNBC_MAP
                        .get(mindexlist.get(val).code),val);
            }
            else if (StockData.eqSource.equals("yh")) {
                indexMap.put(com.privenix.stockdata.constants.Constants.YAHOO_SYMBOL_MAP
                        .get(mindexlist.get(val).code),val);
            }
            else {
                indexMap.put(mindexlist.get(val).code, val);
            }
            cnt++;

            if ((cnt % batchsize) == 0) {
                indexCodeMaps.add(indexMap);
                indexMap = new HashMap<String, Integer>(batchsize);
            }
        }

        if ((mindexlist.size() % batchsize) != 0)
            indexCodeMaps.add(indexMap);
    }

    /**
     * One task is launched per batch. A batch the pool rejects is skipped for this pass, and only
     * pushed tasks are waited on or cancelled.
     */
    public void refreshIndexMulti() {
        for (Map<String, Integer> code_map : indexCodeMaps) {
            try {
                UpdateIndex updateIndex = new UpdateIndex(mindexlist, code_map);
                updateIndex.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                asyncTasks.push(updateIndex);
            } catch (RejectedExecutionException e) {
                continue;
            }
        }
    }

    /**
     * Every batch shares the same eqItemList, and each task writes only its own positions.
     */
    public void refreshEqMulti() {
        for (List<Integer> fetchList : eqCodeList) {
            try {
                BulkEqQuote updateEqQuote = new BulkEqQuote(eqItemList, fetchList);
                updateEqQuote.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                asyncTasks.push(updateEqQuote);
            } catch (RejectedExecutionException e) {
                continue;
            }
        }
    }

    /**
     * Quotes land in foItemList and are written by updateFutureDb after the pass.
     */
    public void refreshFOMulti() {
        for (List<Integer> fetchList : foCodeList) {
            try {
                BulkFOQuote updateFoQuote = new BulkFOQuote(foItemList, fetchList);
                updateFoQuote.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                asyncTasks.push(updateFoQuote);
            } catch (RejectedExecutionException e) {
                continue;
            }
        }
    }

    /**
     * Resets the totals before fetching, so readers see zero until computePortfolioValue runs
     * after collectResults.
     */
    private void refreshPortfolioMulti() {
        StockData.total_cval = 0;
        StockData.total_pl = 0;
        for (List<EqItem> fetchList : portfolioEqItems) {
            try {
                BulkEqQuote updateEqQuote = new BulkEqQuote(fetchList,  null);
                updateEqQuote.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                asyncTasks.push(updateEqQuote);
            } catch (RejectedExecutionException e) {
                continue;
            }
        }
        for (List<FoItem> fetchList : portfolioFoItems) {
            try {
                BulkFOQuote updateFoQuote = new BulkFOQuote(fetchList, null);
                updateFoQuote.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                asyncTasks.push(updateFoQuote);
            } catch (RejectedExecutionException e) {
                continue;
            }
        }
    }

    /**
     * Writes every futures row by its dbId, without the zero-price check used for stocks and
     * indices.
     */
    private void updateFutureDb() {
        ContentValues values = new ContentValues();

        Iterator<FoItem> iterator = foItemList.iterator();
        while (iterator.hasNext()) {
            FoItem fequsec = iterator.next();
            values.clear();
            values.put("lastprice", fequsec.quote.lastPrice);
            values.put("change", fequsec.quote.change);
            values.put("pchange", fequsec.quote.pChange);
            values.put("lastupdated", fequsec.quote.lastupdate);
            mOpenHelper.updateFOWatchRec(fequsec.dbId, values);
        }
    }

    /**
     * Writes the latest price, percent change and update time for each portfolio row by its dbId.
     */
    private void updatePortfolioDb() {
        PortfolioItem portfolioItem;
        ContentValues values = new ContentValues();

        Iterator<PortfolioItem> iterator = portfolioItems.iterator();
        while (iterator.hasNext()) {
            portfolioItem = iterator.next();
            values.clear();
            Quote quoteData = portfolioItem.quote;
            values.put("lastprice", quoteData.lastPrice);
            values.put("pchange", quoteData.pChange);
            values.put("lastupdated", quoteData.lastupdate);
            if (portfolioItem.tradeType.equals("BUY")) {
                float totalAbsGain = (quoteData.lastPrice - portfolioItem.buyPrice) *
                        portfolioItem.unit;
            } else {
                float totalAbsGain = (portfolioItem.buyPrice - quoteData.lastPrice) *
                        portfolioItem.unit;
            }
            mOpenHelper.updatePortfolioWatchRec(portfolioItem.dbId, values);
        }
    }

    /**
     * Entries with a zero last price are skipped, so indices not yet fetched keep their stored
     * values.
     */
    private void updateIndexDb() {
        StockName stockdata;
        ContentValues values = new ContentValues();

        Iterator<IndexHeader> iterator = mindexlist.iterator();
        while (iterator.hasNext()) {
            stockdata = iterator.next();
            values.clear();
            if (stockdata == null || stockdata.lastprice == 0)
                continue;
            values.put("lastprice", stockdata.lastprice);
            values.put("change", stockdata.change);
            values.put("pchange", stockdata.pchange);
            values.put("lastupdated", stockdata.lastupdate);
            mOpenHelper.updateIndexWatchRec(stockdata.db_id, values);
        }
    }

    /**
     * A zero last price counts as no data and leaves the stored row unchanged.
     */
    private void updateStockDb(EqItem equsec) {
        ContentValues values = new ContentValues();
        Quote quoteData = equsec.quote;
        if (quoteData.lastPrice == 0)
            return;
        values.put("lastprice", quoteData.lastPrice);
        values.put("change", quoteData.change);
        values.put("pchange", quoteData.pChange);
        values.put("lastupdated", quoteData.lastupdate);
        mOpenHelper.updateStockWatchRec(equsec.dbId, values);
    }

    private void updateStockDb() {
        Iterator<EqItem> iterator = eqItemList.iterator();
        while (iterator.hasNext()) {
            EqItem equsec = iterator.next();
            updateStockDb(equsec);
        }
    }

    /**
     * Any preference change re-reads the interval; the new value applies from the next sleep.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        m_refresh_interval = sharedPreferences.getInt("refresh_time", 5) *1000;
    }
}
