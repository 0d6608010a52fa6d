package com.privenix.stockdata.gae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privenix.utils.net.ResultPair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class GlobalSymbolFetchv2Test {

    /** A symbol table that records what the update writes. */
    static class Table implements SymbolDbUpdater {
        final List<String> written = new ArrayList<>();
        Long snapshot = 0L, updates = 0L;

        public ResultPair getSymbolVersionInDb(String exchange) {
            return new ResultPair(snapshot, updates);
        }

        public boolean updateSymbols(List<StocktrackStockSymbolMessage> items, String exchange, Long version) {
            for (StocktrackStockSymbolMessage m : items) written.add(m.getS() + " " + m.getL());
            return true;
        }

        public void updateUpdatesVersion(String exchange, Long version) {
            updates = version;
        }

        public void updateSnapshotVersion(String exchange, Long version) {
            snapshot = version;
        }

        public void purgeOldVersionEntries(String exchange, Long version) {
        }
    }

    @Before
    public void startStandIn() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void updateFetchesTheSnapshotThenItsUpdates() {
        Table table = new Table();

        assertTrue(new GlobalSymbolFetchv2(table).updateSymbols("NASDAQ"));

        assertEquals(List.of("AAPL Apple Inc.", "MSFT Microsoft Corporation"), table.written);
        assertEquals(20261201L, (long) table.snapshot);
        assertEquals(20261210L, (long) table.updates);
    }
}
