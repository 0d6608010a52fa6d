/*
 * Implements StockClient for the Indian market by mixing data sources. NSE equity quotes, the
 * NIFTY 50 quote and all NFO derivative work (quotes, history, expiry and strike lists, instrument
 * search) go through GlobalDfClient, and GlobalDataFeedParser writes the results into the caller's
 * model objects. BSE quotes, the other indices, commodities, RSS, symbol search and most details
 * go to a shared IndianStockClient, currencies and stock charts to a shared YahooStockClient, and
 * stock news to MoneyControlClient. The batch quote methods group list positions by lowercased
 * identifier and send one '+'-joined request. They then pick the full or short quote endpoint
 * depending on whether the freshest known quote was updated today at or after 09:20.
 */
package com.privenix.stockdata.global;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.global.parser.GlobalDataFeedParser;
import com.privenix.stockdata.india.IndianStockClient;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.mc.MoneyControlClient;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoDetailItem;
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.yahoo.YahooStockClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import com.privenix.utils.net.ResultPair;

public class GlobalDataFeedStockClient implements StockClient {

    private final FirebaseAnalytics firebaseAnalytics;
    /**
     * Builds feed URLs and downloads them; it yields an empty string when every attempt fails, and
     * each caller in this class checks for that before parsing.
     */
    protected final GlobalDfClient globalClient;
    protected final GlobalDataFeedParser globalDataFeedParser;

    /**
     * Static, so all instances share it; only getStockNews uses it.
     */
    private static final MoneyControlClient mcClient = new MoneyControlClient();
    /**
     * Market time zone, so the chart window in getFutureChart is anchored to Indian market hours
     * and not to the device's clock.
     */
    private static final String market_timezone = "GMT+05:30";

    // trading hours for Indian market
    private static final int start_hr = 9;
    private static final int start_min = 0;
    private static final int end_hr = 16;
    private static final int end_min = 0;

    /**
     * Both delegates are created lazily by getIsc and getYsc and stored statically. Every instance
     * therefore reuses the clients built with the country of whichever instance asked first.
     */
    private static IndianStockClient isc;
    private static YahooStockClient ysc;

    /**
     * Passed only to the lazily built delegates.
     */
    private final String country;

    public GlobalDataFeedStockClient(FirebaseAnalytics firebaseAnalytics, String accessToken, String country) {
        this.firebaseAnalytics = firebaseAnalytics;
        this.globalClient = new GlobalDfClient(firebaseAnalytics, accessToken);
        this.globalDataFeedParser = new GlobalDataFeedParser(firebaseAnalytics);
        this.country = country;
    }

    /**
     * Fills the NIFTY slot from the feed and leaves the other indices to IndianStockClient.
     * indexMap maps an index name to its position in quotes. A copy without "NIFTY" is handed on
     * so the delegate is not asked for it, and the caller's map is left untouched. An empty feed
     * response returns before delegating, so then no index is refreshed at all.
     */
    @Override
    public <T extends StockName> void getAllIndices(StringBuilder codes, List<T> quotes, Map<String, Integer> indexMap) {
        String responseString = globalClient.getLastQuote("NSE_IDX", "NIFTY%2050");
        if (responseString.isEmpty()) return;

        Integer nifty50ListIdx = indexMap.get("NIFTY");
        if (nifty50ListIdx != null) {
            globalDataFeedParser.parseGetLastQuote(responseString, quotes.get(nifty50ListIdx));
        }
        indexMap = new HashMap<>(indexMap);
        indexMap.remove("NIFTY");

        getIsc().getAllIndices(codes, quotes, indexMap);
    }

    @Override
    public List<Commodity> getCommDetails(TreeSet categoryPos, String country) {
        return getIsc().getCommDetails(categoryPos, country);
    }

    @Override
    public void getCurrencies(String baseCurrency, List<EqItem> currencyList) {
        getYsc().getCurrencies(baseCurrency, currencyList);
    }

    /**
     * Refreshes quotes in place for the positions in selectedIndices, or for every position when
     * it is null. Returns 200 on success, or 503 when the NSE feed request comes back empty. BSE
     * entries are handed to IndianStockClient and all others are fetched in one NSE batch.
     */
    @Override
    public int getEqQuotes(List<EqItem> stockList, List<Integer> selectedIndices) {
            long begin = System.currentTimeMillis();

            // symbolIndex and items are filled together, holding the list positions and the items
            // of the non-BSE entries.
            List<Integer> symbolIndex = new ArrayList<>(10);
            List<EqItem> items = new ArrayList<>(10);
            List<Integer> bseSymbolIndex = new ArrayList<>(10);
            if (selectedIndices == null) {
                for (int i = 0; i < stockList.size(); i++) {
                    EqItem item = stockList.get(i);
                    if (item.info.index.equals("BSE")) {
                        bseSymbolIndex.add(i);

                    } else {
                        symbolIndex.add(i);
                        items.add(stockList.get(i));
                    }
                }

            } else {
                for (Integer listIdx : selectedIndices) {
                    EqItem item = stockList.get(listIdx);
                    if (item.info.index.equals("BSE")) {
                        bseSymbolIndex.add(listIdx);

                    } else {
                        symbolIndex.add(listIdx);
                        items.add(stockList.get(listIdx));
                    }
                }
            }

            // The delegate's return value is ignored, so the status returned below reflects only
            // the NSE request.
            if (bseSymbolIndex.size() > 0) {
                getIsc().getEqQuotes(stockList, bseSymbolIndex);
            }

            // Returning here also guarantees items is non-empty below, which Collections.max
            // requires.
            if (symbolIndex.size() == 0) return 200;

            StringBuilder symbolStr = new StringBuilder();
            // Duplicate codes share one request token. If "INFY" sits at positions 0 and 3,
            // "infy+" is appended once and the map holds infy -> [0, 3], so the parser can write
            // the same quote into both items.
            Map<String, List<Integer>> symbolIndexVal = new HashMap<>(stockList.size());
            for (final Integer listIdx : symbolIndex) {
                String symbol = stockList.get(listIdx).info.code.toLowerCase();
                List<Integer> indexList = symbolIndexVal.get(symbol);
                if (indexList != null) {
                    indexList.add(listIdx);
                    continue;
                }

                try {
                    symbolStr.append(URLEncoder.encode(symbol, "utf-8")).append("+");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    continue;
                }

                symbolIndexVal.put(symbol, new ArrayList<Integer>() {{add(listIdx);}});
            }

            // Drops the trailing '+', e.g. "infy+tcs+" becomes "infy+tcs". At least one token was
            // appended, because symbolIndex is non-empty.
            symbolStr.deleteCharAt(symbolStr.length() - 1);

            // Timestamps are compared as strings, and a null one compares as larger. If the chosen
            // item has a null lastupdate, parseLong below throws and the full endpoint is used.
            EqItem lastUdatedItem = Collections.max(items, new Comparator<EqItem>() {
                @Override
                public int compare(EqItem item1, EqItem item2) {
                    String lastupdateFrom1 = item1.quote.lastupdate;
                    if (lastupdateFrom1 == null) return 1;
                    String lastupdateFrom2 = item2.quote.lastupdate;
                    if (lastupdateFrom2 == null) return -1;
                    return lastupdateFrom1.compareTo(lastupdateFrom2);
                }
            });
            // The short endpoint is used only when the chosen timestamp, read as epoch
            // milliseconds, falls today at or after 09:20. Missing or non-numeric values leave
            // updatedToday false and force the full request.
            boolean updatedToday = false;
            try {
                Long last_updated_time = Long.parseLong(lastUdatedItem.quote.lastupdate);
                if (globalClient.isLastUpdateToday(last_updated_time))
                    updatedToday = true;
            } catch (NumberFormatException ignored){}

            // Both parsers get symbolIndexVal so that each response row can be copied into every
            // position sharing its identifier.
            if (!updatedToday) {
                String responseString = globalClient.getLastQuoteArray("NSE", symbolStr.toString());
                if (responseString.isEmpty()) return 503;

                globalDataFeedParser.parseGetLastQuoteArray(responseString, stockList, symbolIndexVal);
            } else {
                String responseString = globalClient.getLastQuoteArrayShort("NSE", symbolStr.toString());
                if (responseString.isEmpty()) return 503;

                globalDataFeedParser.parseGetLastQuoteArrayShort(responseString, stockList, symbolIndexVal);
            }

        return 200;
    }

    /**
     * Looks up NFO instruments matching the symbol; returns null when the feed returns nothing.
     */
    @Override
    public List<StockFutureDetail> getFOInfo(String symbol) {
        String responseString = globalClient.getInstrumentsOnSearch("NFO", symbol);
        if (responseString.isEmpty()) return null;
        return globalDataFeedParser.parseGetInstrumentsOnSearchFo(responseString);
    }

    @Override
    public void getFinancialResults(String code, String index, StockName stockName) {
        getIsc().getFinancialResults(code, index, stockName);
    }

    /**
     * Returns null for a position without an expiry or when the feed returns nothing. A one-day
     * DAY chart asks for minute bars over today. Other DAY charts ask for hourly bars over the
     * last 5 days, and any other type asks for daily bars over 30 days.
     */
    @Override
    public List<ChartData> getFutureChart(PortfolioStock stock, StockChart.DayType chartType, int dayDiff) {
        if (stock.expirydate == null) return null;

        int skipDay = 0;
        String periodicity = "";
        if (chartType == StockChart.DayType.DAY) {
            if (dayDiff == 1) {
                periodicity = "&periodicity=MINUTE&period=20";
            } else {
                periodicity = "&periodicity=HOUR&period=20";
                skipDay = 5;
            }
        } else {
            skipDay = 30;
            periodicity = "&periodicity=DAY&period=20";
        }

        // Weekends push the window back to the last trading day. For example, on a Sunday with DAY
        // and dayDiff 5, skipDay becomes 7, so the window runs from 09:00 seven days earlier to
        // 16:00 today, in epoch seconds.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(market_timezone));
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY)
            skipDay += 2;
        else if (day == Calendar.SATURDAY)
            skipDay += 1;

        // The same Calendar is reused, so to must be read before the hour is reset and the date
        // moved back for from.
        cal.set(Calendar.HOUR_OF_DAY, end_hr);
        cal.set(Calendar.MINUTE, end_min);
        long to = cal.getTime().getTime() / 1000;

        cal.set(Calendar.HOUR_OF_DAY, start_hr);
        cal.set(Calendar.MINUTE, start_min);
        cal.add(Calendar.DATE, -skipDay);
        long from = cal.getTime().getTime() / 1000;
        // getFoItem wraps the position so that getIdentifier can build the contract identifier
        // from its code, type, expiry, option type and strike.
        String responseString = globalClient.getHistory("NFO", getIdentifier(getFoItem(stock)), periodicity, Long.toString(from), Long.toString(to));
        if (responseString.isEmpty()) return null;

        return globalDataFeedParser.parseGetHistory(responseString);
    }

    @Override
    public void getFutureDetail(FoDetailItem item) {
    }

    /**
     * Returns null for a position without an expiry or on an empty feed response. Otherwise
     * returns a fresh StockFutureDetail filled from the contract's last quote.
     */
    @Override
    public StockFutureDetail getFutureDetails(PortfolioStock stock) {
        if (stock.expirydate == null) return null;

        String responseString = globalClient.getLastQuote("NFO", getIdentifier(getFoItem(stock)));
        if (responseString.isEmpty()) return null;

        StockFutureDetail stockFutureDetail = new StockFutureDetail();
        globalDataFeedParser.parseGetLastQuote(responseString, stockFutureDetail);
        // The quote names no product; the search rows' PRODUCT is the code the contract is opened with.
        stockFutureDetail.compname = stock.code;
        return stockFutureDetail;
    }

    /**
     * Uses the type-filtered search, with the instrument type looked up from stock_type in
     * GLOBAL_SF_FO_MAP, and has the parser keep only expiry values.
     */
    @Override
    public List<String> getFutureExpiry(PortfolioStock stock) {
        String responseString = globalClient.getInstrumentsOnSearch("NFO", stock.code, Constants.GLOBAL_SF_FO_MAP.get(stock.stock_type));
        if (responseString.isEmpty()) return null;

        return globalDataFeedParser.parseGetInstrumentsOnSearch(responseString, stock, GlobalDataFeedParser.FoDataType.EXPIRY);
    }

    /**
     * Same batching and endpoint choice as getEqQuotes, but against NFO and using contract
     * identifiers. An empty feed response returns silently and leaves the items unchanged.
     */
    @Override
    public void getFutureQuotes(List<FoItem> foItemList, List<Integer> selectedItemIndex) {
        StringBuilder symbolStr = new StringBuilder();
        Map<String, List<Integer>> symbolIndexVal = new HashMap<>(foItemList.size());
        List<FoItem> items = new ArrayList<>(foItemList.size());
        boolean updatedToday = false;

        // A null selection means every position in foItemList.
        if (selectedItemIndex == null) {
            selectedItemIndex = new ArrayList<>(foItemList.size());
            for (int i = 0; i < foItemList.size(); i++) {
                selectedItemIndex.add(i);
            }
        }
        // Stops here because Collections.max below throws on an empty list.
        if (selectedItemIndex.isEmpty()) return;

        for (final Integer listIdx : selectedItemIndex) {
            items.add(foItemList.get(listIdx));
            // The lowercased identifier is the grouping key, so repeated contracts produce one
            // request token whose positions all receive the parsed quote.
            String identifier = getIdentifier(foItemList.get(listIdx)).toLowerCase();
            List<Integer> indexList = symbolIndexVal.get(identifier);
            if (indexList != null) {
                indexList.add(listIdx);
                continue;
            }

            try {
                symbolStr.append(URLEncoder.encode(identifier, "utf-8")).append("+");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }

            symbolIndexVal.put(identifier, new ArrayList<Integer>() {{add(listIdx);}});
        }

        symbolStr.deleteCharAt(symbolStr.length() - 1);

        FoItem lastUdatedItem = Collections.max(items, new Comparator<FoItem>() {
            @Override
            public int compare(FoItem item1, FoItem item2) {
                String lastupdateFrom1 = item1.quote.lastupdate;
                if (lastupdateFrom1 == null) return 1;
                String lastupdateFrom2 = item2.quote.lastupdate;
                if (lastupdateFrom2 == null) return -1;
                return lastupdateFrom1.compareTo(lastupdateFrom2);
            }
        });

        try {
            Long last_updated_time = Long.parseLong(lastUdatedItem.quote.lastupdate);
            if (globalClient.isLastUpdateToday(last_updated_time))
                updatedToday = true;
        } catch (NumberFormatException ignored){}

        if (!updatedToday) {
            String responseString = globalClient.getLastQuoteArray("NFO",symbolStr.toString());
            if (responseString.isEmpty()) return;

            globalDataFeedParser.parseGetLastQuoteArray(responseString, foItemList, symbolIndexVal);
        } else {
            String responseString = globalClient.getLastQuoteArrayShort("NFO",symbolStr.toString());
            if (responseString.isEmpty()) return;

            globalDataFeedParser.parseGetLastQuoteArrayShort(responseString, foItemList, symbolIndexVal);
        }
    }

    /**
     * Builds the feed's contract identifier as <mapped type>_<code>_<EXPIRY>_<CE|PE>_<strike> for
     * options, or <mapped type>_<code>_<EXPIRY>_XX_0 for any other derivative type. The expiry is
     * upper-cased.
     */
    protected String getIdentifier(FoItem item) {
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.GLOBAL_SF_FO_MAP.get(item.info.derivativeType));
        builder.append("_");
        builder.append(item.info.code);
        builder.append("_");
        builder.append(item.info.expiry.toUpperCase());
        builder.append("_");
        if (item.info.derivativeType.equals("STOCKOPTIONS") || item.info.derivativeType.equals("INDEXOPTIONS")) {
            FoInfo info = item.info;
            // An option without a strike yields only the prefix ending in '_', which the
            // instrument search can still match.
            if (info.strikePrice == null)
                return builder.toString();
            // Anything other than "CALL", including a null optionType, is treated as a put.
            if (info.optionType != null && info.optionType.equals("CALL")) {
                builder.append("CE");
                builder.append("_");
                // Only an all-zero fraction is removed: "1500.00" becomes "1500", while "1500.50"
                // stays unchanged.
                builder.append(item.info.strikePrice.replaceAll("\\.0+$", ""));
            } else {
                builder.append("PE");
                builder.append("_");
                builder.append(item.info.strikePrice.replaceAll("\\.0+$", ""));
            }
        } else {
            builder.append("XX");
            builder.append("_");
            builder.append("0");
        }
        return builder.toString();
    }

    @Override
    public ResultPair getIndexChart(Context context, String indexName, StockChart.DayType chartType, int dayDiff, String country) {
        return getIsc().getIndexChart(context, indexName, chartType, dayDiff, country);
    }

    @Override
    public List<StockName> getIndexDetails(String indexName, TreeSet categoryPos, String country) {
        return getIsc().getIndexDetails(indexName, categoryPos, country);
    }

    @Override
    public List<StockName> getIndexStocks(String index, String exchange) {
        return getIsc().getIndexStocks(index, exchange);
    }

    @Override
    public List<StockName> getMoverDetail(String index, MoverType moverType, String country) {
        return getIsc().getMoverDetail(index, moverType, country);
    }

    @Override
    public List<String> getOptionStrikePrice(PortfolioStock stock) {
        String responseString = globalClient.getInstrumentsOnSearch("NFO", stock.code, Constants.GLOBAL_SF_FO_MAP.get(stock.stock_type));
        if (responseString.isEmpty()) return null;

        return globalDataFeedParser.parseGetInstrumentsOnSearch(responseString, stock, GlobalDataFeedParser.FoDataType.STRIKE_PRICE);
    }

    @Override
    public List<RSSNewsData> getRss(String source, RSSType rssType) {
        return getIsc().getRss(source, rssType);
    }

    /**
     * Stock charts come from Yahoo, while futures charts come from the feed in getFutureChart.
     */
    @Override
    public List<ChartData> getStockChart(String code, String index, StockChart.DayType chartType, int dayDiff) {
        return getYsc().getStockChart(code, index, chartType, dayDiff);
    }

    /**
     * NSE stocks start from the IndianStockClient details and are overlaid with the feed's last
     * quote. An entry whose symbol equals its index goes to Yahoo, and everything else goes to
     * IndianStockClient.
     */
    @Override
    public StockName getStockDetails(String symbol, String index, String series) {
        if (index.equals("NSE")) {
            StockName stockName = getIsc().getStockDetails(symbol, index, series);
            // Series EQ, null or empty uses the bare symbol; any other series is appended, e.g.
            // symbol "ABC" with series "BE" becomes "ABC.BE".
            String identifier = series == null || series.isEmpty() || series.equals("EQ") ? symbol : symbol+"."+series;
            String responseString = globalClient.getLastQuote("NSE", identifier);
            // An empty feed response returns null even when IndianStockClient produced details.
            if (responseString.isEmpty()) return null;
            if (stockName == null) {
                stockName = new StockName();
            }
            globalDataFeedParser.parseGetLastQuote(responseString, stockName);
            return stockName;
        } else if (symbol.equals(index)) {
            return getYsc().getStockDetails(symbol, index, series);
        } else {
            return getIsc().getStockDetails(symbol, index, series);
        }
    }

    @Override
    public List<StockExDateInfo> getStockExDate() {
        return getIsc().getStockExDate();
    }

    @Override
    public List<StockNewsItem> getStockNews(String symbol, String exchange) {
        return mcClient.getStockNews(symbol, exchange);
    }

    @Override
    public boolean isSectorIndex(String indexName) {
        return getIsc().isSectorIndex(indexName);
    }

    @Override
    public List<HashMap<String, String>> searchFOStock(String symbol, Context context) {
        String responseString = globalClient.getInstrumentsOnSearch("NFO", symbol);
        if (responseString.isEmpty()) return null;

        return globalDataFeedParser.parseGetInstrumentsOnSearch(responseString);
    }

    @Override
    public ResultPair searchStock(String query, String country, Context context, SearchSymbolType ssType) {
        return getIsc().searchStock(query, country, context, ssType);
    }

    /**
     * Adapts a portfolio position to an FoItem so that getIdentifier can be reused. Only info is
     * filled, which is all getIdentifier reads.
     */
    private FoItem getFoItem(PortfolioStock stock) {
        FoItem item = new FoItem();
        FoInfo info = new FoInfo();
        item.info = info;
        info.code = stock.code;
        info.derivativeType = stock.stock_type;
        info.expiry = stock.expirydate;
        info.optionType = stock.optiontype;
        info.strikePrice = stock.strikeprice;
        return item;
    }

    /**
     * Lazy creation with no locking; see the note on the static fields about the shared country.
     */
    protected IndianStockClient getIsc() {
        if (isc == null) {
            isc = new IndianStockClient(country);
        }
        return isc;
    }

    private YahooStockClient getYsc() {
        if (ysc == null) {
            ysc = new YahooStockClient(country);
        }
        return ysc;
    }
}
