/*
 * Builds the mz client from StockClientFactory and calls it in the order the F&O flow needs.
 * Expiries are fetched first and set as the contract's expirydate before quotes, strikes or charts
 * are asked for. The last test refreshes two contracts, of which only position 1 is asked for. It
 * checks that a contract last quoted a day earlier gets its change from the fresh answer, not from
 * its stored previous close.
 */
package com.privenix.stockdata.marketz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.StockClientFactory;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.model.v2.Quote;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stockstub.StubServerRule;

/** India's F&O client, source "mz", as the F&O screens and the refresh call it. */
@RunWith(RobolectricTestRunner.class)
public class MarketzStockClientTest {

    /**
     * Rebuilt before every test from the factory, with the analytics instance, a token string and
     * the -IN suffix.
     */
    private StockClient fo;

    @Before
    public void startStandIn() throws Exception {
        StubServerRule.ensureStarted();
        fo = StockClientFactory.buildStockClientBySource("mz",
                FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()), "YOUR_API_TOKEN", "-IN");
    }

    /**
     * Builds a bare contract. expiry may be null when the call under test is the one that lists
     * expiries.
     */
    private static PortfolioStock contract(String code, String type, String expiry) {
        PortfolioStock p = new PortfolioStock();
        p.code = code;
        p.stock_type = type;
        p.expirydate = expiry;
        return p;
    }

    @Test
    public void futureExpiriesInDateOrderWithTheLot() throws Exception {
        PortfolioStock future = contract("RELIANCE", "STOCKFUTURES", null);

        // Besides returning the expiries, the call writes the lot size into the contract's unit
        // field: 500 here.
        List<String> expiries = fo.getFutureExpiry(future);

        SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy", Locale.US);
        assertEquals(2, expiries.size());
        assertTrue(format.parse(expiries.get(0)).before(format.parse(expiries.get(1))));
        assertEquals(500, future.unit);
    }

    @Test
    public void optionStrikesOfTheUnderlying() {
        // Two strikes come back with the same value, and the list is compared as it is, duplicate
        // included.
        assertEquals(List.of("24500", "24500"), fo.getOptionStrikePrice(contract("NIFTY", "INDEXOPTIONS", null)));
    }

    @Test
    public void contractQuoteAndChart() {
        PortfolioStock option = contract("NIFTY", "INDEXOPTIONS", null);
        option.expirydate = fo.getFutureExpiry(option).get(0);
        option.optiontype = "CALL";
        option.strikeprice = "24500";

        StockFutureDetail detail = fo.getFutureDetails(option);
        List<ChartData> chart = fo.getFutureChart(option, StockChart.DayType.MONTH, 1);

        assertEquals(262.3f, detail.lastprice, 0.001);
        assertEquals(181.4f, detail.prevclose, 0.001);
        // marketLot is 75 for this index option, against 500 for the stock future.
        assertEquals(75, detail.marketLot);
        assertEquals(3120400, detail.openInterest);
        assertTrue(chart.size() > 20);
        assertEquals(262.3f, chart.get(chart.size() - 1).last_price, 0.001);
    }

    /**
     * Builds a watched future at the expiry found at the given position of the list, where 0 is
     * the nearer one.
     */
    private FoItem future(int expiry) {
        FoItem item = new FoItem();
        item.info = new FoInfo();
        item.info.code = "RELIANCE";
        item.info.derivativeType = "STOCKFUTURES";
        item.info.expiry = fo.getFutureExpiry(contract("RELIANCE", "STOCKFUTURES", null)).get(expiry);
        item.quote = new Quote();
        return item;
    }

    /** The refresh's second batch: its contract was last quoted yesterday, the first batch's today. */
    @Test
    public void futureQuotesRefreshTheWatchedContracts() {
        FoItem first = future(0), item = future(1);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // lastupdate holds epoch milliseconds as a string. first is stamped at noon today, and
        // item a day earlier by moving the same Calendar back one date.
        first.quote.lastupdate = Long.toString(noon.getTimeInMillis());
        noon.add(Calendar.DATE, -1);
        item.quote.lastupdate = Long.toString(noon.getTimeInMillis());
        // The answer brings lastPrice 1298.7. Measured from this stored 1250 the change would be
        // 48.7, yet 16.7 is expected, so a day-old quote takes its base close from the fresh
        // answer (1298.7 − 16.7 = 1282).
        item.quote.prevclose = 1250f;

        // The second argument lists the positions to refresh. Only position 1, item, is checked.
        fo.getFutureQuotes(List.of(first, item), List.of(1));

        assertEquals(1298.7f, item.quote.lastPrice, 0.001);
        assertEquals(16.7f, item.quote.change, 0.001);
    }
}
