/*
 * Exercises the portfolio and F&O watch screens as an Indian user meets them. setUp starts the
 * stub server, sets refresh_time to 0, sets the country to India and resets the search provider.
 * Each test then opens a drawer screen, picks entries from StockNameProvider's suggestions, fills
 * the add or detail form and saves it. Saving hands the form's result back to the list screen
 * through receiveResult, and WorkShadow.run with ACTION_REFRESH_DATA drives the refresh whose
 * prices the rows and totals are checked against. Other tests cover the upgrade from schema
 * version 1 and which contract types the detail screen offers.
 */
package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.privenix.stocktrack.StockActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentProviderClient;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;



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

/**
 * The portfolio (J5) and the F&O watch (J6) as an Indian user meets them from the drawer, against
 * the stand-in market-data server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkShadow.class)
public class PortfolioTest {
    /**
     * The test application, whose preferences, databases and content resolver are the ones the
     * screens use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        StockActivityTest.newProcess();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("refresh_time", 0).commit();
        // As the first run leaves it: India chosen, the search told.
        app.getSharedPreferences("country", 0).edit().putString("name", "-IN").commit();
        // Gets the provider object living in this process so it can be reset directly, then
        // releases the client.
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(StockNameProvider.AUTHORITY);
        ((StockNameProvider) client.getLocalContentProvider()).resetSC();
        client.release();
    }

    @Test
    public void newPortfolioHoldingIsValuedAfterRefreshAndEdited() throws Exception {
        ActivityController<PortfolioActivity> screen = open(PortfolioActivity.class);
        PortfolioActivity portfolio = screen.get();
        // The new-portfolio menu item opens a name dialog. Confirming it adds the portfolio, and
        // the spinner then selects it.
        shadowOf(portfolio).clickMenuItem(R.id.action_new);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.et_port_name)).setText("Long term");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The selected spinner item is a cursor row whose column 1 holds the portfolio name.
        assertEquals("Long term", ((Cursor) ((Spinner) portfolio.findViewById(R.id.sp_port_select)).getSelectedItem()).getString(1));

        shadowOf(portfolio).clickMenuItem(R.id.action_add);
        Intent started = shadowOf(portfolio).getNextStartedActivity();
        // Type 0 is the first stock type, so form picks the first suggestion for RELIANCE.
        AddPortfolioActivity2 add = form(started, "RELIANCE", 0);
        text(add, R.id.punit).setText("10");
        text(add, R.id.pval).setText("1200");
        save(screen, add, started);
        assertEquals("Added to Portfolio Watch", ShadowToast.getTextOfLatestToast());

        // Runs the refresh work on demand, then the main looper, so the row shows fresh quotes.
        WorkShadow.run(Constants.ACTION_REFRESH_DATA);
        idle();
        // 10 units bought at 1200 are worth 10 × 1286.40 = 12864.00. The profit of 864.00 is 7.20%
        // of the 12000.00 invested.
        assertEquals("RELIANCE 10 1286.40 (1.28%) 864.00 (7.20%)", row(portfolio));
        assertEquals("Invested 12000.00 Current 12864.00 P/L 864.00", totals(portfolio));

        ListView list = portfolio.findViewById(R.id.pstock_list);
        // Clicking the holding passes its row id and opens the form to edit it.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent edit = shadowOf(portfolio).getNextStartedActivity();
        // Not laid out: Robolectric's spinner calls its listener at once from setSelection, so the
        // option spinner's first selection would loop on the stored empty option type.
        AddPortfolioActivity2 form = Robolectric.buildActivity(AddPortfolioActivity2.class, edit).create().start().resume().get();
        // The form fills its fields after it starts, so this waits until the units field shows 10.
        waitFor(() -> text(form, R.id.punit).getText().toString().equals("10"));
        text(form, R.id.punit).setText("20");
        save(screen, form, edit);
        WorkShadow.run(Constants.ACTION_REFRESH_DATA);
        idle();
        // Doubling the units to 20 doubles the profit to 20 × 86.40 = 1728.00 and leaves the
        // percent at 7.20%.
        assertEquals("RELIANCE 20 1286.40 (1.28%) 1728.00 (7.20%)", row(portfolio));
    }

    /** A fresh install's own portfolio; a sold future gains as its price falls below the sale. */
    @Test
    public void soldFutureHoldingGainsBelowTheSalePrice() throws Exception {
        ActivityController<PortfolioActivity> screen = open(PortfolioActivity.class);
        PortfolioActivity portfolio = screen.get();
        // On a fresh install, myportfolio is the selected portfolio.
        assertEquals("myportfolio", ((Cursor) ((Spinner) portfolio.findViewById(R.id.sp_port_select)).getSelectedItem()).getString(1));

        shadowOf(portfolio).clickMenuItem(R.id.action_add);
        Intent started = shadowOf(portfolio).getNextStartedActivity();
        // Type 1 picks the last suggestion, a contract standing for the underlying.
        AddPortfolioActivity2 add = form(started, "RELIANCE", 1);
        // The expiries and the lot come from the F&O source.
        waitFor(() -> text(add, R.id.punit).getText().toString().equals("500"));
        ((Spinner) add.findViewById(R.id.sp_trade_type)).setSelection(1);
        // Trade type 1, chosen just above, makes this holding a sale at 1341.2.
        text(add, R.id.pval).setText("1341.2");
        save(screen, add, started);

        WorkShadow.run(Constants.ACTION_REFRESH_DATA);
        idle();
        // The expiry in the name varies, so the pattern accepts any word there. Sold 500 at
        // 1341.20 and now at 1291.20, the gain is 50 × 500 = 25000.00, which is 3.73% of the
        // 670600.00 invested.
        assertTrue(row(portfolio), row(portfolio).matches("RELIANCE.\\w+-Fut-S 500 1291.20 \\(1.30%\\) 25000.00 \\(3.73%\\)"));
        // Current is invested plus profit: 670600 + 25000 = 695600.
        assertEquals("Invested 670600.00 Current 695600.00 P/L 25000.00", totals(portfolio));
    }

    /** A BSE listing picked in the search offers only the stock types, not the index ones. */
    @Test
    public void bseListingOffersOnlyStockTypes() {
        // As on a device, a spinner tells its listener only of a changed selection: outside NSE
        // the form sets the type back to the first on every selection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // try/finally clears the property again, so later tests get Robolectric's default spinner
        // behaviour.
        try {
            Intent add = new Intent(app, AddPortfolioActivity2.class).putExtra("country", "-IN").putExtra("db_id_key", 1);
            ActivityController<AddPortfolioActivity2> screen = Robolectric.buildActivity(AddPortfolioActivity2.class, add).setup();
            // Delivers the search pick as a view intent whose data holds exchange, code and
            // number, with the company name as the extra.
            screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("BSE:RELIANCE:500325"))
                    .putExtra(SearchManager.EXTRA_DATA_KEY, "Reliance Industries Ltd"));
            idle();
            // Three types are offered for a BSE stock.
            assertEquals(3, ((Spinner) screen.get().findViewById(R.id.sp_stock_type)).getAdapter().getCount());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** A user of the first schema version upgrades: the watch list stays and the portfolio opens. */
    @Test
    public void firstSchemaVersionUpgradesWithTheWatchList() throws Exception {
        SQLiteDatabase v1 = app.openOrCreateDatabase(StockTrackDB.DATABASE_NAME, 0, null);
        // Builds a version 1 database by hand with one watched stock. Opening the portfolio then
        // runs the helper's upgrade on it.
        v1.execSQL("CREATE TABLE stock_watch (_id INTEGER PRIMARY KEY, compname TEXT, code TEXT, market TEXT)");
        v1.execSQL("CREATE TABLE index_watch (_id INTEGER PRIMARY KEY, indexname TEXT, view INTEGER, market TEXT)");
        v1.execSQL("INSERT INTO stock_watch (code, market) VALUES ('RELIANCE', 'NSE')");
        v1.setVersion(1);
        v1.close();
        PortfolioActivity portfolio = open(PortfolioActivity.class).get();
        assertEquals("myportfolio", ((Cursor) ((Spinner) portfolio.findViewById(R.id.sp_port_select)).getSelectedItem()).getString(1));
        // The watched stock must survive the upgrade.
        Cursor watched = StockTrackDB.DatabaseHelper.getHelper(app).getStockWatchRec(null);
        assertTrue(watched.moveToFirst());
        assertEquals("RELIANCE", watched.getString(watched.getColumnIndex("code")));
    }

    @Test
    public void foundContractIsAddedToTheWatchAndRefreshed() throws Exception {
        ActivityController<FOWatchActivity> screen = open(FOWatchActivity.class);
        // Queries the provider's suggestion path with NIFTY as the argument, as the search view
        // would.
        Cursor found = app.getContentResolver().query(Uri.parse("content://" + StockNameProvider.AUTHORITY
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {"NIFTY"}, null);
        assertTrue(found.moveToFirst());
        // Hands the pick to the watch screen, which starts the detail screen for it.
        screen.newIntent(suggestion(found));
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        ActivityController<FODetailActivity> detailScreen = Robolectric.buildActivity(FODetailActivity.class, open).setup();
        FODetailActivity detail = detailScreen.get();
        ((Spinner) detail.findViewById(R.id.sp_stock_type)).setSelection(2);
        // With type 2 selected, waits for that contract's quote to arrive.
        waitFor(() -> text(detail, R.id.lastprice).getText().toString().equals("24702.50"));
        assertEquals("141.50 (0.58%)", text(detail, R.id.change).getText().toString());
        assertEquals("NIFTY (NIFTY)", text(detail, R.id.stockname).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_add);
        // The watch screen receives the detail screen's result by hand, since Robolectric does not
        // deliver it on its own.
        shadowOf(screen.get()).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("NIFTY added to F & O Watch", ShadowToast.getTextOfLatestToast());
        WorkShadow.run(Constants.ACTION_REFRESH_DATA);
        idle();
        View row = ((androidx.recyclerview.widget.RecyclerView) screen.get().findViewById(R.id.rv_fostock)).getChildAt(0);
        assertEquals("NIFTY 24702.50 141.50 0.58%", ((TextView) row.findViewById(R.id.compname)).getText() + " "
                + ((TextView) row.findViewById(R.id.last_price)).getText() + " "
                + ((TextView) row.findViewById(R.id.change)).getText() + " " + ((TextView) row.findViewById(R.id.pchange)).getText());
        // Its row, bound first with no quote, keeps the shorter percent under the change.
        assertTrue(row.findViewById(R.id.pchange).getRight() < row.findViewById(R.id.change).getRight());
    }

    /** With the symbol list loaded, a listed code is a stock and any other code an index. */
    @Test
    public void contractTypesFollowWhetherTheCodeIsAStock() {
        // Loads the symbol list into the database, and the symbol flag marks it as loaded.
        new IndiaSymbols().updateSymbolsToDb(app, StockTrackDB.DatabaseHelper.getHelper(app));
        app.getSharedPreferences("country", 0).edit().putBoolean("symbol", true).commit();
        assertEquals("STOCKFUTURES STOCKOPTIONS", types("RELIANCE"));
        assertEquals("INDEXFUTURES INDEXOPTIONS", types("NIFTY"));
    }

    private String types(String code) {
        Intent i = new Intent(app, FODetailActivity.class).putExtra("country", "-IN").putExtra("code", code).putExtra("index", "NSE");
        // create alone is enough to build the type spinner; its first two entries tell which kind
        // of contract the code is.
        Spinner types = Robolectric.buildActivity(FODetailActivity.class, i).create().get().findViewById(R.id.sp_stock_type);
        return types.getAdapter().getItem(0) + " " + types.getAdapter().getItem(1);
    }

    private <T extends StActivityBase> ActivityController<T> open(Class<T> drawerScreen) {
        // setup followed by idle lets the screen's first load finish before the test reads it.
        ActivityController<T> screen = Robolectric.buildActivity(drawerScreen,
                new Intent(app, drawerScreen).putExtra("country", "-IN")).setup();
        idle();
        return screen;
    }

    /**
     * The add screen with the type at that position, and the search's suggestion for the query
     * picked: the stock's, or for an F&O type the last contract's, which stands for its underlying.
     */
    private AddPortfolioActivity2 form(Intent add, String query, int type) throws Exception {
        ActivityController<AddPortfolioActivity2> screen = Robolectric.buildActivity(AddPortfolioActivity2.class, add).setup();
        idle();
        Cursor found = app.getContentResolver().query(Uri.parse("content://" + StockNameProvider.AUTHORITY
                + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {query}, null);
        // Type 0 takes the first suggestion and any other type the last; the assertion fails if
        // the query found nothing.
        assertTrue(type == 0 ? found.moveToFirst() : found.moveToLast());
        screen.newIntent(suggestion(found));
        ((Spinner) screen.get().findViewById(R.id.sp_stock_type)).setSelection(type);
        // The type is selected after the pick; idling then lets the form load for that type.
        idle();
        return screen.get();
    }

    /** What the search view sends when the cursor's row is picked. */
    private static Intent suggestion(Cursor found) {
        // Builds the intent from the cursor's current row: its intent-data column becomes the data
        // and its extra-data column goes under EXTRA_DATA_KEY.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(found.getString(found.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                .putExtra(SearchManager.EXTRA_DATA_KEY, found.getString(found.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
    }

    private static void save(ActivityController<PortfolioActivity> screen, AddPortfolioActivity2 add, Intent started) {
        // Saving must finish the form. Its result code and intent are then passed to the portfolio
        // screen as the result of the started intent.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertTrue(add.isFinishing());
        shadowOf(screen.get()).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static TextView text(android.app.Activity screen, int id) {
        // The generic findViewById returns the TextView type asked for.
        return screen.findViewById(id);
    }

    /** The first holding's code, units, price and profit. */
    private static String row(PortfolioActivity portfolio) {
        ListView list = portfolio.findViewById(R.id.pstock_list);
        View row = list.getAdapter().getView(0, null, list);
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] {R.id.pcode, R.id.punit, R.id.pcurrval, R.id.pprofitloss}) {
            // Joins the four texts with single spaces and no leading space.
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private static String totals(PortfolioActivity portfolio) {
        return text(portfolio, R.id.invested_value).getText() + " " + text(portfolio, R.id.current_value).getText()
                + " " + text(portfolio, R.id.profit_loss).getText();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI updates land before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
