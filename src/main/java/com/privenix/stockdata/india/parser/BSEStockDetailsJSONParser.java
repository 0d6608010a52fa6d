/*
 * Turns BSE quote responses into StockName and EqItem fields. Two kinds of input arrive: a
 * '#'-delimited text whose last segment is a comma-separated price list (parse, parsev2), and JSON
 * documents (the rest). Several methods write into an object the caller passes, so a failure part
 * way keeps the fields already written and leaves later ones as they were. The list builders
 * return fresh objects instead: parseIndices and parseMovers return null on a JSON error, while
 * parseStockChart keeps the points read so far. The two parseEqDetail overloads both read the
 * CurrRate and Header objects, one into a StockName and one into an EqItem quote.
 */
package com.privenix.stockdata.india.parser;

import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.StockFinancial;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.utils.common.StringFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSEStockDetailsJSONParser {

    /**
     * The text after the last '#' holds prices in the order prevclose, open, high, low, last, and
     * the fifth '#' segment holds the update time. Example: a#b#c#d#T#10,11,12,9,11.5 gives
     * prevclose 10, open 11, high 12, low 9, last 11.5, then change 1.5 and pchange 15. With no
     * '#' at all, the whole string is read as the price list.
     */
    public StockName parse(final String formatedResponse) {
        final StockName stockName = new StockName();
        final int indexofPrice = formatedResponse.lastIndexOf("#");
        final String[] price = formatedResponse.substring(indexofPrice + 1).split(",");
        final String[] pdetails = formatedResponse.split("#");

        try {
            stockName.lastupdate = pdetails[4];
            stockName.lastprice = StringFormatter.toFloat(price[4]);
            stockName.daylow = StringFormatter.toFloat(price[3]);
            stockName.dayhigh = StringFormatter.toFloat(price[2]);
            stockName.open = StringFormatter.toFloat(price[1]);
            stockName.prevclose = StringFormatter.toFloat(price[0]);
        } catch (ArrayIndexOutOfBoundsException ex) {
            stockName.lastprice = 0;
            stockName.daylow = 0;
            stockName.dayhigh = 0;
            stockName.open = 0;
            stockName.prevclose = 0;
        }
        stockName.index = "BSE";
        // change and pchange are derived rather than read, and they run after the catch, so a
        // zeroed quote still gets values computed from zeros.
        stockName.change = stockName.lastprice - stockName.prevclose;
        stockName.pchange = (stockName.change * 100) / stockName.prevclose;
        return stockName;
    }

    /**
     * Reads the adjusted 52-week values; high52 is written before the low key is read, so a
     * response missing only the low key still updates high52.
     */
    public void parse52Week(final String formatedResponse, final StockName stockData) {
        JSONObject jsonResp = null;
        try {
            jsonResp = new JSONObject(formatedResponse);
            stockData.high52 = StringFormatter.toFloat(jsonResp.getString("Fifty2WkHigh_adj"));
            stockData.low52 = StringFormatter.toFloat(jsonResp.getString("Fifty2WkLow_adj"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites stockData from CurrRate, Cmpname and Header in that order; a missing key stops
     * the method there, keeping the values already written and leaving the rest unchanged.
     */
    public void parseEqDetail(final String formatedResponse, final StockName stockData) {
        JSONObject jsonResp;
        try {
            jsonResp = new JSONObject(formatedResponse);
            final JSONObject currRate = jsonResp.getJSONObject("CurrRate");
            stockData.lastprice = StringFormatter.toFloat(currRate.getString("LTP"));
            stockData.pchange = StringFormatter.toFloat(currRate.getString("PcChg"));
            stockData.change = StringFormatter.toFloat(currRate.getString("Chg"));
            final JSONObject cmpName = jsonResp.getJSONObject("Cmpname");
            stockData.compname = cmpName.getString("FullN");
            final JSONObject header = jsonResp.getJSONObject("Header");
            stockData.dayhigh = StringFormatter.toFloat(header.getString("High"));
            stockData.daylow = StringFormatter.toFloat(header.getString("Low"));
            stockData.open = StringFormatter.toFloat(header.getString("Open"));
            stockData.prevclose = StringFormatter.toFloat(header.getString("PrevClose"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the resultinCr rows for the one titled EPS and reads its v1 and v2 values; a row with
     * no title key ends the scan through the JSONException handler.
     */
    public void parseFinancial(final String formatedResponse, final StockName stockData) {
        JSONObject jsonResp;
        try {
            jsonResp = new JSONObject(formatedResponse);
            final JSONArray jsonArr = jsonResp.getJSONArray("resultinCr");
            final StockFinancial sfv1 = new StockFinancial();
            final StockFinancial sfv2 = new StockFinancial();
            for (int i = 0; i < jsonArr.length(); i++) {
                final JSONObject obj = (JSONObject) jsonArr.get(i);
                if (obj.getString("title").equals("EPS")) {
                    sfv1.eps = obj.getString("v1");
                    sfv2.eps = obj.getString("v2");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first element of a top-level JSON array is read; an empty array makes get(0) throw
     * JSONException, so stockData is left unchanged.
     */
    public void parseIndex(final String formatedResp, final StockName stockData) {
        JSONArray jsonData = null;
        JSONObject obj = null;
        try {
            jsonData = new JSONArray(formatedResp);
            obj = (JSONObject) jsonData.get(0);
            stockData.lastprice = StringFormatter.toFloat(obj.getString("ltp"));
            stockData.pchange = StringFormatter.toFloat(obj.getString("perchg"));
            stockData.change = StringFormatter.toFloat(obj.getString("chg"));
            stockData.lastupdate = obj.getString("dttm");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds one StockName per RealTime entry, each tagged with the given indexName. Any JSON
     * error returns null and discards the rows already built; an empty array gives an empty list.
     */
    public ArrayList<StockName> parseIndices(final String formatedResp, final String indexName) {
        JSONObject jsonData = null;
        JSONArray indexArr = null;
        final ArrayList<StockName> indexes = new ArrayList<StockName>();
        try {
            jsonData = new JSONObject(formatedResp);
            indexArr = jsonData.getJSONArray("RealTime");
            for (int i = 0; i < indexArr.length(); i++) {
                final StockName index = new StockName();
                // The prefix "S&P BSE " is removed, so "S&P BSE SENSEX" becomes the code SENSEX;
                // names without the prefix pass through unchanged.
                index.code = ((JSONObject) indexArr.get(i)).getString("IndexName").replace("S&P BSE ", "");
                index.index = indexName;
                index.lastprice = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("Curvalue"));
                index.pchange = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("ChgPer"));
                index.prevclose = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("Prev_Close"));
                index.change = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("Chg"));
                indexes.add(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return indexes;
    }

    /**
     * Follows the same pattern as parseIndices, but over the Table array with different keys; it
     * also returns null on any JSON error.
     */
    public ArrayList<StockName> parseMovers(final String formatedResp, final String indexName) {
        JSONObject jsonData = null;
        JSONArray indexArr = null;
        final ArrayList<StockName> indexes = new ArrayList<StockName>();
        try {
            jsonData = new JSONObject(formatedResp);
            indexArr = jsonData.getJSONArray("Table");
            for (int i = 0; i < indexArr.length(); i++) {
                final StockName index = new StockName();
                // The code joins the scrip name and scrip code with a colon, so ABC and 500000
                // give ABC:500000.
                index.code = ((JSONObject) indexArr.get(i)).getString("scripname") + ":" + ((JSONObject) indexArr.get(i)).getString("scrip_cd");
                index.index = indexName;
                index.lastprice = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("ltradert"));
                index.pchange = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("change_percent"));
                index.prevclose = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("prevdayclose"));
                index.change = StringFormatter.toFloat(((JSONObject) indexArr.get(i)).getString("change_val"));
                indexes.add(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return indexes;
    }

    /**
     * The Data value is itself a JSON string, so it is parsed a second time to get the array of
     * points. Each dttm is read with the caller's dateFormat into epoch milliseconds. A
     * JSONException, like a bad timestamp, returns the points read before it.
     */
    public ArrayList<ChartData> parseStockChart(final String formatedResp, final DateFormat dateFormat) {
        final ArrayList<ChartData> cData = new ArrayList<ChartData>();
        try {
            final JSONObject jsonData = new JSONObject(formatedResp);
            final String data = jsonData.getString("Data");
            final JSONArray indexArr = new JSONArray(data);
            for (int i = 0; i < indexArr.length(); i++) {
                final ChartData cd = new ChartData();
                final JSONObject jobj = (JSONObject) indexArr.get(i);
                cd.last_price = StringFormatter.toFloat(jobj.getString("vale1"));
                cd.volume = StringFormatter.toInteger(jobj.getString("vole"));
                cd.trade_time = dateFormat.parse(jobj.getString("dttm")).getTime();
                cData.add(cd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            // an unparsable timestamp ends the chart at the points read so far
        }
        return cData;
    }

    /**
     * Works like parse, but writes into stockData.quote, which must already exist. A null quote,
     * short input or bad number is swallowed by the catch, keeping only the fields written before
     * the failure. The update time comes from the fourth '#' segment: "As on " is removed and
     * everything from the first '@' is dropped, so "As on T@x" gives T.
     */
    public void parsev2(final String formatedResponse, final EqItem stockData) {
        final int indexofPrice = formatedResponse.lastIndexOf("#");
        final String[] price = formatedResponse.substring(indexofPrice + 1).split(",");
        final String[] pdetails = formatedResponse.split("#");

        try {
            stockData.quote.lastPrice = StringFormatter.toFloat(price[4]);
            stockData.quote.prevclose = StringFormatter.toFloat(price[0]);
            stockData.quote.change = stockData.quote.lastPrice - stockData.quote.prevclose;
            stockData.quote.pChange = (stockData.quote.change * 100) / stockData.quote.prevclose;
            stockData.quote.lastupdate = pdetails[3].replace("As on ", "").split("@")[0];
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike parsev2, this creates the quote when it is missing, but only after CurrRate has been
     * found, so a response without CurrRate leaves a null quote null. lastupdate is the Header
     * Ason text as sent.
     */
    public void parseEqDetail(final String formatedResponse, final EqItem stockData) {
        JSONObject jsonResp;
        try {
            jsonResp = new JSONObject(formatedResponse);
            final JSONObject currRate = jsonResp.getJSONObject("CurrRate");
            if (stockData.quote == null) {
                stockData.quote = new Quote();
            }
            stockData.quote.lastPrice = StringFormatter.toFloat(currRate.getString("LTP"));
            stockData.quote.pChange = StringFormatter.toFloat(currRate.getString("PcChg"));
            stockData.quote.change = StringFormatter.toFloat(currRate.getString("Chg"));
            final JSONObject header = jsonResp.getJSONObject("Header");
            stockData.quote.prevclose = StringFormatter.toFloat(header.getString("PrevClose"));
            stockData.quote.lastupdate = header.getString("Ason");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
