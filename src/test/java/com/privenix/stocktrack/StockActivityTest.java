/*
 * Drives the main stock-watch screen along a new user's path. It covers picking a country in the
 * initialize screen, the drawer, choosing indices, manual and automatic refresh, online and
 * offline search suggestions, the detail screen, sort, remove, and the list reloading on broadcast
 * status. Work the app queues through WorkShadow runs only when a test calls WorkShadow.run or
 * starts WorkShadow.job on a thread. waitFor lets network results reach the main looper.
 * newProcess clears the static state the app keeps, and SettingsActivityTest calls it too.
 */
package com.privenix.stocktrack;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privenix.stockdata.StockClient;
import com.privenix.stocktrack.common.StockClientBuilder;
import com.privenix.stocktrack.service.StockData;
import com.privenix.stocktrack.service.SymbolData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stockstub.StubServerRule;

/** The main screen (J1 to J4) as a new user meets it, against the stand-in market-data server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkShadow.class)
public class StockActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        newProcess();
        // refresh_time starts at 0 here; refreshLoopEndsOn raises it to 1 for the looping job.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("refresh_time", 0).commit();
    }

    /** The app keeps these for the life of its process; each test is a new process. */
    static void newProcess() throws Exception {
        // Queued jobs are cleared so WorkShadow.latest sees only this test's work.
        WorkShadow.jobs.clear();
        WorkShadow.work.clear();
        // A manual refresh leaves the flag false; a new process starts with it true.
        StockData.m_refresh_stop = true;
        // Nulled singletons are rebuilt against this test's fresh application.
        StockTrackDB.DatabaseHelper.instance = null;
        UIConfigParser.instance = null;
        UIConfigParser.m_draw_menu_list.clear();
        UIConfigParser.m_draw_class_list.clear();
        UIConfigParser.m_index_list.clear();
        // Every StockClient field of StockClientBuilder is cleared whatever its name; set(null,
        // null) assumes each is static.
        for (Field f : StockClientBuilder.class.getDeclaredFields()) {
            if (f.getType() == StockClient.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // mOpenHelper is static, so it is cleared with a null target like the fields above.
        Field helper = SymbolData.class.getDeclaredField("mOpenHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void firstRunPicksIndiaAndOpensItsMainScreen() {
        StockActivity main = pick(R.id.radio_ind).get();

        // The chosen country is stored as "-IN" under "name" in the "country" preferences.
        assertEquals("-IN", app.getSharedPreferences("country", 0).getString("name", ""));
        assertEquals("Stock Watch", main.getTitle().toString());
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals(asList("Stock Watch", "Commodities", "Currencies", "Gainers & Losers", "Market News", "Index Watch", "Portfolio", "F&O Watch", "Trading Account", "Settings"),
                rows(drawer));
        // The drawer opens the screen of its entry, for this country.
        drawer.performItemClick(null, 1, 0);
        // Row 1 of the drawer is Commodities, so the started intent names CommodityActivity.
        Intent commodities = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityActivity.class.getName(), commodities.getComponent().getClassName());
        assertEquals("-IN", commodities.getStringExtra("country"));
        // Opening the entry also queued a symbol refresh carrying the country.
        assertEquals("-IN", WorkShadow.latest(SymbolData.ACTION_SYMBOL_REFRESH)
                .getStringExtra(SymbolData.EXTRA_PARAM1));
        // The country's indices are offered to watch.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        // Lets the edit dialog show before its list is read.
        idle();
        assertEquals(asList("NIFTY", "SENSEX", "BANKNIFTY"),
                rows(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.stock_list)));
    }

    /** World Indices keeps its rows in the same table; the main screen works on the country's own. */
    @Test
    public void refreshShowsPricesOfWatchedStocksAndTheCountrysIndicesLeftInView() throws Exception {
        ActivityController<StockActivity> screen = pick(R.id.radio_us);
        // The main screen is paused while World Indices loads its 23 rows into the shared table,
        // then resumed.
        StockActivity main = screen.pause().get();
        Intent world = new Intent(app, com.privenix.stocktrack.us.IndexWatchActivity.class).putExtra("country", "-US");
        AdapterView<?> worldRows = Robolectric.buildActivity(com.privenix.stocktrack.us.IndexWatchActivity.class, world)
                .setup().get().findViewById(R.id.lv_index);
        // Waits until all 23 world rows have arrived from the server.
        waitFor(() -> worldRows.getCount() == 23);
        screen.resume();
        addStock("AAPL", "NASDAQ", 0);
        shadowOf(main).clickMenuItem(R.id.action_edit);
        idle();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ListView indices = choose.findViewById(R.id.stock_list);
        // Only the country's indices are offered, not the 23 world rows.
        assertEquals(asList("DOWJONES", "NASDAQ"), rows(indices));
        // Toggling the first row, DOWJONES, and confirming leaves NASDAQ as the only index in the
        // grid, as the final assertion shows.
        indices.getAdapter().getView(0, null, indices).findViewById(R.id.list_checkbox).performClick();
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The menu refresh queues refresh work flagged as manual; the default false makes a
        // missing flag fail.
        assertTrue(WorkShadow.latest(Constants.ACTION_REFRESH_DATA).getBooleanExtra(Constants.MANUAL_REFRESH, false));
        // Runs the queued refresh on this thread so the prices are in the table before the list is
        // read.
        WorkShadow.run(Constants.ACTION_REFRESH_DATA);
        idle();

        // A row reads code, last price, change and percent change, for example AAPL at 248.05,
        // down 2.99 or 1.19%.
        assertEquals(asList("AAPL 248.05 -2.99 -1.19%"), rows(main.findViewById(R.id.stock_list)));
        assertEquals(asList("NASDAQ 19480.91 -0.59%"), rows(main.findViewById(R.id.gv_index)));
    }

    @Test
    public void autoRefreshRunsWhileInFrontAndStopsWhenLeft() throws Exception {
        ActivityController<StockActivity> screen = pick(R.id.radio_ind);
        // Picking the country already queued an automatic refresh; the default true makes a
        // missing flag fail.
        assertFalse(WorkShadow.latest(Constants.ACTION_REFRESH_DATA).getBooleanExtra(Constants.MANUAL_REFRESH, true));
        // Pausing the screen must end the loop.
        refreshLoopEndsOn(loop -> screen.pause());
    }

    /** The system stops the job by interrupting its thread, as a new refresh's cancel does. */
    @Test
    public void autoRefreshEndsWhenItsJobIsStopped() throws Exception {
        pick(R.id.radio_ind);
        // Interrupting the job's thread must end the loop, as a system stop would.
        refreshLoopEndsOn(Thread::interrupt);
    }

    /** Runs the latest refresh job on a thread of its own and, once it loops, stops it as given. */
    private void refreshLoopEndsOn(Consumer<Thread> stop) throws Exception {
        // A second between passes, so the loop does not flood the main looper with broadcasts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("refresh_time", 1).commit();
        // The queued refresh job runs as a Runnable on a separate thread, so it can loop while the
        // test waits.
        Thread loop = new Thread(WorkShadow.job(Constants.ACTION_REFRESH_DATA));
        loop.start();
        try {
            // The flag turns false once the loop is running.
            waitFor(() -> !StockData.m_refresh_stop);

            stop.accept(loop);
            // Waits up to a minute for the loop to notice the stop.
            loop.join(60000);
            assertFalse("refresh loop still running", loop.isAlive());
        } finally {
            // A loop left running would be revived by the next test's refresh and never end.
            StockData.m_refresh_stop = true;
            // Waits with no limit, because the flag set just before ends the loop.
            loop.join();
        }
    }

    @Test
    public void searchSuggestsOnlineAndOfflineAndOpensTheDetail() throws Exception {
        ActivityController<StockActivity> screen = pick(R.id.radio_ind);
        // While online, the suggestion comes from the server.
        assertEquals(asList("Reliance Industries Limited NSE:RELIANCE"), suggestions("RELIANCE"));

        // Running the symbol refresh fills the offline symbol table for the country.
        WorkShadow.run(SymbolData.ACTION_SYMBOL_REFRESH);
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, suggestions must come from that table; the saved value is
        // restored before the detail screen loads.
        shadowOf(network).setActiveNetworkInfo(null);
        // A lowercase partial query matches the stock on both exchanges offline.
        assertEquals(asList("Reliance Industries Limited NSE:RELIANCE", "Reliance Industries Ltd BSE:RELIANCE:500325"),
                suggestions("relian"));

        // The suggestion's data opens the detail; "BSE:RELIANCE:500325" is split at its first
        // colon into index BSE and code RELIANCE:500325.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("BSE:RELIANCE:500325")));
        Intent detail = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("BSE", detail.getStringExtra("index"));
        assertEquals("RELIANCE:500325", detail.getStringExtra("code"));
        assertEquals("-IN", detail.getStringExtra("country"));
        shadowOf(network).setActiveNetworkInfo(online);
        StockDetailActivity bse = Robolectric.buildActivity(StockDetailActivity.class, detail).setup().get();
        // Waits for the quote to arrive from the server and be shown.
        waitFor(() -> text(bse.findViewById(R.id.lastprice)).equals("1286.40"));
        shadowOf(bse).clickMenuItem(R.id.action_add);
        // The detail's result is delivered to the main screen by hand, since the two activities
        // were built separately.
        shadowOf(screen.get()).receiveResult(detail, shadowOf(bse).getResultCode(), shadowOf(bse).getResultIntent());
        shadowOf(screen.get()).clickMenuItem(R.id.action_refresh);
        WorkShadow.run(Constants.ACTION_REFRESH_DATA);
        idle();
        // After a manual refresh, the added BSE stock shows its price.
        assertEquals(asList("RELIANCE 1286.40 16.25 1.28%"), rows(screen.get().findViewById(R.id.stock_list)));
    }

    @Test
    public void detailShowsQuoteChartAndNewsAndItsAddReturnsToTheList() throws Exception {
        ActivityController<StockActivity> screen = pick(R.id.radio_ind);
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("NSE:RELIANCE")));
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        StockDetailActivity detail = Robolectric.buildActivity(StockDetailActivity.class, open).setup().get();

        waitFor(() -> text(detail.findViewById(R.id.lastprice)).equals("1286.40"));
        assertEquals("16.25 (1.28%)", text(detail.findViewById(R.id.change)));
        detail.findViewById(R.id.but_5y).performClick();
        // The five-year chart counts as drawn once its first series has more than one point.
        waitFor(() -> chartPoints(detail) > 1);
        ListView news = detail.findViewById(R.id.newslist);
        // Waits for both news items to load.
        waitFor(() -> news.getCount() == 2);
        news.performItemClick(null, 0, 0);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Tapping a news row opens its link in WebViewActivity.
        assertEquals("https://finance.yahoo.com/news/reliance-new-energy-unit.html", web.getStringExtra("url"));

        shadowOf(detail).clickMenuItem(R.id.action_add);
        // Adding finishes the detail screen, and its result carries the stock back.
        assertTrue(detail.isFinishing());
        shadowOf(screen.get()).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("Added to Stock Watch", ShadowToast.getTextOfLatestToast());
        // The new stock shows zeros until a refresh fetches its price.
        assertEquals(asList("RELIANCE 0.00 0.00 0.00%"), rows(screen.get().findViewById(R.id.stock_list)));
    }

    @Test
    public void sortOrdersTheWatchListByNameGainOrLatest() {
        addStock("INFY", "NSE", 0.75f);
        addStock("TCS", "NSE", -0.69f);
        addStock("RELIANCE", "NSE", 1.28f);
        StockActivity main = pick(R.id.radio_ind).get();

        // By gain: 1.28 for RELIANCE, then 0.75 for INFY, then -0.69 for TCS.
        assertEquals(asList("RELIANCE", "INFY", "TCS"), codesSortedBy(main, R.id.by_gainer));
        assertEquals(asList("INFY", "RELIANCE", "TCS"), codesSortedBy(main, R.id.by_name));
        // By latest: the last added comes first, the reverse of insertion order.
        assertEquals(asList("RELIANCE", "TCS", "INFY"), codesSortedBy(main, R.id.by_latest));
    }

    @Test
    public void removeDeletesTheCheckedStocksOnly() {
        addStock("INFY", "NSE", 0);
        addStock("TCS", "NSE", 0);
        StockActivity main = pick(R.id.radio_ind).get();

        shadowOf(main).clickMenuItem(R.id.action_remove);
        idle();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        ListView stocks = remove.findViewById(R.id.stock_list);
        View first = stocks.getAdapter().getView(0, null, stocks);
        // Checks INFY, the first row.
        first.findViewById(R.id.list_checkbox).performClick();
        // The row's view, scrolled away and reused for the next stock, shows that stock unchecked.
        assertFalse(((CheckBox) stocks.getAdapter().getView(1, first, stocks).findViewById(R.id.list_checkbox)).isChecked());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Only the checked INFY is deleted.
        assertEquals(asList("TCS 0.00 0.00 0.00%"), rows(main.findViewById(R.id.stock_list)));
    }

    @Test
    public void listReloadsWhenTheRefreshReportsAStage() {
        // The screen loads before TCS is added, so its list starts empty.
        StockActivity main = pick(R.id.radio_ind).get();
        addStock("TCS", "NSE", 0);
        ContentValues quote = new ContentValues();
        quote.put("lastprice", 4102.5f);
        // Row id 1 is TCS, the only row in the fresh table.
        StockTrackDB.DatabaseHelper.getHelper(app).updateStockWatchRec(1, quote);

        report(Constants.STATE_ACTION_START);
        // A START status does not show the new row; the list is still empty.
        assertEquals(asList(), rows(main.findViewById(R.id.stock_list)));
        report(Constants.STATE_ACTION_STOCK_COMPLETE);
        // STOCK_COMPLETE reloads the list from the table, now with the stored price.
        assertEquals(asList("TCS 4102.50 0.00 0.00%"), rows(main.findViewById(R.id.stock_list)));

        // The row's view, bound again with a change longer than its percent, keeps the percent
        // under the change at its own width.
        ListView list = main.findViewById(R.id.stock_list);
        // Laying the list out first gives it a child view that the second bind reuses.
        layOut(list);
        quote.put("change", 141.5f);
        // The change, 141.50, is wider than the percent, 3.57%.
        quote.put("pchange", 3.57f);
        StockTrackDB.DatabaseHelper.getHelper(app).updateStockWatchRec(1, quote);
        report(Constants.STATE_ACTION_STOCK_COMPLETE);
        layOut(list);
        // The percent's right edge stays left of the change's, so it was not stretched to the
        // change's width.
        assertTrue(list.getChildAt(0).findViewById(R.id.pchange).getRight() < list.getChildAt(0).findViewById(R.id.change).getRight());
    }

    static void layOut(View view) {
        // Fixed 480 by 800 pixel bounds give rows real widths to compare.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A new user starts the app, picks the country and confirms; returns the main screen that opens. */
    private ActivityController<StockActivity> pick(int country) {
        StockActivity launcher = Robolectric.buildActivity(StockActivity.class).create().get();
        // With no country chosen yet, the launcher finishes at once and starts InitializeActivity.
        assertTrue(launcher.isFinishing());
        InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        init.findViewById(country).performClick();
        idle();
        // Confirms the country in the dialog that picking it opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent main = shadowOf(init).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), main.getComponent().getClassName());
        // setup creates, starts and resumes the main screen.
        return Robolectric.buildActivity(StockActivity.class, main).setup();
    }

    private void addStock(String code, String market, float pchange) {
        ContentValues stock = new ContentValues();
        stock.put("code", code);
        stock.put("market", market);
        // pchange is stored so gain sorting works without a refresh.
        stock.put("pchange", pchange);
        StockTrackDB.DatabaseHelper.getHelper(app).addStocktoWatch(stock);
    }

    private List<String> codesSortedBy(StockActivity main, int choice) {
        shadowOf(main).clickMenuItem(R.id.action_sort);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(choice).performClick();
        List<String> codes = new ArrayList<>();
        // A row's first space-separated word is its code.
        for (String row : rows(main.findViewById(R.id.stock_list))) codes.add(row.split(" ")[0]);
        return codes;
    }

    private List<String> suggestions(String query) {
        // Queries the search-suggestion path of StockNameProvider with the typed text as the only
        // selection argument. Each result is reported as its display text followed by its intent
        // data.
        Cursor found = app.getContentResolver().query(Uri.parse("content://" + StockNameProvider.AUTHORITY
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {query}, null);
        List<String> rows = new ArrayList<>();
        while (found.moveToNext()) {
            rows.add(found.getString(found.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " "
                    + found.getString(found.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
        return rows;
    }

    private void report(int status) {
        // Sends the same local broadcast a refresh uses to report its stage, then lets the screen
        // handle it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(Constants.BROADCAST_ACTION).putExtra(Constants.EXTENDED_DATA_STATUS, status));
        idle();
    }

    private static int chartPoints(StockDetailActivity detail) {
        try {
            Object graph = ((LinearLayout) detail.findViewById(R.id.stock_chart)).getChildAt(0);
            // Reaches a private field named series two superclasses above the chart view; any
            // change to that layout fails the test with an AssertionError.
            Field series = graph.getClass().getSuperclass().getSuperclass().getDeclaredField("series");
            series.setAccessible(true);
            Object first = ((List<?>) series.get(graph)).get(0);
            Field values = first.getClass().getDeclaredField("values");
            values.setAccessible(true);
            // The length of the first series' values is the number of chart points.
            return ((Object[]) values.get(first)).length;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that each row of a list shows, joined by spaces. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds each row fresh, so the list need not be laid out.
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String text(View view) {
        // A TextView gives its own text; groups join their children's non-empty texts, so rows
        // have no doubled spaces.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) texts.add(text);
        }
        return String.join(" ", texts);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks run and their results reach the main thread, for up to twenty seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms of real time for background threads, then advances the main
        // looper 20 ms so their posted results run.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A check after the deadline fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
