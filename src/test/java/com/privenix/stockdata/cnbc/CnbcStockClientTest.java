/*
 * Drives CnbcStockClient, built with a country suffix, against the stub server and checks what
 * each call writes or returns. Index and equity quotes are written into rows the caller owns.
 * Details and search results come back as new objects. Commodity and index listings return rows
 * and add the start positions of their sections to a caller's TreeSet.
 */
package com.privenix.stockdata.cnbc;

import static org.junit.Assert.assertEquals;

import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.utils.net.ResultPair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CnbcStockClientTest {

    @Before
    public void startStandIn() throws Exception {
        // Every test makes network calls, so the stub server is made ready before each one,
        // whatever order the tests run in.
        StubServerRule.ensureStarted();
    }

    /**
     * Builds the smallest EqItem that getEqQuotes can fill: info holds the code to look up, and
     * quote is the empty object the client writes price and change into.
     */
    private static EqItem item(String code) {
        EqItem item = new EqItem();
        item.info = new StockInfo();
        item.info.code = code;
        item.quote = new Quote();
        return item;
    }

    @Test
    public void allIndicesFillsASingleWatchedIndex() {
        List<StockName> indices = List.of(new StockName());

        // The map ties each index code in the request string to its slot in indices. With one code
        // mapped to 0, the answer lands in the only row.
        new CnbcStockClient("-GB").getAllIndices(new StringBuilder(".FTSE"), indices, Map.of(".FTSE", 0));

        assertEquals(8105.32f, indices.get(0).lastprice, 0.001);
        assertEquals(20.71f, indices.get(0).change, 0.001);
    }

    @Test
    public void eqQuotesFillEachStockOfTheBatch() {
        List<EqItem> items = List.of(item("BARC-GB"), item("HSBA-GB"));

        // 200 is the HTTP status the batch call returns. Both items are filled from that one call,
        // and the second gets a negative change.
        assertEquals(200, new CnbcStockClient("-GB").getEqQuotes(items, null));

        assertEquals(268.6f, items.get(0).quote.lastPrice, 0.001);
        assertEquals(3.25f, items.get(0).quote.change, 0.001);
        assertEquals(-6.8f, items.get(1).quote.change, 0.001);
    }

    @Test
    public void stockDetailsCarryTheFundamentals() {
        StockName stock = new CnbcStockClient("-GB").getStockDetails("BARC-GB", "LON", null);

        assertEquals("Barclays PLC", stock.compname);
        assertEquals(265.35f, stock.prevclose, 0.001);
        assertEquals(270.15f, stock.dayhigh, 0.001);
        assertEquals(8.14f, stock.pe, 0.001);
        assertEquals(3.1f, stock.divyield, 0.001);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchKeepsTheCountrysListings() {
        // The matches sit in the second part of the ResultPair as a list of maps from field to
        // value. Only one listing is expected, and its code comes back in market:symbol form.
        ResultPair found = new CnbcStockClient("-GB").searchStock("bar", "-GB", null, null);

        List<HashMap<String, String>> list = (List<HashMap<String, String>>) found.second;
        assertEquals(1, list.size());
        assertEquals("LON:BARC", list.get(0).get("code"));
        assertEquals("Barclays PLC", list.get(0).get("name"));
    }

    @Test
    public void commoditiesAreGroupedIntoTheirSections() {
        TreeSet<Integer> sections = new TreeSet<>();

        List<Commodity> rows = new CnbcStockClient("-US").getCommDetails(sections, "-US");

        // Section starts are the indexes of heading rows. Row 0 is a heading whose code is a
        // section title and row 1 is its first instrument. The last heading is at 23 of 27 rows,
        // which leaves 3 entries in that section.
        assertEquals(List.of(0, 5, 10, 19, 23), List.copyOf(sections));
        assertEquals(27, rows.size());
        assertEquals("Energy Futures", rows.get(0).code);
        assertEquals("OIL", rows.get(1).code);
        assertEquals(69.91f, rows.get(1).lastprice, 0.001);
        assertEquals("Interest Rate Futures", rows.get(23).code);
    }

    @Test
    public void indexDetailsListTheUsIndexFutures() {
        // An empty TreeSet is passed for sections. Only the four returned futures rows are
        // checked.
        List<StockName> futures = new CnbcStockClient("-US").getIndexDetails("US", new TreeSet<>(), "-US");

        assertEquals(4, futures.size());
        assertEquals("DOW FUT", futures.get(0).code);
        assertEquals(-278f, futures.get(0).change, 0.001);
    }
}
