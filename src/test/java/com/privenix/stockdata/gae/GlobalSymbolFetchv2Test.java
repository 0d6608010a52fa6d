/*
 * Exercises GlobalSymbolFetchv2 against a real StockTrackDB helper under Robolectric. A run stores
 * an exchange's symbol snapshot, a later run applies its updates, and the helper reports both
 * versions back. The tests check that rows of other exchanges survive a new snapshot. They also
 * check that a failed database write makes a run return false and be retried on the next run, and
 * that RestClient drops its earlier answer when a later request fails.
 */
package com.privenix.stockdata.gae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.privenix.stocktrack.StockTrackDB;
import com.privenix.utils.net.RequestType;
import com.privenix.utils.net.RestClient;
import com.privenix.utils.net.ResultPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class GlobalSymbolFetchv2Test {

    @Before
    public void startStandIn() throws Exception {
        StubServerRule.ensureStarted();
    }

    /**
     * An empty filter makes getStockSymbolRec return every stored row. Columns 2, 1 and 3 are
     * joined so each row reads as market:code and then the name, e.g. NSE:INFY Infosys Limited.
     */
    private static List<String> rows(StockTrackDB.DatabaseHelper db) {
        List<String> rows = new ArrayList<>();
        Cursor c = db.getStockSymbolRec("");
        while (c.moveToNext()) rows.add(c.getString(2) + ":" + c.getString(1) + " " + c.getString(3));
        // Closing the cursor releases it before the next query on the same helper.
        c.close();
        return rows;
    }

    @Test
    public void aNewSnapshotReplacesOnlyThatExchangesOlderRowsThenItsUpdatesFollow() {
        StockTrackDB.DatabaseHelper db = new StockTrackDB.DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues india = new ContentValues();
        india.put("compname", "Infosys Limited");
        india.put("code", "INFY");
        india.put("market", "NSE");
        // Seeds a row of another exchange; it must still be there after the NASDAQ snapshot is
        // replaced.
        db.addToStockSymbol(india, db.getWritableDatabase());
        // Seeds an older NASDAQ snapshot holding OLDCO, then an updates version. The new snapshot
        // must drop OLDCO and leave the NSE row alone.
        db.updateSymbols(List.of(new StocktrackStockSymbolMessage().setS("OLDCO").setL("Old Company")), "NASDAQ", 20250101L);
        db.updateUpdatesVersion("NASDAQ", 20250105L);

        // Two runs are needed before both the snapshot version and the updates version asserted
        // below come from the server.
        assertTrue(new GlobalSymbolFetchv2(db).updateSymbols("NASDAQ"));
        assertTrue(new GlobalSymbolFetchv2(db).updateSymbols("NASDAQ"));

        assertEquals(List.of("NSE:INFY Infosys Limited", "NASDAQ:AAPL Apple Inc.", "NASDAQ:MSFT Microsoft Corporation"), rows(db));
        // first holds the snapshot version and second the updates version, the same two values
        // seeded above through updateSymbols and updateUpdatesVersion.
        ResultPair versions = db.getSymbolVersionInDb("NASDAQ");
        assertEquals(20261201L, versions.first);
        assertEquals(20261215L, versions.second);
    }

    @Test
    public void aSnapshotOrUpdateThatFailsToWriteIsFetchedAgainOnTheNextRun() {
        // remove returns true only the first time a code is seen, so each code listed here makes
        // exactly one write fail.
        Set<String> failOnce = new HashSet<>(List.of("AAPL", "MSFT"));
        StockTrackDB.DatabaseHelper db = new StockTrackDB.DatabaseHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean updateSymbols(List<StocktrackStockSymbolMessage> items, String exchangeCode, Long version) {
                // One failed write each, as on a full disk: the snapshot's (AAPL), then the first update's (MSFT).
                return items.stream().noneMatch(item -> failOnce.remove(item.getS())) && super.updateSymbols(items, exchangeCode, version);
            }
        };

        // The first run fails on the snapshot write (AAPL). The second gets the snapshot through
        // but fails on the first update (MSFT). Only the third run succeeds, so a failed write
        // must leave that step to be fetched again.
        assertFalse(new GlobalSymbolFetchv2(db).updateSymbols("NASDAQ"));
        assertFalse(new GlobalSymbolFetchv2(db).updateSymbols("NASDAQ"));
        assertTrue(new GlobalSymbolFetchv2(db).updateSymbols("NASDAQ"));

        assertEquals(List.of("NASDAQ:AAPL Apple Inc.", "NASDAQ:MSFT Microsoft Corporation"), rows(db));
    }

    @Test
    public void aFailedSymbolServiceRequestKeepsNoEarlierAnswerOrStatus() throws Exception {
        // The first request is answered with 200 and fills the response. Reusing the same client
        // for a failing URL must then leave a non-200 status and an empty response, not the
        // earlier body.
        RestClient client = new RestClient("http://symbols.example:8081/version?e=NASDAQ");
        client.execute(RequestType.GET, "");
        assertEquals(200, client.getResponseStatus());

        client.setUrl("http://symbols.example:8081/missing");
        client.execute(RequestType.GET, "");
        assertTrue(client.getResponseStatus() != 200 && client.getResponse().isEmpty());
    }
}
