/*
 * Fetches quotes for indices, stocks, commodities and symbol searches from CNBC's JSONP quote and
 * lookup services, and hands other requests to the Google, Indian and Yahoo clients. Most CNBC
 * calls follow the same steps: join the symbols with '|', URL-encode them onto a base URL,
 * download, wrap the body in a StringBuilder and pass it to one shared CnbcParser. The delegate
 * clients are held in static fields and created lazily on first use, so every instance shares
 * them. The country field chooses a route: "-CA" sends index requests to Yahoo.
 */
package com.privenix.stockdata.cnbc;

import android.content.Context;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.google.GoogleStockClient;
import com.privenix.stockdata.india.IndianStockClient;
import com.privenix.stockdata.india.StockChart;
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
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.yahoo.YahooStockClient;
import com.privenix.utils.net.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.privenix.utils.net.ResultPair;

public class CnbcStockClient implements StockClient {
    /**
     * Quote service URL that ends with "symbols="; callers append one or more URL-encoded symbols
     * separated by '|', and the service answers in JSONP.
     */
    private static final String CNBC_BASE_URL = "https://quote.cnbc.com/quote-html-webservice/quote.htm?" +
            "partnerId=2&requestMethod=quick&exthrs=1&noform=1&fund=1&output=jsonp&symbols=";
    /**
     * Symbol lookup URL; the query prefix is appended URL-encoded, and the reply is JSONP wrapped
     * in a callback.
     */
    private static final String CNBC_SEARCH_URL = "https://symlookup.cnbc.com/symlookup.do?callback=symbobkUp2&output=jsonp&prefix=";
    /**
     * A single static parser used by every instance and method except getIndexDetails, which makes
     * its own.
     */
    private static final CnbcParser cnbcParser = new CnbcParser();
    /**
     * Static and created lazily by getGsc using the country of whichever instance calls it first;
     * later instances reuse it whatever their own country is.
     */
    private static GoogleStockClient gsc;
    private static IndianStockClient isc;
    private static YahooStockClient ysc;
    /**
     * Compared against "-CA" to send index and index-detail requests to Yahoo instead of CNBC.
     */
    private final String country;

    public CnbcStockClient(String country) {
        this.country = country;
    }

    // Appends a section header followed by the commodities whose code is already in the given set
    private void appendToList(List<Commodity> src, List<Commodity> dst, Set<String> set, TreeSet sectionIndex, int position, String listTitle) {
        // Matches are gathered first so that no header is added when nothing matches. set.add also
        // puts each code that was not yet present into the set, so the set is changed as a side
        // effect.
        List<Commodity> dstL = new ArrayList<>();
        for (Commodity commodity : src) {
            if (!set.add(commodity.code)) {
                dstL.add(commodity);
            }
        }
        if (dstL.size() == 0) return;

        // The header is a placeholder Commodity whose code holds the section title. Its index in
        // dst goes into sectionIndex so the list can tell headers from rows.
        Commodity commodity = new Commodity();
        commodity.code = listTitle;
        sectionIndex.add(position);
        dst.add(commodity);
        dst.addAll(dstL);
    }

    /**
     * Lazy getter for the shared static Google client. This getter and the two below have no
     * synchronization.
     */
    private GoogleStockClient getGsc() {
        if (gsc == null) gsc = new GoogleStockClient(country);
        return gsc;
    }

    private IndianStockClient getIsc() {
        if (isc == null) isc = new IndianStockClient(country);
        return isc;
    }

    private YahooStockClient getYsc() {
        if (ysc == null) ysc = new YahooStockClient(country);
        return ysc;
    }

    @Override
    public <T extends StockName> void getAllIndices(StringBuilder market, List<T> indices, Map<String, Integer> indexMap) {
        // For "-CA", Yahoo handles the whole request, including every entry in indexMap.
        if (country.equals("-CA")) {
            getYsc().getAllIndices(market, indices, indexMap);
            return;
        }
        // With "BSE" in the market string, each exchange is fetched on its own. Otherwise the
        // market string is treated as a ready-made symbol list and fetched in one request.
        if (market.toString().contains("BSE")) {
            String url;
            RestClient.Response response;
            int index;
            for (String exchange : indexMap.keySet()) {
                index = indexMap.get(exchange);
                // BSE goes to the Indian client with a one-entry map, so that client only updates
                // that one index.
                if (exchange.equals("BSE")) {
                    Map<String, Integer> exchangeMap = new HashMap<>(1);
                    exchangeMap.put(exchange, index);
                    getIsc().getAllIndices(market, indices, exchangeMap);
                    continue;
                }

                try {
                    // The exchange name is translated to its CNBC symbol through CNBC_MAP before
                    // encoding. An encoding failure skips only this exchange.
                    url = CNBC_BASE_URL + URLEncoder.encode(Constants.CNBC_MAP.get(exchange), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    continue;
                }
                response = RestClient.downloadUrl(url);
                // An empty reply leaves this entry in indices unchanged and moves on to the next
                // exchange.
                if (response.data.isEmpty()) continue;

                StringBuilder builder = new StringBuilder(response.data);
                StockName result = cnbcParser.parse(builder, CnbcParser.DataFormat.SHORT, country);
                // indexMap gives the position of this exchange in indices. Only the price, change
                // and percent change are copied from the SHORT parse, and the rest of the existing
                // entry is kept.
                StockName stockName = indices.get(index);
                stockName.lastprice = result.lastprice;
                stockName.change = result.change;
                stockName.pchange = result.pchange;
            }
        } else {
            getAllStocks(market, indices, indexMap);
        }
    }

    /**
     * Sends the whole market string as one symbol query. parsev3 writes the results into indices
     * at the positions given by indexMap, and an empty reply leaves indices untouched.
     */
    public <T extends StockName> void getAllStocks(StringBuilder market, List<T> indices, Map<String, Integer> indexMap) {
        String url;
        try {
            url = CNBC_BASE_URL + URLEncoder.encode(market.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        RestClient.Response response = RestClient.downloadUrl(url);
        StringBuilder builder = new StringBuilder(response.data);
        if (builder.length() == 0) {
            return;
        }

        cnbcParser.parsev3(builder, indices, indexMap, country);
    }

    @Override
    public List<Commodity> getCommDetails(TreeSet sectionIndex, String country) {
        // Fixed watch list of futures symbols joined by '|'. The order here has no effect on the
        // result, because appendToList regroups the parsed items by section.
        String comWatchList = "@CL.1|@LCO.1|@NG.1|@RB.1|@GC.1|@SI.1|@HG.1|@PL.1|@W.1|@S.1|@C.1|@SB.1|" +
                "@KC.1|@CT.1|@RR.1|@CC.1|@LC.1|@LH.1|@FC.1|@US.1|@TY.1|@TU.1";
        String uriString;
        try {
            uriString = CNBC_BASE_URL + URLEncoder.encode(comWatchList, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // Uses a timeout argument of 5000 instead of the default downloadUrl; an empty body makes
        // the method return null instead of an empty list.
        RestClient.Response response = RestClient.downloadUrl3(uriString, null, 5000, false);
        if (response.data.isEmpty()) return null;

        StringBuilder builder = new StringBuilder(response.data);
        List<Commodity> respComdList = cnbcParser.parsev4(builder);
        // The extra capacity of five covers the five section headers.
        List<Commodity> commodities = new ArrayList<>(respComdList.size() + 5);

        // These sets hold the codes the parser is expected to return, not the request symbols.
        // appendToList adds to each set as it runs, so each set is used only once.
        Set<String> metalSet = new HashSet<String>() {
            {
                add("GOLD");
                add("SILVER");
                add("COPPER");
                add("PLATINUM");
            }
        };
        Set<String> enegrySet = new HashSet<String>() {
            {
                add("OIL");
                add("BRENT");
                add("NAT GAS");
                add("RBOB GAS");
            }
        };
        Set<String> agricultureSet = new HashSet<String>() {
            {
                add("WHEAT");
                add("SOYBEAN");
                add("CORN");
                add("SUGAR");
                add("COFFEE");
                add("COTTON");
                add("ROUGH RICE");
                add("COCOA");
            }
        };
        Set<String> liveStockSet = new HashSet<String>() {
            {
                add("LV CATTLE");
                add("LEAN HOGS");
                add("FD CATTLE");
            }
        };
        Set<String> interestRateSet = new HashSet<String>() {
            {
                add("US 30YR FUT");
                add("US 10YR FUT");
                add("US 2Y FUT");
                add("EURO$ 3M");
            }
        };
        // The call order fixes the section order. Each position is the list size just before its
        // header, which is the header's own index. Example: with 4 energy and 4 metal matches, the
        // Energy header is at 0 with rows 1 to 4, and the Metal header is at 5. Parsed commodities
        // that match no set are left out.
        appendToList(respComdList, commodities, enegrySet, sectionIndex, commodities.size(), "Energy Futures");
        appendToList(respComdList, commodities, metalSet, sectionIndex, commodities.size(), "Metal Futures");
        appendToList(respComdList, commodities, agricultureSet, sectionIndex, commodities.size(), "Agriculture Futures");
        appendToList(respComdList, commodities, liveStockSet, sectionIndex, commodities.size(), "Live Stock Futures");
        appendToList(respComdList, commodities, interestRateSet, sectionIndex, commodities.size(), "Interest Rate Futures");

        return commodities;
    }

    @Override
    public void getCurrencies(String baseCurrency, List<EqItem> eqItems) {
        getYsc().getCurrencies(baseCurrency, eqItems);
    }

    @Override
    public int getEqQuotes(List<EqItem> eqItems, List<Integer> positions) {
        // A null positions list means every item is refreshed in list order. Otherwise only the
        // listed indices are requested.
        StringBuilder cSym = new StringBuilder();
        Map<String, Integer> positionMap = new HashMap<>(eqItems.size());
        if (positions == null) {
            positions = new ArrayList<>(eqItems.size());
            for (int i = 0; i < eqItems.size(); i++) {
                positions.add(i);
            }
        }
        for (Integer p : positions) {
            cSym.append(eqItems.get(p).info.code).append("|");
            // The map lets the parser find each reply's item by code. If two items share a code,
            // the later position replaces the earlier one. Example: codes A at 0 and B at 2 give
            // "A|B" once the trailing '|' is removed, and the map {A=0, B=2}.
            positionMap.put(eqItems.get(p).info.code, p);
        }
        cSym.deleteCharAt(cSym.length() - 1);

        String uriString;
        try {
            uriString = CNBC_BASE_URL + URLEncoder.encode(cSym.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is reported as HTTP 404, since no request was made.
            return HttpURLConnection.HTTP_NOT_FOUND;
        }
        RestClient.Response response = RestClient.downloadUrl(uriString);
        StringBuilder builder = new StringBuilder(response.data);
        if (builder.length() == 0) {
            // An empty body returns the HTTP status without parsing, so eqItems keep their earlier
            // values.
            return response.status;
        }

        cnbcParser.parseEqItem(builder, eqItems, positionMap);
        return response.status;
    }

    @Override
    public void getFinancialResults(String code, String index, StockName stockName) {
        getGsc().getFinancialResults(code, index, stockName);
    }

    @Override
    public List<ChartData> getFutureChart(PortfolioStock stock, StockChart.DayType dayType, int days) {
        return getGsc().getFutureChart(stock, dayType, days);
    }

    @Override
    public StockFutureDetail getFutureDetails(PortfolioStock stock) {
        return getGsc().getFutureDetails(stock);
    }

    @Override
    public List<String> getFutureExpiry(PortfolioStock stock) {
        return getGsc().getFutureExpiry(stock);
    }

    @Override
    public void getFutureDetail(FoDetailItem detailItem) {

    }

    @Override
    public void getFutureQuotes(List<FoItem> fItems, List<Integer> positions) {

    }

    /**
     * Requests a fixed mix of index and commodity futures symbols in one call. parsev2 receives
     * parentPos and changeIndices along with the reply and produces the returned list; the method
     * returns null if encoding fails or the reply is empty.
     */
    public List<StockName> getGlobalCommodities(TreeSet parentPos,
                                                List<StockName> changeIndices) {
        String globalCommod;
        try {
            globalCommod = CNBC_BASE_URL + URLEncoder.encode("@DJ.1|@SP.1|@ND.1|@MD.1|@CL.1|@LCO.1|@GC.1|@SI.1|@HG.1", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        RestClient.Response response = RestClient.downloadUrl(globalCommod);
        if (response.data.isEmpty()) return null;

        StringBuilder builder = new StringBuilder(response.data);
        return cnbcParser.parsev2(builder, parentPos, changeIndices);
    }

    @Override
    public ResultPair getIndexChart(Context context, String index, StockChart.DayType type, int days, String country) {
        return getYsc().getIndexChart(context, index, type, days, country);
    }

    @Override
    public List<StockName> getIndexDetails(String indexName, TreeSet parentPos, String country) {
        String uriString;
        try {
            // The same four index symbols are requested for any indexName. The country argument is
            // not read here; this method does not check the country field either.
            uriString = CNBC_BASE_URL + URLEncoder.encode("@DJ.1|@SP.1|@ND.1|@MD.1", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        RestClient.Response response = RestClient.downloadUrl(uriString);
        if (response.data.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder(response.data);
        CnbcParser parser = new CnbcParser();
        // Passing null for changeIndices here differs from getGlobalCommodities, which passes the
        // caller's list.
        return parser.parsev2(builder, parentPos, null);
    }

    @Override
    public List<StockName> getIndexStocks(String index, String exchange) {
        return getGsc().getIndexStocks(index, exchange);
    }

    @Override
    public List<String> getOptionStrikePrice(PortfolioStock stock) {
        return getGsc().getOptionStrikePrice(stock);
    }

    @Override
    public List<RSSNewsData> getRss(String source, RSSType rssType) {
        return null;
    }

    @Override
    public List<StockFutureDetail> getFOInfo(String symbolCode) {
        return null;
    }

    @Override
    public List<StockName> getMoverDetail(String index, MoverType moverType, String country) {
        return null;
    }

    @Override
    public boolean isSectorIndex(String name) {
        return false;
    }

    @Override
    public List<ChartData> getStockChart(String ticker, String index, StockChart.DayType dayType, int dayDiff) {
        return getYsc().getStockChart(ticker, index, dayType, dayDiff);
    }

    @Override
    public StockName getStockDetails(String stockName, String index, String series) {
        // For "-CA", an index (name equals index) is looked up on Yahoo. Otherwise an index
        // with a CNBC_MAP entry is replaced by the mapped CNBC symbol.
        if (country.equals("-CA") && stockName.equals(index)) {
            return getYsc().getStockDetails(stockName, index, series);
        }

        // Only an index lookup, where stockName equals index, is translated through CNBC_MAP. A
        // plain stock symbol, or an index missing from the map, is sent as it is.
        if (stockName.equals(index)) {
            String s;
            if ((s = Constants.CNBC_MAP.get(stockName)) != null) {
                stockName = s;
            }
        }

        String uriString;
        try {
            uriString = CNBC_BASE_URL + URLEncoder.encode(stockName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        RestClient.Response response = RestClient.downloadUrl(uriString);
        StringBuilder builder = new StringBuilder(response.data);
        if (builder.length() == 0) return null;

        // COMPLETE asks the parser for the full detail record, while getAllIndices asks for SHORT
        // when it only needs price fields. The method returns null when encoding fails or the body
        // is empty.
        return cnbcParser.parse(builder, CnbcParser.DataFormat.COMPLETE, country);
    }

    @Override
    public List<StockExDateInfo> getStockExDate() {
        return getGsc().getStockExDate();
    }

    @Override
    public List<StockNewsItem> getStockNews(String symbol, String index) {
        return getYsc().getStockNews(symbol, index);
    }

    @Override
    public List<HashMap<String, String>> searchFOStock(String fo, Context context) {
        return getGsc().searchFOStock(fo, context);
    }

    @Override
    public ResultPair searchStock(String query, String country, Context context, SearchSymbolType type) {
        String uriString;
        try {
            uriString = CNBC_SEARCH_URL + URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // Uses a timeout argument of 40000 for the lookup service.
        RestClient.Response response = RestClient.downloadUrl3(uriString, null, 40000, false);
        StringBuilder builder = new StringBuilder(response.data);
        // The result is always tagged HTTP_OK whatever status the download reported, so the
        // parser's output, including from an empty body, is all the caller gets. The country
        // parameter, not the field, is passed to the parser.
        return new ResultPair(HttpURLConnection.HTTP_OK, cnbcParser.parseSymbolSearch(builder, country));
    }
}
