/*
 * Fetches quotes, charts, news, symbol search and mover lists from Yahoo Finance for one market,
 * chosen by a country suffix given at construction, and implements the StockClient interface.
 * India-specific work such as futures and options, ex-dates, RSS, sector checks and index members
 * goes to a lazily built IndianStockClient, and "WORLD" index details go to a GoogleStockClient.
 * Each quote method first calls getBreadCrumb, because the fetched crumb is part of the query. It
 * then formats a URL template with region, language and domain picked from the country, downloads
 * it, and hands the body to YahooJsonParser, while HTML and RSS bodies go to StockListXmlParser.
 * Batch quote methods request each distinct symbol once and keep a map from symbol to list
 * positions, so the parser can write one quote into every item that shares it.
 */
package com.privenix.stockdata.yahoo;

import android.content.ContentValues;
import android.content.Context;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.cnbc.CnbcStockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.google.GoogleStockClient;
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
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.yahoo.parser.StockListXmlParser;
import com.privenix.stockdata.yahoo.parser.YahooJsonParser;
import com.privenix.utils.net.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import com.privenix.utils.net.ResultPair;

/**
 * An instance serves one market for its whole life, since the country is final and every Yahoo
 * request branches on it.
 */
public class YahooStockClient implements StockClient {

    /**
     * Holds a market suffix: "-AU", "-SG", "-US", "-CA", "-IN" or "-GB". Request methods compare
     * it against these literals to pick region, language and domain, and give up on any other
     * value.
     */
    private final String country;
    /**
     * These delegates are static, so all instances share them; whichever instance calls a getter
     * first decides the country they are built with.
     */
    private static IndianStockClient isc;
    private static CnbcStockClient cnbc;
    private static GoogleStockClient gsc;

    private final StockListXmlParser stockListXmlParser = new StockListXmlParser();
    private final YahooJsonParser yahooJsonParser = new YahooJsonParser();
    private static final MoneyControlClient mcClient = new MoneyControlClient();

    /**
     * Format arguments in order are symbol, region, language, range, interval and cross-origin
     * domain. The chart calls pass region before language, the reverse of the quote templates.
     */
    private static final String YAHOO_CHART_API = "https://query1.finance.yahoo.com/v8/finance/chart/%s?region=%s&lang=%s&range=%s&includePrePost=false&interval=%s&corsDomain=%s&.tsrc=finance";
    /**
     * Format arguments are crumb, language, region, comma-separated symbols and domain. This is
     * the wide field set read by getStockDetails, while the short template below asks only for
     * name, price and change.
     */
    private static final String YAHOO_DETAIL_QUOTE_API = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&crumb=%s&lang=%s&region=%s&symbols=%s&fields=messageBoardId,longName,shortName,marketCap,underlyingSymbol,underlyingExchangeSymbol,headSymbolAsString,regularMarketPrice,regularMarketChange,regularMarketChangePercent,regularMarketVolume,uuid,regularMarketOpen,fiftyTwoWeekLow,fiftyTwoWeekHigh,epsTrailingTwelveMonths,priceToBook,trailingPE,trailingAnnualDividendYield&corsDomain=%s";
    private static final String YAHOO_SHORT_QUOTE_API = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&crumb=%s&lang=%s&region=%s&symbols=%s&fields=longName,regularMarketPrice,regularMarketChange,regularMarketChangePercent&corsDomain=%s";
    /**
     * Takes only the encoded search text and asks for up to ten quote matches and no news.
     */
    private static final String YAHOO_SEARCH_API = "https://query2.finance.yahoo.com/v1/finance/search?q=%s&quotesCount=10&newsCount=0&enableFuzzyQuery=false&quotesQueryId=tss_match_phrase_query&multiQuoteQueryId=multi_quote_single_token_query&newsQueryId=news_ss_symbols&enableCb=false&enableNavLinks=false&vespaNewsTimeoutMs=600";
    /**
     * Format arguments are encoded symbol, region and language.
     */
    private static final String NEWS_URL = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=%s&region=%s&lang=%s";
    private static final String BREAD_CRUMB_API = "https://query2.finance.yahoo.com/v1/test/getcrumb";

    private static final String YAHOO_V1_COOKIE = "YAHOO_V1_COOKIE_PLACEHOLDER";
    private static final String YAHOO_V7_COOKIE = "YAHOO_V7_COOKIE_PLACEHOLDER";

    /**
     * Every getBreadCrumb call overwrites both fields, so each quote request uses the crumb
     * fetched just before it; until the first fetch they are empty.
     */
    private String breadCrumb = "", breadCrumbCookies = "";
    // fallback crumb and cookies used when the crumb request returns nothing
    private static final ResultPair BREAD_CRUMB = new ResultPair("YAHOO_CRUMB_PLACEHOLDER", "YAHOO_CRUMB_COOKIE_PLACEHOLDER");

    public YahooStockClient(final String country) {
        this.country = country;
    }

    /**
     * Requests a crumb with a desktop browser user-agent. A null or empty body falls back to the
     * first element of BREAD_CRUMB, and the cookie is taken from the response in both cases.
     */
    private void getBreadCrumb() {
        ContentValues headers = new ContentValues();
        headers.put("user-agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/129.0.0.0 Safari/537.36");
        RestClient client = new RestClient();
        RestClient.Response response = client.downloadUrl2(BREAD_CRUMB_API, headers, true);
        if (response.data == null || response.data.isEmpty()) {
            breadCrumb = (String) BREAD_CRUMB.first;
        }else{
            breadCrumb = response.data;
        }
        breadCrumbCookies = response.cookie;
    }

    /**
     * Each of these three getters builds its client on first use and returns the same static
     * object afterwards.
     */
    private IndianStockClient getIsc(){
        if(isc == null){
            isc = new IndianStockClient(country);
        }

        return isc;
    }

    private CnbcStockClient getCnbc() {
        if(cnbc == null){
            cnbc = new CnbcStockClient(country);
        }

        return cnbc;
    }

    private GoogleStockClient getGsc() {
        if(gsc == null){
            gsc = new GoogleStockClient(country);
        }

        return gsc;
    }

    /**
     * Returns the pair (interval, range) used by the chart templates. For example, DAY with par 5
     * gives hourly bars over five days, and MONTH with par 60 gives monthly bars over five years.
     * Any other pair, such as DAY with 3, gives null, and both chart methods then return null.
     */
    private ResultPair getRangeInterval(final StockChart.DayType type,
                                        final int par){
        ResultPair rangeInterval = null;
        if (type == StockChart.DayType.DAY) {
            if (par == 1) {
                rangeInterval = new ResultPair("2m", "1d");
            } else if (par == 5) {
                rangeInterval = new ResultPair("1h", "5d");
            }
        } else if (type == StockChart.DayType.MONTH) {
            if (par == 1) {
                rangeInterval = new ResultPair("1d", "1mo");
            } else if (par == 3) {
                rangeInterval = new ResultPair("1d", "3mo");
            } else if (par == 6) {
                rangeInterval = new ResultPair("1d", "6mo");
            } else if (par == 12) {
                rangeInterval = new ResultPair("1d", "1y");
            } else if (par == 60) {
                rangeInterval = new ResultPair("1mo", "5y");
            }
        }
        return rangeInterval;
    }
    /**
     * Appends the exchange extension when the index has one. Otherwise, and only when the code
     * equals the index itself, the code is replaced by its entry in YAHOO_SYMBOL_MAP, so an index
     * charted under its own name is sent as its mapped symbol.
     */
    private String getSymbol(String code, final String index) {
        if (index != null && Constants.YAHOO_INDEX_EXTENSION.containsKey(index)) {
            code += Constants.YAHOO_INDEX_EXTENSION.get(index);
        }else{
            if(code.equals(index)){
                code = Constants.YAHOO_SYMBOL_MAP.get(code);
            }
        }
        return code;
    }

    @Override
    public <T extends StockName> void getAllIndices(StringBuilder codes, List<T> allIndices, Map<String, Integer> indexPosMap) {
        // Returning on empty input skips the crumb fetch, so no network call is made.
        if (allIndices.size() == 0) {
            return;
        }

        getBreadCrumb();

        String query = "";
        try {

            // The "|" separators in codes become commas, which URL encoding turns into "%2C"
            // inside the symbols parameter. India uses the Singapore domain, and a country outside
            // the six returns without touching allIndices.
            if (this.country.equals("-AU")) {
                query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-AU", "AU", URLEncoder.encode(codes.toString().replace("|", ","),"utf-8"), "au.finance.yahoo.com");
            } else if (this.country.equals("-SG")) {
                query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-SG", "SG", URLEncoder.encode(codes.toString().replace("|", ","),"utf-8"), "sg.finance.yahoo.com");
            } else if (this.country.equals("-US")) {
                query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-US", "US", URLEncoder.encode(codes.toString().replace("|", ","),"utf-8"), "finance.yahoo.com");
            } else if (this.country.equals("-CA")) {
                query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-CA", "CA", URLEncoder.encode(codes.toString().replace("|", ","),"utf-8"), "ca.finance.yahoo.com");
            } else if (this.country.equals("-IN")) {
                query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-IN", "IN", URLEncoder.encode(codes.toString().replace("|", ","),"utf-8"), "sg.finance.yahoo.com");
            }else if (this.country.equals("-GB")) {
                query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-GB", "GB", URLEncoder.encode(codes.toString().replace("|", ","),"utf-8"), "uk.finance.yahoo.com");
            }else{
                return;
            }

        }catch (UnsupportedEncodingException e){
            return;
        }

        ContentValues header = new ContentValues();
        RestClient.Response response = RestClient.downloadUrl2(query, header);
        // Parsed quotes are written into allIndices at the positions that indexPosMap gives.
        if (!response.data.isEmpty()) {
            yahooJsonParser.parseIndexQuoteArray(response.data, allIndices, indexPosMap);
        }
    }


    @Override
    public void getCurrencies(String baseCurrency, List<EqItem> currencyItems) {
        // Holds every position from 0 to n-1, so every currency item is requested.
        List<Integer> curTwoUsdIndexes = new ArrayList<Integer>(20);
        for (int i = 0; i < currencyItems.size(); i++) {
            curTwoUsdIndexes.add(i);
        }

        StringBuilder items = new StringBuilder();

        // Keys are unencoded pair symbols and values are the positions that share each one, which
        // lets the parser copy one quote into every duplicate item.
        Map<String, List<Integer>> nameMapping = new HashMap<>(currencyItems.size());

        for (final Integer idx : curTwoUsdIndexes) {
            // Builds the pair symbol, e.g. code "EUR" with baseCurrency "USD" gives "EURUSD=X".
            String curName = currencyItems.get(idx).info.code + baseCurrency + "=X";
            if (nameMapping.containsKey(curName)) {
                nameMapping.get(curName).add(idx);
            } else {
                // Only the first occurrence of a symbol is appended to the request. For example,
                // two items coded EUR with base USD add a single "EURUSD%3DX", since "=" is
                // encoded, and both positions land in that symbol's list.
                nameMapping.put(curName, new ArrayList<Integer>() {{
                    add(idx);
                }});

                try {
                    curName = URLEncoder.encode(curName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                items.append(curName).append(",");
            }
        }
        // Drops the comma after the last symbol.
        items.deleteCharAt(items.length() - 1);

        String query = "";

        // The crumb has to be fetched before the template is formatted, because its value goes
        // into the query.
        getBreadCrumb();

        if (this.country.equals("-AU")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-AU", "AU", items.toString(), "au.finance.yahoo.com");
        } else if (this.country.equals("-SG")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-SG", "SG", items.toString(), "sg.finance.yahoo.com");
        } else if (this.country.equals("-CA")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-CA", "CA", items.toString(), "ca.finance.yahoo.com");
        } else if (this.country.equals("-IN")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-IN", "IN", items.toString(), "sg.finance.yahoo.com");
        } else if (this.country.equals("-GB")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-GB", "GB", items.toString(), "uk.finance.yahoo.com");
        } else if (this.country.equals("-US")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-US", "US", items.toString(), "finance.yahoo.com");
        } else {
            return;
        }

        ContentValues headers = new ContentValues();
        RestClient.Response response = RestClient.downloadUrl2(query, headers);
        if (response.data.isEmpty())
            return;
        // The first item's index is passed for the whole batch, so all items are treated as one
        // exchange.
        yahooJsonParser.parseGetLastQuoteArray(response.data, currencyItems, nameMapping, currencyItems.get(0).info.index);

    }

    @Override
    public int getEqQuotes(List<EqItem> eqItems, List<Integer> indices) {
        if (eqItems.size() == 0)
            return HttpURLConnection.HTTP_OK;

        List<Integer> indexes;
        List<EqItem> equityStocks = new ArrayList<>(10);

        // With null indices every item is quoted; otherwise only the listed positions are, and the
        // rest of eqItems is left alone.
        if (indices == null) {
            indexes = new ArrayList<>(10);
            for (int i = 0; i < eqItems.size(); i++) {
                indexes.add(i);
                equityStocks.add(eqItems.get(i));
            }
        } else {
            indexes = indices;
        }

        StringBuilder codes = new StringBuilder();
        Map<String, List<Integer>> nameMapping = new HashMap<>(eqItems.size());

        for (final Integer idx : indexes) {
            final String code_ = eqItems.get(idx).info.code;

            // A code like "ABC:XYZ" is cut to "ABC" before the item's exchange extension is
            // appended. The result is the key that ties the returned quote back to its items.
            String[] codeAr = eqItems.get(idx).info.code.split(":");
            String code = codeAr.length > 1 ? codeAr[0] : code_;
            code += Constants.YAHOO_INDEX_EXTENSION.get(eqItems.get(idx).info.index);
            if (nameMapping.containsKey(code)) {
                nameMapping.get(code).add(idx);
            } else {
                nameMapping.put(code, new ArrayList<Integer>() {{
                    add(idx);
                }});

                try {
                    code = URLEncoder.encode(code, "utf-8");
                } catch (UnsupportedEncodingException e) {

                }
                codes.append(code).append(",");
            }
        }
        codes.deleteCharAt(codes.length() - 1);

        String query;
        getBreadCrumb();

        if (this.country.equals("-SG")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-SG", "SG", codes, "sg.finance.yahoo.com");
        } else if (this.country.equals("-AU")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-AU", "AU", codes, "au.finance.yahoo.com");
        } else if (this.country.equals("-CA")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-CA", "CA", codes, "ca.finance.yahoo.com");
        } else if (this.country.equals("-IN")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-IN", "IN", codes, "sg.finance.yahoo.com");
        } else if (this.country.equals("-US")) {
            query = String.format(YAHOO_SHORT_QUOTE_API, breadCrumb, "en-US", "US", codes, "finance.yahoo.com");
        } else {
            return HttpURLConnection.HTTP_NOT_FOUND;
        }

        ContentValues headers = new ContentValues();
        RestClient.Response response = RestClient.downloadUrl2(query, headers);
        if (response.data.isEmpty())
            return HttpURLConnection.HTTP_BAD_REQUEST;

        // Uses the same fan-out as getCurrencies: each parsed quote updates every position listed
        // under its symbol.
        yahooJsonParser.parseGetLastQuoteArray(response.data, eqItems, nameMapping, eqItems.get(0).info.index);

        return HttpURLConnection.HTTP_OK;
    }

    /**
     * This call and the futures, financial-result and expiry calls after it are passed unchanged
     * to the shared Indian client.
     */
    @Override
    public List<StockFutureDetail> getFOInfo(String exchange) {
        return getIsc().getFOInfo(exchange);
    }

    @Override
    public void getFinancialResults(String code, String indcode, StockName details) {
        getIsc().getFinancialResults(code, indcode, details);
    }

    @Override
    public List<ChartData> getFutureChart(PortfolioStock fStock, StockChart.DayType type, int par) {
        return getIsc().getFutureChart(fStock, type, par);
    }

    @Override
    public void getFutureDetail(FoDetailItem fo) {
        getIsc().getFutureDetail(fo);
    }

    @Override
    public StockFutureDetail getFutureDetails(PortfolioStock fStock) {
        return getIsc().getFutureDetails(fStock);
    }

    @Override
    public List<String> getFutureExpiry(PortfolioStock fStock) {
        return getIsc().getFutureExpiry(fStock);
    }

    @Override
    public void getFutureQuotes(List<FoItem> foItems, List<Integer> indices) {
        getIsc().getFutureQuotes(foItems, indices);
    }

    @Override
    public ResultPair getIndexChart(final Context ctx, final String code, final StockChart.DayType type, final int par, final String index) {
        // Only YAHOO_SYMBOL_MAP translates the code here, with no exchange extension, unlike
        // getStockChart.
        String codeA = Constants.YAHOO_SYMBOL_MAP.get(code);

        ResultPair rangeInterval = getRangeInterval(type, par);
        if(rangeInterval == null)
            return null;

        String interval = (String)rangeInterval.first;
        String range = (String)rangeInterval.second;

        String url;

        if (this.country.equals("-SG")) {
            url = String.format(YAHOO_CHART_API, codeA, "SG", "en-SG", range, interval, "sg.finance.yahoo.com");
        } else if (this.country.equals("-AU")) {
            url = String.format(YAHOO_CHART_API, codeA, "AU", "en-AU", range, interval, "au.finance.yahoo.com");
        } else if (this.country.equals("-IN")) {
            url = String.format(YAHOO_CHART_API, codeA, "IN", "en-IN", range, interval, "sg.finance.yahoo.com");
        } else if (this.country.equals("-CA")) {
            url = String.format(YAHOO_CHART_API, codeA, "CA", "en-CA", range, interval, "ca.finance.yahoo.com");
        }else if (this.country.equals("-US")) {
            url = String.format(YAHOO_CHART_API, codeA, "US", "en-US", range, interval, "finance.yahoo.com");
        }else if (this.country.equals("-GB")) {
            url = String.format(YAHOO_CHART_API, codeA, "GB", "en-GB", range, interval, "uk.finance.yahoo.com");
        }
        else{
            return null;
        }

        RestClient.Response response = RestClient.downloadUrl(url);
        // Returns status 200 paired with the raw chart body as bytes in the platform default
        // charset, and leaves parsing to the caller. A null body, an unsupported range or an
        // unknown country gives null.
        if (response.data != null) {
            return new ResultPair(HttpURLConnection.HTTP_OK, response.data.getBytes());
        }
        return null;
    }

    @Override
    public List<StockName> getIndexDetails(final String symbol, final TreeSet categoryPos, final String exchange) {
        // "WORLD" goes to the Google client and "BSE" to the Indian one. Other symbols are looked
        // up in YAHOO_URL_MAP, whose list holds the index name at 0, the base page at 1 and the
        // exchange code at 2.
        if (symbol.equals("WORLD")) {
            return getGsc().getIndexDetails(symbol,categoryPos, exchange);
        } else if (symbol.equals("BSE")) {
            return getIsc().getIndexDetails(symbol, categoryPos, exchange);
        } else {
            final List config = Constants.YAHOO_URL_MAP.get(symbol);

            final String yahoo_index_name = config.get(0).toString();
            // This local country is the exchange code from the config, and it shadows the field
            // for the rest of this branch.
            final String country = config.get(2).toString();

            StringBuilder query = new StringBuilder("http://query.yahooapis.com/v1/public/yql?q=");

            // Builds a YQL statement that scrapes the table inside the div whose id contains
            // "yfitp". The page is the base plus "usindices" or "indices", with the exchange code
            // as e; the whole statement is URL-encoded as the q parameter.
            StringBuilder sb = new StringBuilder("select * from html where url='");
            sb.append(config.get(1));
            // The page suffix follows the exchange argument, not this client's country.
            if (exchange.equals("-US")) {
                sb.append("usindices");
            } else {
                sb.append("indices");
            }
            sb.append("?e=").append(country);
            sb.append("' and xpath='//div[contains(@id,\"yfitp\")]/table'");
            try {
                query.append(URLEncoder.encode(sb.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            RestClient.Response response = RestClient.downloadUrl3(query.toString(), null,5000,false);
            // An empty body gives null; otherwise the parser builds the stock list tagged with the
            // symbol and the configured index name.
            if (response.data.isEmpty())
                return null;

            
            return stockListXmlParser.parse(response.data, symbol, yahoo_index_name);
        }
    }

    @Override
    public List<StockName> getIndexStocks(final String index, final String exchange) {
        return getIsc().getIndexStocks(index, exchange);
    }

    @Override
    public List<StockName> getMoverDetail(String index,  final StockClient.MoverType mt, final String country) {
        // NSE and BSE movers come from the Indian client. Other index names are first translated
        // through CNBC_REVERSE_MAP, keeping a name that has no entry, and a name missing from
        // YAHOO_URL_MAP gives null.
        if (index.equals("NSE") || index.equals("BSE")) {
            return getIsc().getMoverDetail(index, mt, country);
        }
        index = Constants.CNBC_REVERSE_MAP.getOrDefault(index, index);

        final List config = Constants.YAHOO_URL_MAP.get(index);

        if (config == null) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        final String yahoo_index_name = config.get(0).toString();
        query.append(config.get(1));
        // Gainers and losers each have their own path; any other mover type requests the
        // most-active page.
        if (mt == StockClient.MoverType.GAINER) {
            query.append("markets/stocks/gainers/");
        } else if (mt == StockClient.MoverType.LOSER) {
            query.append("markets/stocks/losers/");
        } else {
            query.append("markets/stocks/most-active/");
        }

        RestClient.Response response = RestClient.downloadUrl3(query.toString(), null,10000,false);
        if (response.data.isEmpty())
            return null;
        else if(country.equals("-US")) {
            return stockListXmlParser.parsev3(response.data, index, yahoo_index_name,"header-quote-lookup");
        }else{
            return stockListXmlParser.parsev3(response.data, index, yahoo_index_name,"fin-scr-res-table");
        }
    }

    @Override
    public List<String> getOptionStrikePrice(PortfolioStock fStock) {
        return getIsc().getOptionStrikePrice(fStock);
    }

    @Override
    public List<RSSNewsData> getRss(String source, StockClient.RSSType type) {
        return getIsc().getRss(source, type);
    }

    @Override
    public List<ChartData> getStockChart(String code, String exchange, StockChart.DayType type, int par) {
        ResultPair rangeInterval = getRangeInterval(type, par);
        if(rangeInterval == null)
            return null;

        String interval = (String)rangeInterval.first;
        String range = (String)rangeInterval.second;

        String url;

        if (this.country.equals("-SG")) {
            url = String.format(YAHOO_CHART_API, getSymbol(code, exchange), "SG", "en-SG", range, interval, "sg.finance.yahoo.com");
        } else if (this.country.equals("-AU")) {
            url = String.format(YAHOO_CHART_API, getSymbol(code, exchange), "AU", "en-AU", range, interval, "au.finance.yahoo.com");
        } else if (this.country.equals("-CA")) {
            url = String.format(YAHOO_CHART_API, getSymbol(code, exchange), "CA", "en-CA", range, interval, "ca.finance.yahoo.com");
        } else if (this.country.equals("-IN")) {
            url = String.format(YAHOO_CHART_API, getSymbol(code, exchange), "IN", "en-IN", range, interval, "sg.finance.yahoo.com");
        } else if (this.country.equals("-US")) {
            url = String.format(YAHOO_CHART_API, getSymbol(code, exchange), "US", "en-US", range, interval, "finance.yahoo.com");
        } else if (this.country.equals("-GB")) {
            url = String.format(YAHOO_CHART_API, getSymbol(code, exchange), "GB", "en-GB", range, interval, "uk.finance.yahoo.com");
        } else {
            return null;
        }
        RestClient.Response response = RestClient.downloadUrl(url);

        return yahooJsonParser.parseChartData(response.data);
    }

    @Override
    public StockName getStockDetails(String code, String exIndex, String series) {
        // Anything after a colon is dropped, so "ABC:XYZ" becomes "ABC".
        String[] codeAr = code.split(":");
        if (codeAr.length > 1) {
            code = codeAr[0];
        }
        String codeA = code;

        // With an exchange, its extension is appended. When the code names the exchange itself,
        // the mapped symbol replaces the result if one exists; otherwise the suffixed code stays.
        // Without an exchange, the bare code goes into the URL unencoded.
        if (exIndex != null) {
            codeA += Constants.YAHOO_INDEX_EXTENSION.get(exIndex);
            if(code.equals(exIndex)){
                String newcode = Constants.YAHOO_SYMBOL_MAP.get(code);
                if (newcode != null) {
                    codeA = newcode;
                }
            }
            try {
                codeA = URLEncoder.encode(codeA, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        String query = "";
        // The crumb is refreshed first because it goes into the detailed quote URL, and "-IN" uses
        // the Singapore domain.
        getBreadCrumb();
        if (country.equals("-SG")) {
            query = String.format(YAHOO_DETAIL_QUOTE_API, breadCrumb, "en-SG", "SG", codeA, "sg.finance.yahoo.com");
        } else if (country.equals("-AU")) {
            query = String.format(YAHOO_DETAIL_QUOTE_API, breadCrumb, "en-AU", "AU", codeA, "au.finance.yahoo.com");
        } else if (country.equals("-IN")) {
            query = String.format(YAHOO_DETAIL_QUOTE_API, breadCrumb, "en-IN", "IN", codeA, "sg.finance.yahoo.com");
        } else if (country.equals("-CA")) {
            query = String.format(YAHOO_DETAIL_QUOTE_API, breadCrumb, "en-CA", "CA", codeA, "ca.finance.yahoo.com");
        } else if (country.equals("-US")) {
            query = String.format(YAHOO_DETAIL_QUOTE_API, breadCrumb, "en-US", "US", codeA, "finance.yahoo.com");
        } else if (country.equals("-GB")) {
            query = String.format(YAHOO_DETAIL_QUOTE_API, breadCrumb, "en-GB", "GB", codeA, "uk.finance.yahoo.com");
        } else {
            return null;
        }

        ContentValues headers = new ContentValues();
        // An empty body gives null; otherwise the parser's StockName comes back, with any fields
        // it could not read left at their defaults.
        RestClient.Response response = RestClient.downloadUrl2(query, headers, true);
        if (response.data.isEmpty()) {
            return null;
        }

        return yahooJsonParser.parseDetail(response.data);
    }

    @Override
    public List<StockExDateInfo> getStockExDate() {
        return getIsc().getStockExDate();
    }

    @Override
    public List<StockNewsItem> getStockNews(final String code, final String index) {
        String codeA = code;
        // The extension is added only for indices that have one; other codes are sent as given,
        // after encoding.
        if (index != null && Constants.YAHOO_INDEX_EXTENSION.containsKey(index)) {
            codeA += Constants.YAHOO_INDEX_EXTENSION.get(index);
        }

        String query = "";

        try {
            codeA = URLEncoder.encode(codeA, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }


        // Unlike the quote methods there is no "-GB" branch, so a British client gets null here.
        if (country.equals("-SG")) {
            query = String.format(NEWS_URL, codeA, "SG", "en-SG");
        } else if (country.equals("-AU")) {
            query = String.format(NEWS_URL, codeA, "AU", "en-AU");
        } else if (country.equals("-CA")) {
            query = String.format(NEWS_URL, codeA, "CA", "en-CA");
        } else if (country.equals("-US")) {
            query = String.format(NEWS_URL, codeA, "US", "en-US");
        } else if (country.equals("-IN")) {
            query = String.format(NEWS_URL, codeA, "IN", "en-IN");
        }else{
            return null;
        }

        RestClient.Response response = RestClient.downloadUrl(query);
        // The RSS body goes straight to parseNews.
        return stockListXmlParser.parseNews(response.data);
    }

    @Override
    public boolean isSectorIndex(String code) {
        return getIsc().isSectorIndex(code);
    }

    @Override
    public ResultPair searchStock(String symbol, String country, Context ctx, final StockClient.SearchSymbolType sst) {
        try {
            // If encoding fails, only a stack trace is printed and the raw symbol is used in the
            // URL.
            symbol = URLEncoder.encode(symbol, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        final String mainUrl = String.format(YAHOO_SEARCH_API, symbol);

        ContentValues headers = new ContentValues();
        headers.put("Cookie", YAHOO_V1_COOKIE);
        RestClient.Response response = RestClient.downloadUrl(mainUrl);

        // An empty body returns the HTTP status with a null list. A body that is not valid JSON
        // also yields a null list, because the exception is swallowed and symbolsList stays null.
        if (response.data.isEmpty())
            return new ResultPair(response.status, null);

        List<HashMap<String, String>> symbolsList = null;
        try {
            // parseSearchv2 receives the country argument, not this client's field.
            symbolsList = yahooJsonParser.parseSearchv2(new JSONObject(response.data), country);
        } catch (final JSONException e1) {
        }

        return new ResultPair(response.status, symbolsList);
    }

    @Override
    public List<HashMap<String, String>> searchFOStock(String keyword, Context ctx) {
        // Callers get null for any keyword.
        return null;
    }

    @Override
    public List<Commodity> getCommDetails(final TreeSet categoryPos, final String country) {
        // Callers get null for any set of categories and any country.
        return null;
    }
}
