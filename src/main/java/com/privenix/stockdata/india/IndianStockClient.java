/*
 * Implements the StockClient interface for Indian markets. It downloads quotes, index data,
 * derivative data, search results, financial results and RSS feeds from exchange web endpoints,
 * then hands each response to a parser that fills the model objects. Requests to the NSE endpoints
 * go through getNseHeaders, which adds browser-like headers and, once one has been stored, the
 * static cookieStr. Many of the methods write any cookie a response returns back into that field,
 * so later requests reuse it. Currencies, news and part of the world-index data come from helper
 * clients held in static fields, and most failures end in null, an empty result or an unchanged
 * item rather than an exception.
 */
package com.privenix.stockdata.india;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.bloomberg.BloombergStockClient;
import com.privenix.stockdata.cnbc.CnbcStockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.functions.CompareStockName;
import com.privenix.stockdata.india.parser.BSEStockDetailsJSONParser;
import com.privenix.stockdata.india.parser.BSEStockHtmlParser;
import com.privenix.stockdata.india.parser.IndexDetailsJSONParser;
import com.privenix.stockdata.india.parser.IndexStockDetailsJSONParser;
import com.privenix.stockdata.india.parser.MoneyControlJSONParser;
import com.privenix.stockdata.india.parser.NSEStockHtmlParser;
import com.privenix.stockdata.india.parser.StockDetailsJSONParser;
import com.privenix.stockdata.india.parser.StockFutureDetailParser;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stockdata.model.StockFinancial;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoDetailItem;
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.yahoo.YahooStockClient;
import com.privenix.utils.common.StringFormatter;
import com.privenix.utils.net.RequestType;
import com.privenix.utils.net.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.privenix.utils.net.ResultPair;

/**
 * An instance holds only its country. The parsers, helper clients and cookie fields are static, so
 * every instance reads and overwrites the same shared state.
 */
public class IndianStockClient implements StockClient {

    /**
     * Each helper client is created on the first call to its getter, using the country of the
     * instance making that call. Later instances reuse it, whatever their own country.
     */
    private static BloombergStockClient bsc;
    private static CnbcStockClient cnbc;
    private static YahooStockClient ysc;

    private final String country;
    /**
     * Shared parser instances: searchStockWeb uses nseparser and bseparser, and the BSE index,
     * quote, 52-week and mover methods use bseStockParser.
     */
    private static final NSEStockHtmlParser nseparser = new NSEStockHtmlParser();
    private static final BSEStockHtmlParser bseparser = new BSEStockHtmlParser();
    private static final BSEStockDetailsJSONParser bseStockParser = new BSEStockDetailsJSONParser();

    /**
     * 15 * 60 * 1000 = 900,000 ms. This is added to the current time whenever a response carries a
     * cookie.
     */
    private static long COOKIE_TTL = 15 * 60 * 1000L;
    /**
     * An empty string means no Cookie header is sent. It is replaced by the cookie of each
     * response that returns one.
     */
    private static String cookieStr = "";
    /**
     * Epoch milliseconds at which the stored cookie lapses. It stays 0 until the first cookie
     * arrives.
     */
    private static long cookieExpiry = 0;

    /**
     * The templates with %s take a URL-encoded scrip code through String.format. The extra Locale
     * argument passed at the call sites is ignored by format, because there is no specifier for
     * it.
     */
    private static final String BSE_52_WEEK_URL = "https://api.bseindia.com/BseIndiaAPI/api/HighLow/w?Type=EQ&flag=C&scripcode=%s";
    private static final String BSE_CHART_URL = "https://api.bseindia.com/BseIndiaAPI/api/SensexGraphData/w?index=16&flag=1&sector=&seriesid=R&frd=null&tod=null";
    private static final String BSE_EQ_DETAIL_URL = "https://api.bseindia.com/BseIndiaAPI/api/getScripHeaderData/w?Debtflag=&scripcode=%s&seriesid=";
    private static final String BSE_EQ_URL_52WEEK = "https://www.bseindia.com/stock-share-price/SiteCache/52WeekHigh.aspx?Type=EQ&text=";
    private static final String BSE_EQ_URL_COMP_HEADER = "https://www.bseindia.com/SiteCache/1D/stkCompanyHeader.aspx?Type=BRD&text=";
    private static final String BSE_EQ_URL_HEADER = "https://www.bseindia.com/stock-share-price/SiteCache/EQHeaderData.aspx?text=";
    private static final String BSE_EQ_URL_SEARCH = "https://api.bseindia.com/Msource/90D/getQouteSearch.aspx?Type=EQ&text=%s&flag=nw";
    private static final String BSE_FINANCIAL_URL = "https://api.bseindia.com/BseIndiaAPI/api/TabResults/w?scripcode=%s&tabtype=RESULTS";
    private static final String BSE_GAINER_URL = "https://api.bseindia.com/BseIndiaAPI/api/MktRGainerLoserData/w?GLtype=gainer&IndxGrp=index&IndxGrpval=S%26P+BSE+SENSEX&orderby=all";
    private static final String BSE_INDCIES_URL = "https://api.bseindia.com/BseIndiaAPI/api/MktCapBoard/w?cat=1&type=2";
    private static final String BSE_INDEX_URL = "https://api.bseindia.com/bseindia/api/Sensex/getSensexData?json={%22fields%22:%222,3,4,5,6,7%22}";
    private static final String BSE_LOSER_URL = "https://api.bseindia.com/BseIndiaAPI/api/MktRGainerLoserData/w?GLtype=loser&IndxGrp=index&IndxGrpval=S%26P+BSE+SENSEX&orderby=all";
    private static final String MC_GLOBAL_INDICIES = "https://priceapi.moneycontrol.com/technicalCompanyData/globalMarket/getGlobalIndicesListingData?view=overview&deviceType=W";
    private static final String NSE_CORPORATE_ACTION = "https://nsearchives.nseindia.com/content/RSS/Corporate_action.xml";
    private static final String NSE_EQ_URL = "https://www1.nseindia.com/live_market/dynaContent/live_watch/get_quote/ajaxGetQuoteJSON.jsp?symbol=%s&series=%s";
    private static final String NSE_EQ_URL_SEARCH = "https://www1.nseindia.com/live_market/dynaContent/live_watch/get_quote/ajaxCompanySearch.jsp?search=";
    private static final String NSE_EXDATE_URL = "https://www.nseindia.com/corporates/corpInfo/equities/getCorpActions.jsp?symbol=&Industry=&ExDt=Next%201%20Month&exDt=Next%201%20Month&recordDt=Next%201%20Month&bcstartDt=&industry=&CAType=";
    private static final String NSE_FO_URL_QUOTES = "https://www1.nseindia.com/live_market/dynaContent/live_watch/get_quote/ajaxFOGetQuoteJSON.jsp?underlying=";
    private static final String NSE_FO_URL_SEARCH = "https://www1.nseindia.com/live_market/dynaContent/live_watch/get_quote/ajaxFOQuoteSearch.jsp?search=";
    private static final String REFERER_NSE = "https://www1.nseindia.com/";

    /**
     * The country is passed on to the helper clients when the getters create them.
     */
    public IndianStockClient(String country) {

        this.country = country;
    }

    /**
     * Creates the Bloomberg client the first time it is called and returns the same object
     * afterwards.
     */
    private BloombergStockClient getBloomberg() {
        if (null == bsc)
            bsc = new BloombergStockClient(country);
        return bsc;
    }

    private CnbcStockClient getCnbc() {
        if (null == cnbc)
            cnbc = new CnbcStockClient(country);
        return cnbc;
    }

    /**
     * Builds the query-string tail for the F&O quote URL, whose prefix ends in "underlying=". For
     * an encoded code "ABC", an option on CALL with strike "1500", it gives
     * "ABC&instrument=<mapped type>&expiry=<EXPIRY>&type=CE&strike=1500.00". Futures keep "-" for
     * both type and strike unless a strike is set.
     */
    private String getFOParams(FoItem item) {
        StringBuilder sb = new StringBuilder();

        // "-" stands for no type or no strike. It stays when the strike is null, empty or
        // unparseable, and for non-option derivative types.
        String str_strikeprice = "-";
        String str_type = "-";
        if (null != item.info.strikePrice && !item.info.strikePrice.isEmpty()) {
            try {
                // Locale.US fixes the decimal separator as '.', so "1500" becomes "1500.00"
                // whatever the device locale. On a NumberFormatException the "-" default is kept.
                Float strike = Float.parseFloat(item.info.strikePrice);
                str_strikeprice = String.format(Locale.US, "%.2f", strike);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // derivativeType must be non-null, and for the two option types optionType must be too,
        // since equals is called on them. Any optionType other than "CALL", including "PUT", maps
        // to "PE".
        if (item.info.derivativeType.equals("STOCKOPTIONS")) {
            if (!item.info.optionType.equals("CALL"))
                str_type = "PE";
            else
                str_type = "CE";
        } else if (item.info.derivativeType.equals("INDEXOPTIONS")) {
            if (!item.info.optionType.equals("CALL")) str_type = "PE";
            else
                str_type = "CE";

        }

        try {
            // The instrument value comes from GLOBAL_SF_FO_MAP keyed by derivativeType. The expiry
            // is upper-cased, so it must not be null; getFutureDetails checks this before calling.
            sb.append(URLEncoder.encode(item.info.code, "utf-8")).append("&instrument=").append(Constants.GLOBAL_SF_FO_MAP.get(item.info.derivativeType)).append("&expiry=")
                    .append(item.info.expiry.toUpperCase()).append("&type=").append(str_type).append("&strike=").append(str_strikeprice);
        } catch (UnsupportedEncodingException e) {

            // Only the code is encoded. If utf-8 is unavailable the whole parameter string is
            // empty, and the caller requests the bare quote URL.
            return "";
        }

        return sb.toString();

    }

    /**
     * Headers for NSE requests, using the NSE home page as the referer.
     */
    private ContentValues getNseHeaders() {
        return getNseHeaders(REFERER_NSE);
    }

    /**
     * Creates the Yahoo client on first use. It serves currencies and stock news.
     */
    private YahooStockClient getYsc() {
        if (null == ysc)
            ysc = new YahooStockClient(country);
        return ysc;
    }

    /**
     * Fills items in place. indexMap maps an index name to its position in items. Keys containing
     * "SENSEX" are read from the BSE index feed; every other key is looked up by name in the NSE
     * index list. Each key makes its own download, so n keys mean n requests.
     */
    @Override
    public <T extends StockName> void getAllIndices(StringBuilder codes,
                                                    List<T> items,
                                                    Map<String, Integer> indexMap) {
        Set<String> keys = indexMap.keySet();

        for (String key : keys) {
            // The value is unboxed, so every key needs a non-null position, and that position must
            // be within items.
            int index = indexMap.get(key);
            if (null != key && key.contains("SENSEX")) {
                RestClient.Response resp = RestClient.downloadUrl(BSE_INDEX_URL);
                // An empty response skips only this key. The item at its position keeps its
                // previous values.
                if (resp.data.isEmpty()) continue;

                bseStockParser.parseIndex(resp.data, items.get(index));
            } else {
                // The index list is downloaded again for each non-SENSEX key, with the shared
                // headers and cookie.
                RestClient.Response resp = RestClient.downloadUrl2("https://www1.nseindia.com/homepage/Indices1.json", getNseHeaders());
                if (resp.data.isEmpty()) continue;

                try {
                    JSONObject js = new JSONObject(resp.data);

                    // The element of the NSE "data" array named as the key is read; a key with no
                    // such element, or a JSON error, leaves the item as it was.
                    JSONArray data = js.getJSONArray("data");
                    // Linear scan for the row whose "name" equals the key. For a key at row 2 of a
                    // 5-row array, row ends at 2; for a key not present, row ends at 5 and equals
                    // data.length().
                    int row = 0;
                    while (row < data.length() && !key.equals(data.getJSONObject(row).getString("name"))) row++;
                    if (row == data.length()) continue;
                    // The code is set to the matched row name, which equals the key. Prices go
                    // through StringFormatter.toFloat.
                    items.get(index).code = ((JSONObject) js.getJSONArray("data").get(row)).getString("name");
                    items.get(index).lastprice = StringFormatter.toFloat(((JSONObject) js.getJSONArray("data").get(row)).getString("lastPrice"));
                    items.get(index).pchange = StringFormatter.toFloat(((JSONObject) js.getJSONArray("data").get(row)).getString("pChange"));
                    items.get(index).change = StringFormatter.toFloat(((JSONObject) js.getJSONArray("data").get(row)).getString("change"));
                    // "time" is a top-level field of the response, so every index filled from one
                    // download gets the same timestamp.
                    items.get(index).lastupdate = js.getString("time");

                } catch (JSONException e) {

                }

            }


        }
    }

    /**
     * Returns the raw body of the BSE chart request, or null when the body is empty. The chart URL
     * contains no format specifiers, so the arguments do not change the request.
     */
    public String getBSEIndexChart(String identifier, StockChart.DayType daytype, int days) {


        // Extra arguments to String.format without matching specifiers are ignored.
        RestClient.Response resp = RestClient.downloadUrl(String.format(BSE_CHART_URL, identifier, 0, Locale.getDefault()));
        if (resp.data.isEmpty()) return null;
        return resp.data;
    }

    /**
     * Looks up a BSE code for a name through the quote-search page and returns what parseCode
     * extracts, or null on an empty response. It uses its own parser instance, not the shared
     * bseparser.
     */
    public String getBseCodeString(String name) {

        BSEStockHtmlParser parser = new BSEStockHtmlParser();

        RestClient.Response resp = RestClient.downloadUrl("https://www.bseindia.com/SiteCache/90D/GetQuoteData.aspx?Type=EQ&text=" + name);
        if (!resp.data.isEmpty())
            return parser.parseCode(resp.data);
        else
            return null;

    }


    /**
     * Currencies are not served by the Indian endpoints and are delegated to the Yahoo client.
     */
    @Override

    public void getCurrencies(String baseCurrency, List<EqItem> items) {
        getYsc().getCurrencies(baseCurrency, items);
    }

    /**
     * Refreshes the EqItems at the given positions in place. NSE and NFO items use the NSE quote
     * JSON; every other item uses the BSE scrip header endpoint. Returns HTTP_OK when every
     * request succeeded, otherwise the status of the last failed request. It returns 404 at once
     * if encoding fails, leaving the remaining items untouched.
     */
    @Override

    public int getEqQuotes(List<EqItem> items, List<Integer> positions) {
        int status = HttpURLConnection.HTTP_OK;
        ContentValues nseHeaders = new ContentValues();
        nseHeaders.put("Referer", REFERER_NSE);

        StockDetailsJSONParser parser = new StockDetailsJSONParser();
        // A null positions list means every item. For 3 items it becomes [0, 1, 2].
        if (null == positions) {
            positions = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                positions.add(i);
            }
        }

        for (int pos : positions) {
            RestClient.Response resp;
            EqItem eqItem = items.get(pos);
            if (eqItem.info.index.equals("NSE") || eqItem.info.index.equals("NFO")) {
                String url;
                // NSE codes carry the series after a dot: "ABC.BE" requests symbol ABC with series
                // BE, while plain "ABC" defaults to series EQ.
                String[] seg = eqItem.info.code.split("\\.");
                try {
                    url = String.format(NSE_EQ_URL, URLEncoder.encode(seg[0], "utf-8"), (seg.length > 1) ? seg[1] : "EQ");
                } catch (UnsupportedEncodingException e) {

                    // Returning here stops the loop, so items later in positions are not
                    // refreshed.
                    return 404;
                }

                resp = RestClient.downloadUrl2(url, nseHeaders);
                // The last failing status is reported
                if (resp.status != HttpURLConnection.HTTP_OK) status = resp.status;
                // An empty body leaves the item unchanged. Its failing status, if any, has already
                // been recorded above.
                if (resp.data.isEmpty()) continue;

                parser.parsev2(resp.data, eqItem);

            } else {
                String url = "";

                // BSE codes have the form "name:scripcode", for example "ABC:123456". A code
                // without ':' is skipped without affecting the returned status.
                String[] seg = eqItem.info.code.split(":");
                if (seg.length < 2) continue;

                try {
                    url = String.format(BSE_EQ_DETAIL_URL, URLEncoder.encode(seg[1], "utf-8"), Locale.getDefault());
                } catch (UnsupportedEncodingException e) {

                    return 404;
                }
                // BSE requests carry no extra headers and no cookie.
                resp = RestClient.downloadUrl2(url, null);
                if (resp.status != HttpURLConnection.HTTP_OK) status = resp.status;
                if (resp.data.isEmpty()) continue;
                bseStockParser.parseEqDetail(resp.data, eqItem);
            }
        }

        return status;
    }

    /**
     * Maps a derivative type to the instrument code used in the NSE expiry query. An unrecognised
     * type yields "", which leaves the i parameter empty.
     */
    String getFOCodes(String derivativeType) {
        if (derivativeType.equals("INDEXOPTIONS")) {

            return "OPTIDX";
        } else if (derivativeType.equals("INDEXFUTURES")) {

            return "FUTIDX";
        } else if (derivativeType.equals("STOCKFUTURES")) {

            return "FUTSTK";
        } else if (derivativeType.equals("STOCKOPTIONS")) {

            return "OPTSTK";
        }

        return "";

    }

    /**
     * Fills item.financial. For NSE, the identifier is appended directly to the results URL and
     * the JSON parser fills the item. For BSE, the identifier is "name:scripcode" and two quarters
     * are built from the response. An empty response leaves the item unchanged.
     */
    @Override
    public void getFinancialResults(String identifier, String index, StockName item) {
        if (index.equals("NSE")) {
            RestClient.Response resp = RestClient.downloadUrl2("https://www1.nseindia.com/live_market/dynaContent/live_watch/get_quote/companySnapshot/getFinancialResults" + identifier + ".json", getNseHeaders());
            if (resp.data.isEmpty()) return;
            StockDetailsJSONParser parser = new StockDetailsJSONParser();
            parser.parse_financial(resp.data, item);
        } else if (index.equals("BSE")) {
            // split(":")[1] needs a ':' in the identifier. Without one it throws, and this line is
            // outside the try below.
            RestClient.Response resp = RestClient.downloadUrl(String.format(BSE_FINANCIAL_URL, identifier.split(":")[1], Locale.getDefault()));
            if (resp.data.isEmpty()) return;

            try {
                Document doc = Jsoup.parse(resp.data);
                Elements els = doc.getElementsByTag("body");
                // The body holds a JSON document wrapped as a quoted, escaped string. Dropping the
                // first and last characters and turning \" back into " recovers it; for example
                // "{\"col2\":\"Q\"}" becomes {"col2":"Q"}.
                String htm = els.get(0).html();
                htm = htm.substring(1, htm.length() - 1);
                htm = htm.replace("\\\"", "\"");
                JSONObject jo = new JSONObject(htm);

                // qtr1 takes the col2 heading and the v1 values; qtr2 takes col3 and v2.
                StockFinancial qtr1 = new StockFinancial();
                StockFinancial qtr2 = new StockFinancial();

                qtr1.qtr_ended = jo.getString("col2");
                qtr2.qtr_ended = jo.getString("col3");

                JSONArray arr = jo.getJSONArray("resultinCr");

                // Rows are matched on the exact titles Revenue, Net Profit and EPS. Other rows are
                // ignored, and a missing row leaves that field unset in both quarters.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    String title = obj.getString("title");
                    if (title.equals("Revenue")) {
                        qtr1.total_income = obj.getString("v1");
                        qtr2.total_income = obj.getString("v2");
                    } else if (title.equals("Net Profit")) {
                        qtr1.pl = obj.getString("v1");
                        qtr2.pl = obj.getString("v2");
                    } else if (title.equals("EPS")) {
                        qtr1.eps = obj.getString("v1");
                        qtr2.eps = obj.getString("v2");
                    }

                }
                // The list is replaced only after all parsing succeeded. Any exception leaves the
                // previous item.financial untouched.
                item.financial = new ArrayList<>();
                item.financial.add(qtr1);
                item.financial.add(qtr2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Future charts are built by StockChart.
     */
    @Override

    public List<ChartData> getFutureChart(PortfolioStock item, StockChart.DayType daytype, int days) {
        return StockChart.getNSEFutureChart(item, daytype, days);
    }

    /**
     * Copies the portfolio fields into a temporary FoItem so that getFOParams can build the query.
     * Returns the parsed detail, or null when there is no expiry or the response is empty.
     */
    @Override

    public StockFutureDetail getFutureDetails(PortfolioStock item) {
        FoInfo info = new FoInfo();
        FoItem itm = new FoItem();
        itm.info = info;


        info.code = item.code;
        info.derivativeType = item.stock_type;
        info.optionType = item.optiontype;
        info.expiry = item.expirydate;
        info.strikePrice = item.strikeprice;

        // The expiry must be checked before getFOParams, which calls toUpperCase on it.
        if (null == info.expiry) return null;

        String params = getFOParams(itm);

        ContentValues nseHeaders = new ContentValues();
        nseHeaders.put("Referer", REFERER_NSE);

        // The request goes out with the shared NSE headers, including any stored cookie.
        RestClient.Response resp = RestClient.downloadUrl2(NSE_FO_URL_QUOTES + params, getNseHeaders(), true);

        if (resp.data.isEmpty()) return null;

        // A returned cookie replaces the shared one and restarts its 15-minute expiry. Later NSE
        // requests from any method send it.
        if (resp.cookie != null) {
            cookieStr = resp.cookie;
            cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
        }
        StockFutureDetailParser parser = new StockFutureDetailParser();
        return parser.parse(resp.data);
    }

    /**
     * Refreshes the FoItems at the given positions in place, or every item when positions is null.
     * An empty response skips that item, and no status is reported back.
     */
    @Override
    public void getFutureQuotes(List<FoItem> items, List<Integer> positions) {
        StockFutureDetailParser parser = new StockFutureDetailParser();
        if (null == positions) {
            positions = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                positions.add(i);
            }
        }

        for (int pos : positions) {
            RestClient.Response resp;
            FoItem foItem = items.get(pos);

            String params = getFOParams(foItem);

            ContentValues nseHeaders = new ContentValues();
            nseHeaders.put("Referer", REFERER_NSE);
            // Each item makes its own request, and each returned cookie updates the shared cookie
            // before the next item.
            resp = RestClient.downloadUrl2(NSE_FO_URL_QUOTES + params, getNseHeaders(), true);
            if (resp.data.isEmpty()) continue;

            if (resp.cookie != null) {
                cookieStr = resp.cookie;
                cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
            }
            parser.parsev2(resp.data, foItem);
        }

    }

    /**
     * Only "NIFTY" and "SENSEX" are served. NIFTY is requested under the chart symbol "NIFTY 50".
     * Other identifiers and empty responses return null. The text is converted to bytes with the
     * platform default charset.
     */
    @Override
    public ResultPair getIndexChart(Context context, String identifier, StockChart.DayType daytype, int duration, String country) {
        String res = null;
        if (identifier.equals("NIFTY")) {

            res = getNSEIndexChart("NIFTY 50", daytype, duration);
        } else if (identifier.equals("SENSEX")) {

            res = getBSEIndexChart(identifier, daytype, duration);
        } else {
            return null;
        }

        if (null == res) {
            return null;
        }

        return new ResultPair(HttpURLConnection.HTTP_OK, res.getBytes());
    }

    /**
     * NSE and BSE return their live index lists sorted with CompareStockName and then reversed, so
     * in descending order of that comparator. "WORLD" merges results from the Bloomberg client,
     * CNBC commodities and the global-indices listing into one list. Any other index gives an
     * empty list.
     */
    @Override
    public List<StockName> getIndexDetails(String index, TreeSet categoryPos, String country) {

        List<StockName> movers = new ArrayList<>();
        if (index.compareTo("NSE") == 0) {

            IndexDetailsJSONParser parser = new IndexDetailsJSONParser();
            try {
                RestClient.Response resp = RestClient.downloadUrl2("https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/liveIndexWatchData.json", getNseHeaders(), true);
                if (resp.data.isEmpty()) return null;
                if (resp.cookie != null) {
                    cookieStr = resp.cookie;
                    cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
                }
                JSONObject jo = new JSONObject(resp.data);
                movers = parser.parse(jo);
                // A null parse result is returned as null without sorting.
                if (null != movers) {
                    Collections.sort(movers, new CompareStockName());
                    Collections.reverse(movers);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (index.compareTo("BSE") == 0) {

            try {
                RestClient.Response resp = RestClient.downloadUrl(BSE_INDCIES_URL);
                if (resp.data.isEmpty()) return null;
                movers = bseStockParser.parseIndices(resp.data, index);
                // If parseIndices returns null, sort throws a NullPointerException that is caught
                // below, and the null list is returned.
                Collections.sort(movers, new CompareStockName());
                Collections.reverse(movers);
            } catch (IndexOutOfBoundsException e) {

            } catch (NullPointerException e) {

            }
        } else if (index.compareTo("WORLD") == 0) {

            List<StockName> bl = getBloomberg().getIndexDetails(index, categoryPos, country);

            if (bl.size() > 0)
                movers.addAll(bl);
            // Commodities are appended to movers in place, after the Bloomberg entries.
            getCnbc().getGlobalCommodities(categoryPos, movers);


            RestClient.Response resp = RestClient.downloadUrl(MC_GLOBAL_INDICIES);
            // If the global-indices listing is empty, the entries gathered so far are still
            // returned.
            if (resp.data.isEmpty()) return movers;

            // parsev1 appends its entries to movers, using categoryPos.
            MoneyControlJSONParser.parsev1(resp.data, movers, categoryPos);
        }

        return movers;
    }

    /**
     * POSTs the historical-chart form with browser headers for the named symbol, with period
     * parameters added by StockChart.createParam. An exception from execute is only printed; the
     * response is read anyway, and an empty one gives null.
     */
    public String getNSEIndexChart(String indname, StockChart.DayType daytype, int days) {

        RestClient rc = new RestClient("https://www1.nseindia.com/ChartApp/install/charts/data/GetHistoricalNew.jsp");
        rc.addHeader("User-Agent", RestClient.BROWSER_UA);
        rc.addHeader("Accept", RestClient.ACCEPT);
        rc.addHeader("Accept-Charset", RestClient.ACCEPT_CHARSET);
        rc.addHeader("Accept-Language", RestClient.ACCEPT_LANGUAGE);
        rc.addHeader("Connection", "keep-alive");
        rc.addHeader("Referer", "https://www1.nseindia.com/ChartApp/install/charts/mainpage.jsp");

        rc.addParam("CDSymbol", indname);
        rc.addParam("Segment", "OI");
        rc.addParam("Series", "EQ");
        rc.addParam("IRFIntraExpiryMonth", "");
        StockChart.createParam(rc, daytype, days);


        rc.addParam("ct0", "g1|1|1");
        rc.addParam("ct1", "g2|2|1");
        rc.addParam("ctcount", "2");

        try {
            rc.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = rc.getResponse();
        return data.isEmpty() ? null : data;
    }

    @Override
    public List<StockName> getIndexStocks(String index, String exchange) {
        List<StockName> stocks = null;

        if (exchange.compareTo("NSE") == 0) {
            // index must be a key of NIFTY_INDICIES_MAP; an empty mapping means the index has no
            // stock list and null is returned.
            String url_str = Constants.NIFTY_INDICIES_MAP.get(index);
            if (url_str.isEmpty()) return stocks;
            // The map value is a file name relative to the stock-watch directory.
            url_str = "https://www1.nseindia.com/live_market/dynaContent/live_watch/stock_watch/" + url_str;
            IndexStockDetailsJSONParser parser = new IndexStockDetailsJSONParser();
            try {
                // A returned cookie replaces the shared one, as in the other NSE calls.
                RestClient.Response resp = RestClient.downloadUrl2(url_str, getNseHeaders(), true);
                if (resp.data.isEmpty()) return null;
                if (resp.cookie != null) {
                    cookieStr = resp.cookie;
                    cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
                }
                JSONObject jo = new JSONObject(resp.data);
                return parser.parse(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Exchanges other than NSE, and JSON errors, return null.
        return stocks;
    }

    /**
     * Stock charts are built by StockChart from the code and exchange.
     */
    @Override

    public List<ChartData> getStockChart(String code, String index, StockChart.DayType daytype, int duration) {

        return StockChart.getStockChart(code, index, daytype, duration);
    }

    /**
     * For NSE, returns the parsed quote or null on an encoding failure or empty response. For BSE,
     * fills a new StockName from the detail and 52-week endpoints and returns it even if both are
     * empty. Any other index returns an empty StockName.
     */
    @Override
    public StockName getStockDetails(String identifier, String index, String series) {
        StockName name = new StockName();
        if (index.equals("NSE")) {
            StringBuilder urlstr = new StringBuilder();
            try {
                // A null series defaults to EQ, the same default getEqQuotes uses for codes
                // without a dot.
                if (series == null) series = "EQ";
                urlstr.append(String.format(NSE_EQ_URL, URLEncoder.encode(identifier, "utf-8"), series));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            ContentValues nseHeaders = new ContentValues();
            nseHeaders.put("Referer", REFERER_NSE);

            RestClient.Response resp = RestClient.downloadUrl2(urlstr.toString(), nseHeaders);
            if (resp.data.isEmpty()) return null;

            StockDetailsJSONParser parser = new StockDetailsJSONParser();
            // The parser fills a list through a code-to-position map, so a one-element list with
            // identifier mapped to 0 reuses it for a single stock.
            List<StockName> names = new ArrayList<>(1);
            Map<String, Integer> indexes = new HashMap<>();
            indexes.put(identifier, 0);
            StockName n = new StockName();
            n.code = identifier;
            names.add(n);
            parser.parse(resp.data, names, indexes);
            return names.get(0);
        } else if (index.equals("BSE")) {
            String bse = "";
            try {
                bse = URLEncoder.encode(identifier.split(":")[1], "utf-8");
            } catch (IndexOutOfBoundsException e) {
                return name;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return name;
            }

            RestClient.Response resp = RestClient.downloadUrl(String.format(BSE_EQ_DETAIL_URL, bse, Locale.getDefault()));
            if (!resp.data.isEmpty()) {
                bseStockParser.parseEqDetail(resp.data, name);
            }
            // The 52-week request runs even when the detail request came back empty, so the two
            // parts are filled independently.
            resp = RestClient.downloadUrl(String.format(BSE_52_WEEK_URL, bse, Locale.getDefault()));
            if (!resp.data.isEmpty()) {
                bseStockParser.parse52Week(resp.data, name);
            }
        }
        return name;
    }

    /**
     * Stock news comes from the Yahoo client.
     */
    @Override

    public List<StockNewsItem> getStockNews(String code, String exchange) {
        return getYsc().getStockNews(code, exchange);
    }

    @Override

    public boolean isSectorIndex(String indexName) {
        // A missing key and an empty mapping both mean the index is not a sector index.
        String stockWatchFile = Constants.NIFTY_INDICIES_MAP.get(indexName);
        // This returns true exactly when getIndexStocks would attempt an NSE download for the same
        // name.
        if (null == stockWatchFile) return false;
        return !stockWatchFile.isEmpty();
    }

    /**
     * Searches NSE derivatives and returns the parsed rows, or null on an encoding failure or
     * empty response. A new parser is created per call.
     */
    @Override

    public List<HashMap<String, String>> searchFOStock(String query, Context context) {

        StringBuilder sb = new StringBuilder(NSE_FO_URL_SEARCH);

        try {
            sb.append(URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        RestClient.Response resp = RestClient.downloadUrl(sb.toString());

        if (resp.data.isEmpty()) return null;

        return new NSEStockHtmlParser().parse(resp.data);
    }

    /**
     * Delegates to searchStockWeb with the query and country.
     */
    @Override
    public ResultPair searchStock(String query, String country, Context context, SearchSymbolType ssType) {

        return searchStockWeb(query, country);
    }

    /**
     * Queries NSE and then BSE. BSE rows are appended after the NSE rows, or become the result
     * when NSE returned none. The status is HTTP_OK whenever a pair is returned; its payload is
     * null when both searches came back empty. It returns null only if the NSE query cannot be
     * encoded.
     */
    public ResultPair searchStockWeb(String query, String country) {

        ContentValues nseHeaders = new ContentValues();
        nseHeaders.put("Referer", REFERER_NSE);
        List<HashMap<String, String>> nseSearchres = null;
        StringBuilder sb = new StringBuilder(NSE_EQ_URL_SEARCH);
        String urlstr = "";
        try {
            sb.append(URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        RestClient.Response resp = RestClient.downloadUrl(sb.toString());
        if (!resp.data.isEmpty()) {
            nseSearchres = nseparser.parse(resp.data);
        }


        try {
            urlstr = String.format(BSE_EQ_URL_SEARCH, URLEncoder.encode(query, "utf-8"), Locale.getDefault());
        } catch (UnsupportedEncodingException e) {
            // If the BSE URL cannot be built, the NSE rows alone are returned.
            return new ResultPair(HttpURLConnection.HTTP_OK, nseSearchres);
        }

        resp = RestClient.downloadUrl2(urlstr, nseHeaders);
        List<HashMap<String, String>> bseSearchres = null;
        if (!resp.data.isEmpty()) {

            bseSearchres = bseparser.parse(resp.data);
            // addAll modifies the list returned by the NSE parser in place.
            if (null != nseSearchres) nseSearchres.addAll(bseSearchres);
            else nseSearchres = bseSearchres;
        }
        return new ResultPair(HttpURLConnection.HTTP_OK, nseSearchres);
    }

    /**
     * Builds a fresh header set per call, so callers may add to it. The Cookie header is included
     * only after some earlier response has stored a cookie.
     */
    private ContentValues getNseHeaders(String referer) {
        ContentValues nseHeaders = new ContentValues();
        nseHeaders.put("User-Agent", RestClient.BROWSER_UA);
        nseHeaders.put("Accept", RestClient.ACCEPT);
        nseHeaders.put("Accept-Charset", RestClient.ACCEPT_CHARSET);
        nseHeaders.put("Accept-Language", RestClient.ACCEPT_LANGUAGE);
        nseHeaders.put("Connection", "keep-alive");
        nseHeaders.put("X-Requested-With", "XMLHttpRequest");
        nseHeaders.put("Referer", referer);

        if (!cookieStr.isEmpty())
            nseHeaders.put("Cookie", cookieStr);

        return nseHeaders;
    }

    /**
     * Returns the expiry strings for the underlying in date order, or null for an empty code or
     * empty response. A JSON error yields the rows parsed before it, possibly none.
     */
    @Override

    public ArrayList<String> getFutureExpiry(PortfolioStock item) {
        if (item.code.isEmpty()) return null;
        String url = "https://www1.nseindia.com/live_market/dynaContent/live_watch/get_quote/ajaxFOGetQuoteDataTest.jsp?i=";

        try {
            // getFOCodes turns the stock type into the instrument code. An unknown type leaves i
            // empty, and the expiry, option and strike parameters are sent empty.
            url += getFOCodes(item.stock_type) + "&u=" + URLEncoder.encode(item.code, "utf-8") + "&e=&o=&k=";
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        RestClient.Response resp = RestClient.downloadUrl2(url, getNseHeaders(), true);

        if (resp.data.isEmpty()) return null;
        if (resp.cookie != null) {
            cookieStr = resp.cookie;
            cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
        }

        JSONObject jo;
        ArrayList<String> expires = new ArrayList<>();
        try {
            jo = new JSONObject(resp.data);
            JSONArray arr = jo.getJSONArray("expiries");

            for (int i = 0, length = arr.length(); i < length; i++) {
                expires.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorts the expiries chronologically by parsing them as a two-digit day, an English
        // three-letter month and a four-digit year, then comparing epoch milliseconds.
        Collections.sort(expires, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {

                long f = 0, l = 0;
                DateFormat sdf = new SimpleDateFormat("ddMMMyyyy", Locale.US);

                try {
                    f = sdf.parse(o1).getTime();
                    l = sdf.parse(o2).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparseable expiry sorts after every date; two of them are equal.
                    return Boolean.compare(sdf.parse(o1, new ParsePosition(0)) == null,
                            sdf.parse(o2, new ParsePosition(0)) == null);
                }

                // Long.compare avoids the overflow that subtracting two millisecond values and
                // casting to int could cause.
                return Long.compare(f, l);
            }

        });

        return expires;
    }

    /**
     * Returns gainers or losers. NSE rows are parsed here; BSE rows come from parseMovers. A
     * MoverType other than GAINER or LOSER, or an empty response, returns null. An unknown index
     * returns an empty list.
     */
    @Override
    public ArrayList<StockName> getMoverDetail(String index, MoverType type, String country) {

        ArrayList<StockName> stockNames = new ArrayList<>();

        if (index.compareTo("NSE") == 0) {

            String url_str;
            if (type == MoverType.GAINER)
                url_str = "https://www1.nseindia.com/live_market/dynaContent/live_analysis/gainers/niftyGainers1.json";
            else if (type == MoverType.LOSER)
                url_str = "https://www1.nseindia.com/live_market/dynaContent/live_analysis/losers/niftyLosers1.json";
            else return null;

            RestClient.Response resp = RestClient.downloadUrl2(url_str, getNseHeaders(), true);
            if (resp.data.isEmpty()) return null;
            if (resp.cookie != null) {
                cookieStr = resp.cookie;
                cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
            }
            try {
                JSONObject jo = new JSONObject(resp.data);
                JSONArray arr = jo.getJSONArray("data");

                for (int i = 0, length = arr.length(); i < length; i++) {
                    StockName n = new StockName();
                    n.code = ((JSONObject) arr.get(i)).getString("symbol");
                    n.index = index;
                    n.lastprice = StringFormatter.toFloat(((JSONObject) arr.get(i)).getString("ltp"));
                    n.pchange = StringFormatter.toFloat(((JSONObject) arr.get(i)).getString("netPrice"));
                    n.prevclose = StringFormatter.toFloat(((JSONObject) arr.get(i)).getString("previousPrice"));
                    // The change is derived rather than read. For ltp "105.5" and previousPrice
                    // "100", change is 5.5.
                    n.change = n.lastprice - n.prevclose;
                    stockNames.add(n);
                }
            } catch (JSONException e) {
                // A JSON error keeps the rows added before it.
                e.printStackTrace();
            }

        } else if (index.compareTo("BSE") == 0) {
            String url_str;
            if (type == MoverType.GAINER) {
                url_str = BSE_GAINER_URL;
            } else if (type == MoverType.LOSER)
                url_str = BSE_LOSER_URL;
            else
                return null;

            RestClient.Response resp = RestClient.downloadUrl(url_str);
            if (resp.data.isEmpty()) return null;
            return bseStockParser.parseMovers(resp.data, index);
        }
        return stockNames;
    }

    /**
     * Requests the strike prices for an option. STOCKOPTIONS uses OPTSTK; any other type uses
     * OPTIDX. Returns the strike strings in response order, null on an empty response, and an
     * empty list on a JSON error.
     */
    @Override

    public ArrayList<String> getOptionStrikePrice(PortfolioStock item) {
        String ins = "i=";
        if (item.stock_type.equals("STOCKOPTIONS")) ins += "OPTSTK";
        else
            ins += "OPTIDX";

        String encoded_code = "";
        try {
            // If encoding fails, the underlying parameter is sent empty.
            encoded_code = URLEncoder.encode(item.code, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String underlying = "u=" + encoded_code;
        String expiry = "e=" + item.expirydate;
        // Any optiontype other than "CALL" is sent as PE.
        String type = (item.optiontype.equals("CALL")) ? "o=CE" : "o=PE";
        String strike = (item.optiontype.equals("CALL")) ? "k=CE" : "k=PE";
        String params = ins + "&" + underlying + "&" + expiry + "&" + type + "&" + strike;

        // This request uses downloadUrl3, which takes an explicit timeout argument of 10 * 1000,
        // along with the shared NSE headers.
        RestClient.Response resp = RestClient.downloadUrl3("https://www1.nseindia.com/live_market/dynaContent/live_watch/get_quote/ajaxFOGetQuoteDataTest.jsp?" + params, getNseHeaders(), 10 * 1000, true);
        if (resp.data.isEmpty()) return null;
        if (resp.cookie != null) {
            cookieStr = resp.cookie;
            cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
        }
        ArrayList<String> strikePrices = new ArrayList<>();

        JSONObject jo;
        try {
            jo = new JSONObject(resp.data);
            JSONArray arr = jo.getJSONArray("strikePrices");

            for (int i = 0, length = arr.length(); i < length; i++) {
                strikePrices.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strikePrices;
    }

    /**
     * Reads RSS items into RSSNewsData: the buzzing or recommendations feed for source "MC", and
     * the corporate-action feed for "NSE" with EXDATE. Any other source, or NSE with another type,
     * returns an empty list; an empty response returns null.
     */
    @Override

    public ArrayList<RSSNewsData> getRss(String source, RSSType rssType) {

        ArrayList<RSSNewsData> data = new ArrayList<>();
        // Pattern for feed dates of the form: day name, day, month abbreviation, year, time and
        // numeric zone, parsed with English names.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

        // Feed dates without a zone, for example day-month-year followed by the time.
        // SimpleDateFormat reads them in the device's default time zone.
        SimpleDateFormat nse_sdf = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss", Locale.US);
        if (source.compareTo("MC") == 0) {
            String url = "";

            if (rssType == RSSType.BUZZING) {
                url = "https://www.moneycontrol.com/rss/buzzingstocks.xml";
            } else if (rssType == RSSType.RECCOS) {
                url = "https://www.moneycontrol.com/rss/brokeragerecos.xml";
            } else
                url = null;

            RestClient.Response resp = RestClient.downloadUrl(url);
            if (resp.data.isEmpty()) return null;

            // Jsoup's HTML parser lower-cases tag names, which is why the match below is on
            // "pubdate".
            Document doc = Jsoup.parse(resp.data);

            Elements els = doc.getElementsByTag("item");

            for (Element el : els) {
                RSSNewsData nd = new RSSNewsData();
                Elements children = el.children();
                for (Element child : children) {
                    // Tags are matched with contains, so prefixed names also match. A pubdate that
                    // fails to parse leaves pub_date at its default, and the item is still added.
                    if (child.tagName().contains("title")) {
                        nd.title = child.text();
                    } else if (child.tagName().contains("pubdate")) {
                        String pubdate = child.text();
                        try {
                            nd.pub_date = sdf.parse(pubdate).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (child.tagName().contains("description")) {
                        nd.desc = child.text();
                    } else if (child.tagName().contains("guid")) {
                        // In this feed the link is taken from guid; the NSE feed below uses link.
                        nd.link = child.text();
                    }
                }

                data.add(nd);
            }
        } else if (source.compareTo("NSE") == 0 && rssType == RSSType.EXDATE) {
            // A returned cookie is stored for later NSE requests.
            RestClient.Response resp = RestClient.downloadUrl(NSE_CORPORATE_ACTION, true);
            if (resp.data.isEmpty()) return null;

            if (resp.cookie != null) {
                cookieStr = resp.cookie;
                cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
            }

            Document doc = Jsoup.parse(resp.data);
            Elements els = doc.getElementsByTag("item");

            for (Element el : els) {
                RSSNewsData nd = new RSSNewsData();
                Elements children = el.children();
                for (Element child : children) {
                    if (child.tagName().contains("title")) {
                        nd.title = child.text();
                    } else if (child.tagName().contains("pubdate")) {
                        String pubdate = child.text();
                        try {
                            nd.pub_date = nse_sdf.parse(pubdate).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (child.tagName().contains("description")) {
                        nd.desc = child.text();
                    } else if (child.tagName().contains("link")) {
                        nd.link = child.text();
                    }
                }

                data.add(nd);
            }
        }
        return data;

    }

    /**
     * Always returns null.
     */
    @Override

    public List<StockFutureDetail> getFOInfo(String symbolCode) {
        return null;
    }

    /**
     * Returns the corporate actions listed by NSE. Rows are read only when "success" is true;
     * otherwise the list is empty. An empty response returns null, and a JSON error keeps the rows
     * parsed before it.
     */
    @Override

    public ArrayList<StockExDateInfo> getStockExDate() {
        RestClient.Response resp = RestClient.downloadUrl2(NSE_EXDATE_URL, getNseHeaders(), true);
        if (resp.data.isEmpty()) return null;
        if (resp.cookie != null) {
            cookieStr = resp.cookie;
            cookieExpiry = Calendar.getInstance().getTimeInMillis() + COOKIE_TTL;
        }

        JSONObject jo;
        JSONArray arr;
        ArrayList<StockExDateInfo> info = new ArrayList<>();
        try {
            jo = new JSONObject(resp.data);
            if (jo.getBoolean("success")) {
                arr = jo.getJSONArray("rows");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    StockExDateInfo data = new StockExDateInfo();
                    data.code = obj.getString("sym");
                    data.compname = obj.getString("comp");
                    data.purpose = obj.getString("sub");
                    // Only one leading space is removed: " Dividend" becomes "Dividend", but "  X"
                    // becomes " X".
                    if (data.purpose != null && data.purpose.length() > 0)
                        if (data.purpose.charAt(0) == ' ')
                            data.purpose = data.purpose.substring(1);

                    data.exdate = obj.getString("exDt");
                    data.recdate = obj.getString("recordDt");
                    info.add(data);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Does nothing; the item is left as passed.
     */
    @Override

    public void getFutureDetail(FoDetailItem item) {

    }

    /**
     * Always returns null.
     */
    @Override
    public List<Commodity> getCommDetails(TreeSet categoryPos, String country) {

        return null;
    }

    /**
     * Background task that runs the BSE equity search for strings[0] and returns the raw response,
     * or null if the query cannot be encoded. As an inner class it holds a reference to the
     * enclosing client.
     */
    class SearchBSETask extends AsyncTask<String, Void, RestClient.Response> {

        @Override
        protected RestClient.Response doInBackground(String... strings) {
            String url_str = "";

            try {
                url_str = String.format(BSE_EQ_URL_SEARCH, URLEncoder.encode(strings[0], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                return null;
            }

            return RestClient.downloadUrl(url_str);
        }
    }

    /**
     * NSE counterpart of SearchBSETask. It appends the encoded strings[0] to the NSE search URL
     * and returns the raw response, or null on an encoding failure.
     */
    class SearchNSETask extends AsyncTask<String, Void, RestClient.Response> {

        @Override
        protected RestClient.Response doInBackground(String... strings) {
            StringBuilder sb = new StringBuilder(NSE_EQ_URL_SEARCH);

            try {
                sb.append(URLEncoder.encode(strings[0], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            return RestClient.downloadUrl(sb.toString());
        }
    }

}
