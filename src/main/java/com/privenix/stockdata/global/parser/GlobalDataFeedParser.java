/*
 * Turns the global data feed's JSON responses into the app's model objects, either returning new
 * lists or writing into objects the caller passes in. Search responses are read from an
 * INSTRUMENTS array and history from an OHLC array. Quote arrays are matched back to list
 * positions by looking up each lowercased identifier in a caller-supplied map of indexes. The
 * private GetLastQuote and GetLastQuoteShort share the price and change math, and only the first
 * also refreshes prevclose. JSON errors are caught inside each method, so callers keep whatever
 * was parsed before a failure.
 */
package com.privenix.stockdata.global.parser;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoDetail;
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalDataFeedParser {
    /**
     * JSON key names read from feed responses.
     */
    private static final String INSTRUMENTS = "INSTRUMENTS";
    private static final String EXPIRY = "EXPIRY";
    private static final String TRADESYMBOL = "TRADESYMBOL";
    private static final String IDENTIFIER = "IDENTIFIER";
    private static final String STRIKEPRICE = "STRIKEPRICE";
    private static final String PRODUCT = "PRODUCT";
    private static final String NAME = "NAME";
    private static final String OPTIONTYPE = "OPTIONTYPE";
    private static final String QUOTATIONLOT = "QUOTATIONLOT";
    private static final String INSTRUMENTIDENTIFIER = "INSTRUMENTIDENTIFIER";
    private static final String TOTALQTYTRADED = "TOTALQTYTRADED";
    private static final String LASTTRADEPRICE = "LASTTRADEPRICE";
    private static final String CLOSE = "CLOSE";
    private static final String TRADEDQTY = "TRADEDQTY";
    private static final String HIGH = "HIGH";
    private static final String LOW = "LOW";
    private static final String OPEN = "OPEN";
    private static final String LASTTRADETIME = "LASTTRADETIME";
    private static final String OHLC = "OHLC";
    private static final String OPENINTEREST = "OPENINTEREST";
    private static final String BUYPRICE = "BUYPRICE";
    private static final String BUYQTY = "BUYQTY";
    private static final String SELLQTY = "SELLQTY";
    private static final String SELLPRICE = "SELLPRICE";
    /**
     * Used only to log quote-array entries whose identifier is not in the wanted map.
     */
    private final FirebaseAnalytics firebaseAnalytics;

    public GlobalDataFeedParser(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Sets prevclose before the short update so that change and pChange use the new close. If
     * CLOSE is missing, the JSONException skips the whole update and the quote keeps its old
     * values.
     */
    private void GetLastQuote(JSONObject object,Quote quote) {
        try {
            quote.prevclose = StringFormatter.toFloat(object.getString(CLOSE));
            GetLastQuoteShort(object,quote);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Computes change against the prevclose already held in quote: a last price of 105 and a
     * prevclose of 100 give change 5 and pChange 5, while a zero prevclose sets both to 0.
     * lastupdate is read last, so a missing LASTTRADETIME leaves the price fields updated but the
     * old lastupdate in place.
     */
    private void GetLastQuoteShort(JSONObject object,Quote quote)  {
        try {
            quote.lastPrice = StringFormatter.toFloat(object.getString(LASTTRADEPRICE));
            if(quote.prevclose==0) {
                quote.pChange = quote.change = 0;
            }
            else {
                quote.change = quote.lastPrice - quote.prevclose;
                quote.pChange = quote.change * 100 / quote.prevclose;
            }
            quote.lastupdate = object.getString(LASTTRADETIME);
        } catch (JSONException ignore) {
        }
    }



    /**
     * Creates one ChartData per OHLC entry, with CLOSE as the last price, TRADEDQTY as an int
     * volume and LASTTRADETIME as a long trade time. A JSONException ends parsing and returns the
     * candles read so far, or an empty list.
     */
    public List<ChartData> parseGetHistory(String json) {
        List<ChartData> dataList = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Getting JSON Array node
            JSONArray data = jsonObj.getJSONArray(OHLC);
            JSONObject dataInfo;
            for (int i = 0; i < data.length(); i++) {
                dataInfo = data.getJSONObject(i);
                ChartData chartData = new ChartData();
                chartData.open_price = StringFormatter.toFloat(dataInfo.getString(OPEN));
                chartData.low_price = StringFormatter.toFloat(dataInfo.getString(LOW));
                chartData.high_price = StringFormatter.toFloat(dataInfo.getString(HIGH));
                chartData.last_price = StringFormatter.toFloat(dataInfo.getString(CLOSE));
                chartData.volume = dataInfo.getInt(TRADEDQTY);
                chartData.trade_time = dataInfo.getLong(LASTTRADETIME);
                dataList.add(chartData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * In EXPIRY mode, collects each instrument's expiry and writes its lot size to stock.unit, so
     * the last instrument's lot wins; the long is cast to int. Any other mode collects strike
     * prices instead.
     */
    public List<String> parseGetInstrumentsOnSearch(String json, PortfolioStock stock, FoDataType foDataType) {
        List<String> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray data = jsonObj.getJSONArray(INSTRUMENTS);
            for (int i = 0; i < data.length(); i++) {
                JSONObject instrument = (JSONObject) data.get(i);
                if(foDataType.equals(FoDataType.EXPIRY)){
                    items.add(instrument.getString(EXPIRY));
                    stock.unit = (int) instrument.getLong(QUOTATIONLOT);
                }else // strike price
                {
                    items.add(instrument.getString(STRIKEPRICE));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Maps each instrument to a StockFutureDetail: IDENTIFIER becomes code and TRADESYMBOL becomes
     * display_code. On error it returns the entries read so far.
     */
    public List<StockFutureDetail> parseGetInstrumentsOnSearchFo(String json) {
        List<StockFutureDetail> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray data = jsonObj.getJSONArray(INSTRUMENTS);
            for (int i = 0; i < data.length(); i++) {
                JSONObject instrument = (JSONObject) data.get(i);
                StockFutureDetail item = new StockFutureDetail();
                item.display_code = instrument.getString(TRADESYMBOL);
                item.compname = instrument.getString(PRODUCT);
                item.expiry = instrument.getString(EXPIRY);
                item.code = instrument.getString(IDENTIFIER);
                item.derivativeType = instrument.getString(NAME);
                item.optionType = instrument.getString(OPTIONTYPE);
                item.strikePrice = instrument.getString(STRIKEPRICE);
                items.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Like parseGetInstrumentsOnSearchFo, but builds FoItems with only info set. Both compname and
     * code come from PRODUCT, and no quote is assigned here.
     */
    public List<FoItem> parseGetInstrumentsOnSearchFov2(String json) {
        List<FoItem> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray data = jsonObj.getJSONArray(INSTRUMENTS);
            for (int i = 0; i < data.length(); i++) {
                JSONObject instrument = (JSONObject) data.get(i);
                FoItem item = new FoItem();
                item.info = new FoInfo();
                item.info.compname = instrument.getString(PRODUCT);
                item.info.expiry = instrument.getString(EXPIRY);
                item.info.code = instrument.getString(PRODUCT);
                item.info.derivativeType = instrument.getString(NAME);
                item.info.optionType = instrument.getString(OPTIONTYPE);
                item.info.strikePrice = instrument.getString(STRIKEPRICE);
                items.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Fills a StockFutureDetail from a single quote object, and pchange is 0 when prevclose is 0.
     * A missing key stops parsing at that field, leaving the fields before it set.
     */
    public void parseGetLastQuote(String json, StockFutureDetail stockFutureDetail) {
        try {
            JSONObject data = new JSONObject(json);
            stockFutureDetail.lastupdate = data.getString(LASTTRADETIME);
            stockFutureDetail.lastprice = StringFormatter.toFloat(data.getString(LASTTRADEPRICE));
            stockFutureDetail.prevclose = StringFormatter.toFloat(data.getString(CLOSE));
            stockFutureDetail.dayhigh = StringFormatter.toFloat(data.getString(HIGH));
            stockFutureDetail.daylow = StringFormatter.toFloat(data.getString(LOW));
            stockFutureDetail.open = StringFormatter.toFloat(data.getString(OPEN));
            stockFutureDetail.volume = data.getString(TOTALQTYTRADED);
            stockFutureDetail.change = stockFutureDetail.lastprice - stockFutureDetail.prevclose;
            stockFutureDetail.pchange = stockFutureDetail.prevclose == 0 ? 0 : stockFutureDetail.change * 100 / stockFutureDetail.prevclose;
            stockFutureDetail.marketLot = StringFormatter.toInteger(data.getString(QUOTATIONLOT));
            stockFutureDetail.buyPrice = StringFormatter.toFloat(data.getString(BUYPRICE));
            stockFutureDetail.buyVolume = StringFormatter.toInteger(data.getString(BUYQTY));
            stockFutureDetail.sellPrice = StringFormatter.toFloat(data.getString(SELLPRICE));
            stockFutureDetail.sellVolume = StringFormatter.toInteger(data.getString(SELLQTY));
            stockFutureDetail.openInterest = StringFormatter.toInteger(data.getString(OPENINTEREST));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each array entry's INSTRUMENTIDENTIFIER, lowercased, selects the indexes in items that
     * receive the full quote, so one entry can update several items. items may mix FoItem and
     * EqItem, and items of any other type are skipped.
     */
    public void parseGetLastQuoteArray(String resp, List<?> items, Map<String,List<Integer>> wantedIndexes) {
        try {
            // A response that is not an array, or a malformed entry, ends parsing silently, and
            // updates already applied are kept.
            JSONArray data = new JSONArray(resp);
            for (int i = 0; i < data.length(); i++) {
                JSONObject result = (JSONObject) data.get(i);
                String instrumentIdentifier = result.getString(INSTRUMENTIDENTIFIER).toLowerCase();
                List<Integer> indexes = wantedIndexes.get(instrumentIdentifier);
                // An identifier missing from the map is logged to Firebase Analytics together with
                // the whole map, and parsing moves on to the next entry.
                if(indexes == null){
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, instrumentIdentifier+" not in "+wantedIndexes.toString());
                    firebaseAnalytics.logEvent("parseGetLastQuoteArray", bundle);
                }else {
                    for (Integer index : indexes) {
                        Object item = items.get(index);
                        if (item instanceof FoItem) {
                            GetLastQuote(result, ((FoItem) item).quote);
                        }else if (item instanceof EqItem) {
                            GetLastQuote(result, ((EqItem) item).quote);
                        }
                    }
                }
            }

        } catch (JSONException ignore) {
        }
    }

    /**
     * Uses the same matching as parseGetLastQuoteArray, but each item gets only the short update,
     * so its existing prevclose is kept.
     */
    public void parseGetLastQuoteArrayShort(String json, List<?> items, Map<String,List<Integer>> wantedIndexes) {
        try {
            JSONArray data = new JSONArray(json);
            for (int i = 0; i < data.length(); i++) {
                JSONObject result = (JSONObject) data.get(i);
                String instrumentIdentifier = result.getString(INSTRUMENTIDENTIFIER).toLowerCase();
                List<Integer> indexes = wantedIndexes.get(instrumentIdentifier);
                if(indexes == null){
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, instrumentIdentifier+" not in "+wantedIndexes.toString());
                    firebaseAnalytics.logEvent("parseGetLastQuoteArrayShort", bundle);
                }else {
                    for (Integer index : indexes) {
                        Object item = items.get(index);
                        if (item instanceof FoItem) {
                            GetLastQuoteShort(result, ((FoItem) item).quote);
                        }else if (item instanceof EqItem) {
                            GetLastQuoteShort(result, ((EqItem) item).quote);
                        }
                    }
                }
            }

        } catch (JSONException ignore) {
        }
    }


    /**
     * Builds one map per instrument: code from TRADESYMBOL, name from PRODUCT, and extra as
     * product, identifier, expiry, name and option type joined by colons with a trailing colon, as
     * in P:I:E:N:O:.
     */
    public List<HashMap<String, String>> parseGetInstrumentsOnSearch(String json) {
        List<HashMap<String, String>> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray data = jsonObj.getJSONArray(INSTRUMENTS);
            for (int i = 0; i < data.length(); i++) {
                JSONObject instrument = (JSONObject) data.get(i);
                HashMap<String,String> stock = new HashMap<>();
                stock.put("code", instrument.getString(TRADESYMBOL));
                stock.put("name", instrument.getString(PRODUCT));
                stock.put("extra", instrument.getString(PRODUCT)+":"+instrument.getString(IDENTIFIER)+":"+instrument.getString(EXPIRY)+":"+instrument.getString(NAME)+":"+instrument.getString(OPTIONTYPE)+":");
                items.add(stock);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Replaces quote and detail with new objects before reading, so values from an earlier call
     * are not carried over, including fields not read here. On a missing key, the item keeps the
     * partly filled new objects.
     */
    public void parseGetLastQuote(String json, FoItem item) {
        try {
            JSONObject data = new JSONObject(json);

            item.quote = new Quote();
            item.detail = new FoDetail();

            item.quote.lastPrice = StringFormatter.toFloat(data.getString(LASTTRADEPRICE));
            item.detail.prevclose = StringFormatter.toFloat(data.getString(CLOSE));
            item.detail.dayhigh = StringFormatter.toFloat(data.getString(HIGH));
            item.detail.daylow = StringFormatter.toFloat(data.getString(LOW));
            item.detail.open = StringFormatter.toFloat(data.getString(OPEN));
            item.detail.volume = data.getString(TOTALQTYTRADED);
            item.quote.change = item.quote.lastPrice - item.detail.prevclose;
            item.quote.pChange = item.detail.prevclose == 0 ? 0 : item.quote.change * 100 / item.detail.prevclose;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses whether the stock-taking parseGetInstrumentsOnSearch collects expiries or strike
     * prices.
     */
    public enum FoDataType {EXPIRY,STRIKE_PRICE}

    /**
     * prevclose is taken from CLOSE only while it is 0, so a close set earlier by a call or by the
     * caller is kept, and change and pchange are measured against it.
     */
    public void parseGetLastQuote(String json, StockName stockName) {
        try {
            JSONObject data = new JSONObject(json);

            stockName.lastprice = StringFormatter.toFloat(data.getString(LASTTRADEPRICE));
            if (stockName.prevclose == 0) stockName.prevclose = StringFormatter.toFloat(data.getString(CLOSE));
            stockName.dayhigh = StringFormatter.toFloat(data.getString(HIGH));
            stockName.daylow = StringFormatter.toFloat(data.getString(LOW));
            stockName.open = StringFormatter.toFloat(data.getString(OPEN));
            stockName.volume = data.getString(TOTALQTYTRADED);
            stockName.change = stockName.lastprice - stockName.prevclose;
            stockName.pchange = stockName.prevclose == 0 ? 0 : stockName.change * 100 / stockName.prevclose;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
