/*
 * Calls the India data paths through two clients built for -IN and checks quotes, stock details,
 * index lists and members, movers, news feeds, ex-dates, futures and options against fixed values.
 * Several tests chain calls: an expiry returned by eqSec becomes the contract that eq quotes. One
 * test changes the JVM's default locale and time zone and restores them in finally, because both
 * are global and would otherwise leak into later tests.
 */
package com.privenix.stockdata.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.stockdata.yahoo.YahooStockClient;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stockstub.StubServerRule;

/** The India jobs' calls to NSE, BSE and MoneyControl, through the clients an India user gets (eq "yh", eqSec "ns"). */
@RunWith(RobolectricTestRunner.class)
public class IndianStockClientTest {

    /**
     * JUnit builds a new test instance for each test, so neither client carries state from one
     * test to the next.
     */
    private final YahooStockClient eq = new YahooStockClient("-IN");
    private final IndianStockClient eqSec = new IndianStockClient("-IN");

    @Before
    public void startStandIn() throws Exception {
        StubServerRule.ensureStarted();
    }

    /**
     * Collects the row codes in order so a whole list can be compared at once.
     */
    private static List<String> codes(List<? extends StockName> rows) {
        List<String> codes = new ArrayList<>();
        for (StockName s : rows) codes.add(s.code);
        return codes;
    }

    @Test
    public void eqQuotesFallBackToNseWithChangeAgainstPreviousClose() {
        EqItem item = new EqItem();
        item.info = new StockInfo();
        item.info.code = "RELIANCE";
        item.info.index = "NSE";
        item.quote = new Quote();

        // pChange is the change over the previous close, in percent: 16.25 / (1286.4 − 16.25) =
        // 16.25 / 1270.15 ≈ 1.2794.
        assertEquals(200, eqSec.getEqQuotes(List.of(item), null));

        assertEquals(1286.4f, item.quote.lastPrice, 0.001);
        assertEquals(16.25f, item.quote.change, 0.001);
        assertEquals(1.2794f, item.quote.pChange, 0.0005);
    }

    @Test
    public void stockDetailsOfAnNseStock() {
        StockName stock = eqSec.getStockDetails("TCS", "NSE", null);

        assertEquals("Tata Consultancy Services Limited", stock.compname);
        assertEquals(4102.5f, stock.lastprice, 0.001);
        assertEquals(4131f, stock.prevclose, 0.001);
        assertEquals(4592.25f, stock.high52, 0.001);
        // Volume stays a string with thousands separators rather than a number.
        assertEquals("2,130,455", stock.volume);
    }

    @Test
    public void stockDetailsOfABseScripJoinHeaderAndYearRange() {
        // A scrip is addressed as symbol:code. Here last price minus previous close is 1286.4 −
        // 1270.15 = 16.25, the same change as the quote in the first test.
        StockName stock = eqSec.getStockDetails("RELIANCE:500325", "BSE", null);

        assertEquals("Reliance Industries Limited", stock.compname);
        assertEquals(1286.4f, stock.lastprice, 0.001);
        assertEquals(1270.15f, stock.prevclose, 0.001);
        assertEquals(1608.8f, stock.high52, 0.001);
        assertEquals(1201.5f, stock.low52, 0.001);
    }

    @Test
    public void indexListsOfBseAndNse() {
        List<StockName> bse = eq.getIndexDetails("BSE", null, "-IN");
        // The second list is asked for with an empty suffix. The expected codes keep their leading
        // spaces, so trimming anywhere in the parsing would break this comparison.
        List<StockName> nse = eqSec.getIndexDetails("NSE", null, "");

        assertEquals(List.of("SENSEX", "100"), codes(bse));
        assertEquals(359.7f, bse.get(0).change, 0.01);
        assertEquals(List.of(" 50", " IT", " BANK", "INDIA VIX"), codes(nse));
        assertEquals(24512.8f, nse.get(0).prevclose, 0.01);
    }

    @Test
    public void indexStocksAreTheIndexMembers() {
        List<StockName> stocks = eq.getIndexStocks("NIFTY 50", "NSE");

        assertEquals(List.of("RELIANCE", "TCS", "INFY", "HDFCBANK"), codes(stocks));
        assertEquals(-16.7f, stocks.get(3).change, 0.001);
    }

    @Test
    public void bseGainersAndLosersOfTheSensex() {
        List<StockName> gainers = eq.getMoverDetail("BSE", StockClient.MoverType.GAINER, "-IN");
        // Both calls share the exchange and the suffix and differ only in MoverType. Their codes
        // come back in symbol:code form.
        List<StockName> losers = eq.getMoverDetail("BSE", StockClient.MoverType.LOSER, "-IN");

        assertEquals(List.of("RELIANCE:500325", "INFY:500209"), codes(gainers));
        assertEquals(List.of("HDFCBANK:500180", "TCS:532540"), codes(losers));
        assertEquals(-28.5f, losers.get(1).change, 0.001);
    }

    @Test
    public void moneyControlFeedsCarryTitleDateAndLink() {
        List<RSSNewsData> buzzing = eq.getRss("MC", StockClient.RSSType.BUZZING);
        List<RSSNewsData> recos = eq.getRss("MC", StockClient.RSSType.RECCOS);

        assertEquals("Reliance Industries Limited shares rise 1.28%", buzzing.get(0).title);
        assertEquals("https://www.moneycontrol.com/india/stockpricequote/hdfcbank", buzzing.get(1).link);
        assertEquals(4, buzzing.size());
        assertEquals("Buy Reliance Industries Limited; target of Rs 1450: Motilal Oswal", recos.get(0).title);
        assertTrue(recos.get(1).desc.startsWith("ICICI Securities recommends hold on Tata Consultancy Services Limited"));
        // Publication times are epoch milliseconds, so the two recommendations are 15 hours apart:
        // 15 × 3,600,000 ms.
        assertEquals(15 * 3600_000L, recos.get(0).pub_date - recos.get(1).pub_date);
    }

    /** A German phone in New York: feed times keep their zone and English names; an option's strike goes with a dot. */
    @Test
    public void aGermanPhoneInNewYorkDatesTheNewsAndQuotesAnOption() {
        // The defaults are saved first so that finally can restore them even if a call or an
        // assertion fails.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        Locale.setDefault(Locale.GERMANY);
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The start time is rounded down to whole seconds, so a publication time without a
            // millisecond part, stamped during this test, is still not earlier than the start.
            long before = System.currentTimeMillis() / 1000 * 1000;
            List<RSSNewsData> buzzing = eq.getRss("MC", StockClient.RSSType.BUZZING);
            PortfolioStock option = new PortfolioStock();
            option.code = "NIFTY";
            option.stock_type = "INDEXOPTIONS";
            // The expiry comes from eqSec and is then quoted through eq, so both clients must
            // agree on its text form under the German locale.
            option.expirydate = eqSec.getFutureExpiry(option).get(0);
            option.optiontype = "CALL";
            option.strikeprice = "24500";
            StockFutureDetail detail = eq.getFutureDetails(option);

            assertTrue(buzzing.get(0).pub_date >= before && buzzing.get(0).pub_date <= System.currentTimeMillis());
            // This is the same last price the F&O client reports for this contract.
            assertEquals(262.3f, detail.lastprice, 0.001);
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void exDatesOfTheNextMonthSoonestFirst() {
        List<StockExDateInfo> exDates = eq.getStockExDate();
        DateTimeFormatter date = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
        // Expected dates count from today in Asia/Kolkata, so the check holds even when the
        // machine's own zone is already on a different date.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));

        assertEquals(2, exDates.size());
        assertEquals("TCS", exDates.get(0).code);
        assertEquals("Interim Dividend - Rs 11 Per Share", exDates.get(0).purpose);
        // The first row's ex date is 4 days ahead and the second row's record date 10 days ahead.
        // Both are written as dd-MMM-yyyy with English month names.
        assertEquals(date.format(today.plusDays(4)), exDates.get(0).exdate);
        assertEquals(date.format(today.plusDays(10)), exDates.get(1).recdate);
    }

    @Test
    public void nseFutureExpiriesQuoteAndChart() throws Exception {
        PortfolioStock future = new PortfolioStock();
        future.code = "RELIANCE";
        future.stock_type = "STOCKFUTURES";

        // Expiries come from eqSec, the quote from eq, and the chart from eqSec again, all for the
        // same contract.
        List<String> expiries = eqSec.getFutureExpiry(future);
        future.expirydate = expiries.get(0);
        StockFutureDetail detail = eq.getFutureDetails(future);
        List<ChartData> chart = eqSec.getFutureChart(future, StockChart.DayType.MONTH, 1);

        assertEquals(2, expiries.size());
        SimpleDateFormat nse = new SimpleDateFormat("ddMMMyyyy", Locale.US);
        assertTrue(nse.parse(expiries.get(0)).before(nse.parse(expiries.get(1))));
        assertEquals(500, detail.marketLot);
        assertEquals(1291.2f, detail.lastprice, 0.001);
        assertEquals("Reliance Industries Limited", detail.compname);
        // The month chart must hold more than 27 points and end on the quoted last price, which
        // ties the chart to the quote.
        assertTrue(chart.size() > 27);
        assertEquals(1291.2f, chart.get(chart.size() - 1).last_price, 0.001);
    }
}
