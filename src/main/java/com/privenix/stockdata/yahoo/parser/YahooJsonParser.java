/*
 * Turns quote-service JSON responses into the app's stock models. The methods handle two response
 * shapes. In quoteResponse replies each field is an object with "raw" and "fmt" values. In
 * quoteSummary (v10) replies each result wraps its fields in a "price" object, regularMarketTime
 * is a plain number, and percent change is scaled by 100. Quote-array methods write into
 * caller-owned lists through symbol-to-position maps, while search, detail and chart methods build
 * and return new objects. Errors are caught inside the methods, so callers get whatever was filled
 * before the failure.
 */
package com.privenix.stockdata.yahoo.parser;

import android.text.Html;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. Each method works only on its arguments and on the static tables in Constants.
 */
public class YahooJsonParser {
    /**
     * Expects {"quoteResponse":{"result":[...]}} and updates items in place. Every result's symbol
     * must be a key of yahooIndexMap, whose lists hold positions in items.
     */
    public void parseGetLastQuoteArray(String jsonStr, List<EqItem> items, Map<String, List<Integer>> yahooIndexMap, String exchange) {
        String index;
        try {
            JSONObject stockjson = new JSONObject(jsonStr);
            JSONObject resp = stockjson.getJSONObject("quoteResponse");
            JSONArray stockJsonArray = resp.getJSONArray("result");
            JSONObject quoteObj;
            String key;
            for (int i = 0; i < stockJsonArray.length(); i++) {
                quoteObj = (JSONObject) stockJsonArray.get(i);
                key = quoteObj.getString("symbol");
                // A symbol may map to several positions in items, and each of them is updated. An
                // unmapped symbol throws inside the loop, and the outer catch then ends parsing of
                // all later results.
                for (Integer position : yahooIndexMap.get(key)) {
                    EqItem item = items.get(position);
                    // For an item with an index, code becomes the symbol minus that index's
                    // extension. For example, symbol "ABC.X" with extension ".X" gives "ABC". If
                    // the index has no extension entry, String.replace throws
                    // NullPointerException, and the outer catch ends parsing.
                    if ((index = item.info.index) != null)
                        item.info.code = key.replace(Constants.YAHOO_INDEX_EXTENSION.get(index), "");
                    // Runs after code is set. It catches its own JSONException, so a missing field
                    // in one quote leaves that item partly updated while the loop goes on.
                    getLastQuote(quoteObj, item);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Works like parseGetLastQuoteArray but for the quoteSummary shape, where each result's fields
     * sit under "price".
     */
    public void parseGetLastQuoteArrayv10(String jsonStr, List<EqItem> items, Map<String, List<Integer>> yahooIndexMap, String exchange) {
        String index;
        try {
            JSONObject stockjson = new JSONObject(jsonStr);
            JSONObject quoteSummary = stockjson.getJSONObject("quoteSummary");
            JSONArray stockJsonArray = quoteSummary.getJSONArray("result");
            JSONObject quoteObj;
            String key;
            for (int i = 0; i < stockJsonArray.length(); i++) {
                // A result without "price" throws JSONException here, which stops processing of
                // this and all later results.
                quoteObj = ((JSONObject) stockJsonArray.get(i)).getJSONObject("price");
                key = quoteObj.getString("symbol");
                for (Integer position : yahooIndexMap.get(key)) {
                    EqItem item = items.get(position);
                    if ((index = item.info.index) != null)
                        item.info.code = key.replace(Constants.YAHOO_INDEX_EXTENSION.get(index), "");
                    getLastQuotev10(quoteObj, item);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Copies one quoteResponse entry into item.quote. Fields are written in order, so a missing
     * field stops the copy there. Earlier fields keep their new values and later ones keep their
     * old values.
     */
    private void getLastQuote(JSONObject eqobj, EqItem item) {
        try {
            // regularMarketTime.raw is in seconds and is stored as a millisecond string, for
            // example 1700000000 becomes "1700000000000".
            item.quote.lastupdate = Long.toString(eqobj.getJSONObject("regularMarketTime").getLong("raw") * 1000);
            item.quote.lastPrice = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketPrice").getString("raw"));
            item.quote.change = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChange").getString("raw"));
            item.quote.pChange = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChangePercent").getString("raw"));
            // Derived rather than read, for example lastPrice 105.5 and change 2.5 give prevclose
            // 103.0.
            item.quote.prevclose = item.quote.lastPrice - item.quote.change;
        } catch (JSONException ignored) {

        }
    }

    /**
     * Reads a v10 "price" object. Here regularMarketTime is a bare number rather than an object
     * with "raw".
     */
    private void getLastQuotev10(JSONObject eqobj, EqItem item) {
        try {
            item.quote.lastupdate = Long.toString(eqobj.getLong("regularMarketTime") * 1000);

            item.quote.lastPrice = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketPrice").getString("raw"));
            item.quote.change = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChange").getString("raw"));
            // The raw value is a fraction and is multiplied by 100, for example 0.0123 becomes
            // 1.23.
            item.quote.pChange = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChangePercent").getString("raw")) * 100f;
            item.quote.prevclose = item.quote.lastPrice - item.quote.change;
        } catch (JSONException ignored) {

        }
    }

    /**
     * Reads data.items and returns one map with "code" and "name" per matching item. An item is
     * kept only when its "exch" has an entry in YAHOO_REVERSE_MAP and that mapped value is in the
     * country's SEARCH_CODE_MAP list.
     */
    public List<HashMap<String, String>> parseSearch(JSONObject stockjson, String country) {
        List<HashMap<String, String>> result = new ArrayList<>();
        try {
            JSONObject quotes = stockjson.getJSONObject("data");
            JSONArray stocks = quotes.getJSONArray("items");
            for (int i = 0; i < stocks.length(); i++) {
                JSONObject eqobj = (JSONObject) stocks.get(i);
                String exch = Constants.YAHOO_REVERSE_MAP.get(eqobj.getString("exch"));
                if (null == exch) {
                    continue;
                }
                // If country has no list, iterating null throws NullPointerException on the first
                // item that passed the exch check. The generic catch then returns the items
                // gathered so far.
                List<String> searchCodes = Constants.SEARCH_CODE_MAP.get(country);
                for (String searchCode : searchCodes) {
                    if (exch.equals(searchCode)) {
                        HashMap<String, String> s = new HashMap<>(2);
                        // The extension is looked up by searchCode, which equals exch at this
                        // point. For example exch "E", symbol "ABC.S" and extension ".S" give code
                        // "E:ABC".
                        String code = exch + ":" + eqobj.getString("symbol").replace(Constants.YAHOO_INDEX_EXTENSION.get(searchCode), "");
                        s.put("code", code);
                        s.put("name", eqobj.getString("name"));
                        result.add(s);
                        // Stops at the first match so one search item adds at most one entry.
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Filters by the symbol's dotted suffix instead of an exchange field. The suffix must be in
     * the country's YAHOO_COUNTRY_INDEXEXT list and have an exchange in YAHOO_COUNTRY_INDEX.
     */
    public List<HashMap<String, String>> parseSearchv1(JSONObject stockjson, String country) {
        List<HashMap<String, String>> result = new ArrayList<>();
        try {
            JSONObject quotes = stockjson.getJSONObject("data");
            JSONArray stocks = quotes.getJSONArray("items");
            for (int i = 0; i < stocks.length(); i++) {
                JSONObject eqobj = (JSONObject) stocks.get(i);
                String symbol = eqobj.getString("symbol");
                // This lookup depends only on country. When it is null, every item is skipped
                // and the list comes back empty.
                List<String> exList = Constants.YAHOO_COUNTRY_INDEXEXT.get(country);
                if (null == exList) {
                    continue;
                }
                // split treats the dot literally. Only the second piece is used, so "A.B.C" yields
                // ".B", and symbols without a dot are skipped.
                String[] sEx = symbol.split("\\.");
                if (sEx.length > 1) {
                    String ex = "." + sEx[1];
                    if (exList.contains(ex)) {
                        String exch = Constants.YAHOO_COUNTRY_INDEX.get(ex);
                        if (null == exch) {
                            continue;
                        }
                        HashMap<String, String> s = new HashMap<>(2);
                        // replace removes every occurrence of the suffix, for example "ABC.XY"
                        // with ".XY" and exchange "EX" gives "EX:ABC".
                        String code = exch + ":" + symbol.replace(ex, "");
                        s.put("code", code);
                        s.put("name", eqobj.getString("name"));
                        result.add(s);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Applies the same suffix filtering as parseSearchv1, but reads the top-level "quotes" array
     * and takes the name from "longname".
     */
    public List<HashMap<String, String>> parseSearchv2(JSONObject stockjson, String country) {
        List<HashMap<String, String>> result = new ArrayList<>();
        try {
            JSONArray stocks = stockjson.getJSONArray("quotes");
            for (int i = 0; i < stocks.length(); i++) {
                JSONObject eqobj = (JSONObject) stocks.get(i);
                String symbol = eqobj.getString("symbol");
                List<String> exList = Constants.YAHOO_COUNTRY_INDEXEXT.get(country);
                if (null == exList) {
                    continue;
                }
                String[] sEx = symbol.split("\\.");
                if (sEx.length > 1) {
                    String ex = "." + sEx[1];
                    if (exList.contains(ex)) {
                        String exch = Constants.YAHOO_COUNTRY_INDEX.get(ex);
                        if (null == exch) {
                            continue;
                        }
                        HashMap<String, String> s = new HashMap<>(2);
                        String code = exch + ":" + symbol.replace(ex, "");
                        s.put("code", code);
                        // A kept item without "longname" throws JSONException, which ends the
                        // loop. The list gathered so far is still returned.
                        s.put("name", eqobj.getString("longname"));
                        result.add(s);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills a new StockName from the first quoteResponse result only. It never returns null.
     * Fields are set in order, so any exception leaves the remaining fields as the StockName
     * constructor left them.
     */
    public StockName parseDetail(String jsonStr) {
        StockName s = new StockName();
        try {
            JSONObject stockjson = new JSONObject(jsonStr);
            JSONObject resp = stockjson.getJSONObject("quoteResponse");
            JSONArray stockJsonArray = resp.getJSONArray("result");
            JSONObject eqobj = (JSONObject) stockJsonArray.get(0);
            s.code = eqobj.getString("symbol");
            // Unlike the v10 readers, this stores the formatted "fmt" text rather than a
            // millisecond count.
            s.lastupdate = eqobj.getJSONObject("regularMarketTime").getString("fmt");
            s.lastprice = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketPrice").getString("raw"));
            s.change = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChange").getString("raw"));
            s.pchange = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChangePercent").getString("raw"));
            s.daylow = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketDayLow").getString("raw"));
            s.dayhigh = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketDayHigh").getString("raw"));
            s.high52 = StringFormatter.toFloat(eqobj.getJSONObject("fiftyTwoWeekHigh").getString("raw"));
            s.low52 = StringFormatter.toFloat(eqobj.getJSONObject("fiftyTwoWeekLow").getString("raw"));
            s.open = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketOpen").getString("raw"));
            s.volume = eqobj.getJSONObject("regularMarketVolume").getString("fmt");
            s.prevclose = s.lastprice - s.change;
            // Html.fromHtml decodes entities and tags, for example "A &amp; B" becomes "A & B". If
            // neither name key exists, getString throws, and eps, divyield, pb and pe stay unset.
            if (eqobj.has("longName")) {
                s.compname = Html.fromHtml(eqobj.getString("longName")).toString();
            } else {
                s.compname = Html.fromHtml(eqobj.getString("shortName")).toString();
            }
            // eps, pb and pe parse the "fmt" text, while divyield and the price fields parse
            // "raw".
            s.eps = StringFormatter.toFloat(eqobj.getJSONObject("epsTrailingTwelveMonths").getString("fmt"));
            s.divyield = StringFormatter.toFloat(eqobj.getJSONObject("trailingAnnualDividendYield").getString("raw"));
            s.pb = StringFormatter.toFloat(eqobj.getJSONObject("priceToBook").getString("fmt"));
            s.pe = StringFormatter.toFloat(eqobj.getJSONObject("trailingPE").getString("fmt"));

        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * Works like parseDetail for the quoteSummary shape. Here the 52-week high and low are read
     * last, so a missing eps, dividend, pb or pe field leaves them unset.
     */
    public StockName parseDetailv10(String jsonStr) {
        StockName s = new StockName();
        try {
            JSONObject stockjson = new JSONObject(jsonStr);
            JSONObject resp = stockjson.getJSONObject("quoteSummary");
            JSONArray stockJsonArray = resp.getJSONArray("result");
            JSONObject stockObj = (JSONObject) stockJsonArray.get(0);
            JSONObject eqobj = stockObj.getJSONObject("price");
            s.code = eqobj.getString("symbol");
            // regularMarketTime is a plain number of seconds here, kept as milliseconds like the
            // other v10 readers, not as the formatted "fmt" string parseDetail uses.
            s.lastupdate = Long.toString(eqobj.getLong("regularMarketTime") * 1000);
            s.lastprice = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketPrice").getString("raw"));
            s.change = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChange").getString("raw"));
            // Scaled by 100 from a fraction, matching getLastQuotev10.
            s.pchange = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChangePercent").getString("raw")) * 100f;
            s.daylow = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketDayLow").getString("raw"));
            s.dayhigh = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketDayHigh").getString("raw"));
            s.open = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketOpen").getString("raw"));
            s.volume = eqobj.getJSONObject("regularMarketVolume").getString("fmt");
            s.prevclose = s.lastprice - s.change;
            if (eqobj.has("longName")) {
                s.compname = Html.fromHtml(eqobj.getString("longName")).toString();
            } else {
                s.compname = Html.fromHtml(eqobj.getString("shortName")).toString();
            }
            s.eps = StringFormatter.toFloat(eqobj.getJSONObject("epsTrailingTwelveMonths").getString("fmt"));
            s.divyield = StringFormatter.toFloat(eqobj.getJSONObject("trailingAnnualDividendYield").getString("raw"));
            s.pb = StringFormatter.toFloat(eqobj.getJSONObject("priceToBook").getString("fmt"));
            s.pe = StringFormatter.toFloat(eqobj.getJSONObject("trailingPE").getString("fmt"));
            s.high52 = StringFormatter.toFloat(eqobj.getJSONObject("fiftyTwoWeekHigh").getString("raw"));
            s.low52 = StringFormatter.toFloat(eqobj.getJSONObject("fiftyTwoWeekLow").getString("raw"));

        } catch (Exception ignored) {

        }
        return s;
    }

    /**
     * Updates indexList in place from a quoteResponse reply. indexMap gives one position per
     * symbol. A symbol missing from indexMap unboxes null and throws NullPointerException. Only
     * JSONException is caught here, so that exception reaches the caller.
     */
    public <T extends StockName> void parseIndexQuoteArray(String jsonStr, List<T> indexList, Map<String, Integer> indexMap) {
        try {
            JSONObject stockjson = new JSONObject(jsonStr);
            JSONObject resp = stockjson.getJSONObject("quoteResponse");
            JSONArray stockJsonArray = resp.getJSONArray("result");

            for (int i = 0; i < stockJsonArray.length(); i++) {
                JSONObject eqobj = (JSONObject) stockJsonArray.get(i);
                String symb = eqobj.getString("symbol");
                StockName s = indexList.get(indexMap.get(symb));
                s.lastprice = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketPrice").getString("raw"));
                s.change = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChange").getString("raw"));
                s.pchange = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChangePercent").getString("raw"));
                s.prevclose = s.lastprice - s.change;
                // Set after the price fields, so a missing time field leaves the previous
                // lastupdate while the prices are already new. That JSONException also skips all
                // later results.
                s.lastupdate = Long.toString(eqobj.getJSONObject("regularMarketTime").getLong("raw") * 1000);
            }

        } catch (JSONException ignored) {

        }
    }

    /**
     * Quote-summary counterpart of parseIndexQuoteArray. Each result's fields are read from
     * "price", the time is a bare seconds number, and pchange is scaled by 100.
     */
    public <T extends StockName> void parseIndexQuoteArrayv10(String jsonStr, List<T> indexList, Map<String, Integer> indexMap) {
        try {
            JSONObject stockjson = new JSONObject(jsonStr);
            JSONObject quoteSummary = stockjson.getJSONObject("quoteSummary");
            JSONArray stockJsonArray = quoteSummary.getJSONArray("result");
            for (int i = 0; i < stockJsonArray.length(); i++) {
                JSONObject stockObj = (JSONObject) stockJsonArray.get(i);
                JSONObject eqobj = stockObj.getJSONObject("price");
                String symb = eqobj.getString("symbol");
                StockName s = indexList.get(indexMap.get(symb));
                s.lastprice = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketPrice").getString("raw"));
                s.change = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChange").getString("raw"));
                s.pchange = StringFormatter.toFloat(eqobj.getJSONObject("regularMarketChangePercent").getString("raw")) * 100f;
                s.prevclose = s.lastprice - s.change;
                s.lastupdate = Long.toString(eqobj.getLong("regularMarketTime") * 1000);
            }

        } catch (JSONException ignored) {

        }
    }

    /**
     * Builds one ChartData per timestamp, then fills each field by index from the parallel arrays
     * in indicators.quote[0]. An empty string gives an empty list. A null string throws
     * NullPointerException, because the check sits outside the try.
     */
    public List<ChartData> parseChartData(String jsonStr) {
        List<ChartData> result = new ArrayList<>();
        if (!jsonStr.isEmpty()) {
            try {
                JSONObject stockjson = new JSONObject(jsonStr);
                JSONObject chartObj = stockjson.getJSONObject("chart");
                JSONArray resultArray = chartObj.getJSONArray("result");
                JSONObject obj = (JSONObject) resultArray.get(0);
                JSONArray timestampArray = obj.getJSONArray("timestamp");
                for (int i = 0; i < timestampArray.length(); i++) {
                    ChartData point = new ChartData();
                    // Timestamps are seconds and are stored as milliseconds.
                    point.trade_time = timestampArray.getLong(i) * 1000;
                    result.add(point);
                }
                JSONArray quoteArray = obj.getJSONObject("indicators").getJSONArray("quote");
                obj = (JSONObject) quoteArray.get(0);
                JSONArray closeArray = obj.getJSONArray("close");
                for (int i = 0; i < closeArray.length(); i++) {
                    // A value array longer than timestamps makes result.get throw
                    // IndexOutOfBoundsException. The catch then returns the points with only the
                    // fields filled so far.
                    result.get(i).last_price = StringFormatter.toFloat(closeArray.getString(i));
                }
                JSONArray lowArray = obj.getJSONArray("low");
                for (int i = 0; i < lowArray.length(); i++) {
                    result.get(i).low_price = StringFormatter.toFloat(lowArray.getString(i));
                }
                JSONArray highArray = obj.getJSONArray("high");
                for (int i = 0; i < highArray.length(); i++) {
                    result.get(i).high_price = StringFormatter.toFloat(highArray.getString(i));
                }
                JSONArray openArray = obj.getJSONArray("open");
                for (int i = 0; i < openArray.length(); i++) {
                    result.get(i).open_price = StringFormatter.toFloat(openArray.getString(i));
                }
                JSONArray volArray = obj.getJSONArray("volume");
                for (int i = 0; i < volArray.length(); i++) {
                    result.get(i).volume = StringFormatter.toInteger(volArray.getString(i));
                }
                // Drop points that have no closing price
                Iterator<ChartData> li = result.listIterator();
                while (li.hasNext()) {
                    // The test is an exact comparison with 0, so a point whose close parses to 0
                    // is removed too.
                    if (li.next().last_price == 0) {
                        li.remove();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
