/*
 * Checks YahooStockClient against fixed server responses. Each test builds a client for a country
 * suffix such as "-IN" or "-US", calls one fetch method, and compares the figures it returns or
 * writes into the model objects passed in. The list-filling methods change the given StockName or
 * EqItem objects in place, so the assertions read those same objects after the call.
 */
package com.privenix.stockdata.yahoo;

import static org.junit.Assert.assertEquals;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.utils.net.ResultPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class YahooStockClientTest {

    @Before
    public void startStandIn() throws Exception {
        // Runs before every test so the stub server is up before any client call is made.
        StubServerRule.ensureStarted();
    }

    /**
     * Builds a watch item with only its code and exchange set, plus an empty Quote for the client
     * to fill. The exchange may be null, as it is for currencies.
     */
    private static EqItem item(String code, String index) {
        EqItem item = new EqItem();
        item.info = new StockInfo();
        item.info.code = code;
        item.info.index = index;
        item.quote = new Quote();
        return item;
    }

    @Test
    public void allIndicesFillsEachWatchedIndex() {
        List<StockName> indices = List.of(new StockName(), new StockName());
        // Maps each symbol to the slot of indices it fills. The pipe-separated string passed below
        // names the same two symbols.
        Map<String, Integer> positions = Map.of("^NSEI", 0, "^BSESN", 1);

        new YahooStockClient("-IN").getAllIndices(new StringBuilder("^NSEI|^BSESN"), indices, positions);

        // Slot 1 must get BSESN's figures, so a wrong position would show up as swapped values.
        assertEquals(24650.3f, indices.get(0).lastprice, 0.001);
        assertEquals(137.5f, indices.get(0).change, 0.001);
        assertEquals(81160.4f, indices.get(1).prevclose, 0.01);
    }

    @Test
    public void eqQuotesFillLastPriceAndChangeOfAnIndianStock() {
        List<EqItem> items = List.of(item("RELIANCE", "NSE"), item("TCS", "NSE"));

        // The call returns a status code, 200 here, and writes each quote into its item's Quote
        // object in place.
        assertEquals(200, new YahooStockClient("-IN").getEqQuotes(items, null));

        assertEquals(1286.4f, items.get(0).quote.lastPrice, 0.001);
        assertEquals(16.25f, items.get(0).quote.change, 0.001);
        assertEquals(-28.5f, items.get(1).quote.change, 0.001);
        // The codes are left as they were while the quotes are written.
        assertEquals("TCS", items.get(1).info.code);
    }

    @Test
    public void stockDetailsCarryTheDayAndYearFigures() {
        StockName stock = new YahooStockClient("-IN").getStockDetails("TCS", "NSE", null);

        assertEquals("Tata Consultancy Services Limited", stock.compname);
        assertEquals(4131.0f, stock.prevclose, 0.01);
        assertEquals(4592.25f, stock.high52, 0.001);
        // Volume comes back as a string with grouping commas, not as a number.
        assertEquals("2,130,455", stock.volume);
        assertEquals(31.9f, stock.pe, 0.001);
    }

    @Test
    public void currenciesAreQuotedAgainstTheBase() {
        List<EqItem> items = List.of(item("EUR", null), item("INR", null));

        // With USD as the base, each currency's quote is inverted so it reads as base units per
        // unit of that currency.
        new YahooStockClient("-US").getCurrencies("USD", items);

        // EUR quoted at 0.9521 per USD becomes 1 / 0.9521, about 1.0503.
        assertEquals(1 / 0.9521f, items.get(0).quote.lastPrice, 0.0001);
        // The change is the inverted current quote minus the inverted previous one: 1/84.92 −
        // 1/84.75 ≈ −0.0000236. The tolerance is 1e-7 because the change is this small.
        assertEquals(1 / 84.92f - 1 / 84.75f, items.get(1).quote.change, 0.0000001);
    }

    @Test
    public void stockChartCoversTheMonthAskedAndEndsAtTheLastPrice() {
        List<ChartData> chart = new YahooStockClient("-US").getStockChart("AAPL", "NASDAQ", StockChart.DayType.MONTH, 1);

        // A one-month chart gives 30 daily points. The first and last are 29 × 86,400,000 ms
        // apart, and the last point carries the last price.
        assertEquals(30, chart.size());
        assertEquals(248.05f, chart.get(29).last_price, 0.001);
        assertEquals(29L * 86400000, chart.get(29).trade_time - chart.get(0).trade_time);
    }

    @Test
    public void stockNewsListsTheHeadlinesOfTheSymbol() {
        List<StockNewsItem> news = new YahooStockClient("-IN").getStockNews("RELIANCE", "NSE");

        assertEquals(2, news.size());
        assertEquals("Reliance Industries plans new energy unit", news.get(0).getHeadline());
        assertEquals("https://finance.yahoo.com/news/reliance-new-energy-unit.html", news.get(0).getUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchKeepsTheCountrysListings() {
        ResultPair found = new YahooStockClient("-IN").searchStock("reliance", "-IN", null, null);

        // The second element of the pair holds the listings as maps. The cast is unchecked, hence
        // the suppression above.
        List<HashMap<String, String>> list = (List<HashMap<String, String>>) found.second;
        assertEquals(200, found.first);
        // Of the matches for "reliance", only the Indian listing is kept, with its code written as
        // exchange:code.
        assertEquals(1, list.size());
        assertEquals("NSE:RELIANCE", list.get(0).get("code"));
        assertEquals("Reliance Industries Limited", list.get(0).get("name"));
    }

    @Test
    public void usGainersComeSortedByPercentChange() {
        // The mover key names the market and its index list. In the expected order the larger
        // gainer comes first.
        List<StockName> gainers = new YahooStockClient("-US").getMoverDetail("US;COMP", StockClient.MoverType.GAINER, "-US");

        assertEquals(2, gainers.size());
        assertEquals("MSFT", gainers.get(0).code);
        assertEquals(7.96f, gainers.get(0).change, 0.001);
        assertEquals("JPM", gainers.get(1).code);
        assertEquals("NASDAQ", gainers.get(1).index);
    }
}
