/*
 * Checks that the client, built with an empty suffix, returns world indices as one flat list.
 * Section headings are rows of their own, and their positions are collected in a TreeSet.
 */
package com.privenix.stockdata.india;

import static org.junit.Assert.assertEquals;

import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.yahoo.YahooStockClient;

import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class WorldIndicesTest {

    @Before
    public void startStandIn() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void worldIndicesComeInTheirSections() {
        TreeSet<Integer> sections = new TreeSet<>();

        List<StockName> rows = new YahooStockClient("").getIndexDetails("WORLD", sections, "");

        assertEquals("US", rows.get(0).code);
        assertEquals("DOW JONES", rows.get(1).code);
        assertEquals(-267.58f, rows.get(1).change, 0.001);
        assertEquals("US Futures", rows.get(4).code);
        assertEquals("Commodities", rows.get(9).code);
        assertEquals("GOLD", rows.get(12).code);
        assertEquals("Europe", rows.get(15).code);
        assertEquals("FTSE 100", rows.get(16).code);
        assertEquals("Asian", rows.get(18).code);
        assertEquals(23, rows.size());
        // The section starts 0, 4, 9, 15 and 18 are exactly the heading rows asserted above. The
        // last section runs from row 18 to row 22, five of the 23 rows.
        assertEquals(List.of(0, 4, 9, 15, 18), List.copyOf(sections));
    }
}
