/*
 * Checks that a symbol refresh run after upgrading an old database stores symbols that search can
 * find with no network. The test builds the database at the current schema, removes the two
 * version columns and marks it as version 20. It then restarts with US preferences, starts the
 * activity and runs the refresh job it enqueued on this thread. Finally it queries the
 * search-suggestion provider offline.
 */
package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.privenix.stocktrack.service.SymbolData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stockstub.StubServerRule;

/**
 * WorkShadow keeps each job the app enqueues, so the test can run the refresh itself instead of
 * waiting for a scheduler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkShadow.class)
public class SymbolDataTest {

    /** A US user whose database is at version 20, with the "symbol" flag the old load set, starts the app. */
    @Test
    public void usSymbolUpdateAfterTheUpgradeLoadsTheServiceSymbolsForOfflineSearch() throws Exception {
        // Starts the quote server the clients call, at most once per run; a port already bound by
        // another sandbox is accepted.
        StubServerRule.ensureStarted();
        StockActivityTest.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = StockTrackDB.DatabaseHelper.getHelper(app).getWritableDatabase();
        // Both columns are dropped and the version is set back, so that the next open finds the
        // old layout at version 20 rather than the current schema.
        db.execSQL("ALTER TABLE stock_symbols DROP COLUMN sversion");
        db.execSQL("ALTER TABLE stock_symbols DROP COLUMN uversion");
        db.setVersion(20);
        // Closing the helper makes the next getHelper open the file again and read the stored
        // version 20.
        StockTrackDB.DatabaseHelper.getHelper(app).close();
        StockActivityTest.newProcess();
        // commit writes these synchronously, so they are in place before the activity below reads
        // them on setup.
        app.getSharedPreferences("country", 0).edit().putBoolean("default_init", true).putString("name", "-US")
                .putBoolean("symbol", true).commit();

        Robolectric.buildActivity(StockActivity.class).setup();
        // run finds the latest work enqueued with this action and calls onHandleWork directly, so
        // the load has finished when it returns. If setup enqueued no such work, it throws an
        // AssertionError.
        WorkShadow.run(SymbolData.ACTION_SYMBOL_REFRESH);

        // With no active network, the query below can only see what the refresh stored locally.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The typed text "c" goes in as the selection arguments of the standard search-suggest
        // path.
        Cursor found = app.getContentResolver().query(Uri.parse("content://" + StockNameProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[] {"c"}, null);
        List<String> codes = new ArrayList<>();
        while (found.moveToNext()) codes.add(found.getString(2));
        // The list must match exactly, in order; a missing, extra or reordered row fails.
        assertEquals(List.of("NASDAQ:AAPL", "NASDAQ:MSFT"), codes);
    }
}
