/*
 * Checks StockDetailsJSONParser, which writes one quote answer into a caller's list of StockName
 * rows and picks the row through a map from symbol to index.
 */
package com.privenix.stockdata.india.parser;

import static org.junit.Assert.assertEquals;

import com.privenix.stockdata.model.StockName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockDetailsJSONParserTest {

    /**
     * Prices arrive as strings with thousands commas, and the symbol and name carry &amp;. The map
     * key below is the plain M&M, so the symbol must be unescaped before the lookup.
     */
    private static final String QUOTE = "{\"lastUpdateTime\":\"17-DEC-2026 15:30:00\",\"data\":[{"
            + "\"symbol\":\"M&amp;M\",\"companyName\":\"Mahindra &amp; Mahindra Limited\","
            + "\"lastPrice\":\"3,010.50\",\"dayLow\":\"2,980.00\",\"dayHigh\":\"3,020.00\","
            + "\"high52\":\"3,200.00\",\"low52\":\"1,900.00\",\"change\":\"10.50\",\"pChange\":\"0.35\","
            + "\"open\":\"2,990.00\",\"totalTradedVolume\":\"1,234\",\"faceValue\":\"5.00\","
            + "\"previousClose\":\"3,000.00\"}]}";

    @Test
    public void quoteRowFillsTheStockItsSymbolNames() {
        List<StockName> stocks = new ArrayList<>();
        stocks.add(new StockName());
        stocks.add(new StockName());
        Map<String, Integer> index = new HashMap<>();
        // Points M&M at row 1, so the test can also check that row 0 is left untouched.
        index.put("M&M", 1);

        new StockDetailsJSONParser().parse(QUOTE, stocks, index);

        StockName stock = stocks.get(1);
        // 3,010.50 becomes 3010.50, so the commas are dropped before conversion. index comes out
        // as NSE even though the answer has no exchange field.
        assertEquals(3010.50f, stock.lastprice, 0.001);
        assertEquals(3000f, stock.prevclose, 0.001);
        assertEquals(10.50f, stock.change, 0.001);
        assertEquals("1,234", stock.volume);
        assertEquals("NSE", stock.index);
        assertEquals("17-DEC-2026 15:30:00", stock.lastupdate);
        assertEquals(0f, stocks.get(0).lastprice, 0.001);
    }

    @Test
    public void unknownSymbolZeroesTheLastRowLookedUp() {
        List<StockName> stocks = new ArrayList<>();
        StockName stock = new StockName();
        stock.lastprice = 5;
        stocks.add(stock);

        // An empty map gives no row for the symbol. The only row, which held 5, ends with
        // lastprice 0.
        new StockDetailsJSONParser().parse(QUOTE, stocks, new HashMap<>());

        assertEquals(0f, stock.lastprice, 0.001);
    }
}
