/*
 * Parses MCX commodity JSON responses, each wrapped as a d.Data array, into Commodity lists for
 * the plain, futures and spot views. Each method builds one Commodity per entry. If the JSON is
 * malformed or an entry lacks a key it reads, the method returns null and discards the rows
 * already built. The futures and spot parsers also turn a millisecond timestamp held in
 * parentheses into US-formatted text, falling back to the current time when the parentheses are
 * absent or the value is not a number.
 */
package com.privenix.stockdata.india.parser;

import com.privenix.stockdata.model.Commodity;
import com.privenix.utils.common.StringFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McxIndiaJsonParsor {

    /**
     * pchange is read as a JSON number while the prices are read as strings, and change is derived
     * as last price minus previous close, so 5120 and 5100 give 20.
     */
    public List<Commodity> parse(final String response) {
        try {
            final JSONObject jsonResp = new JSONObject(response);
            final JSONObject jsonD = jsonResp.getJSONObject("d");
            final JSONArray jsonData = jsonD.getJSONArray("Data");
            final List<Commodity> commoditiesList = new ArrayList<Commodity>(jsonData.length());
            for (int i = 0; i < jsonData.length(); i++) {
                final JSONObject obj = (JSONObject) jsonData.get(i);
                final Commodity commodity = new Commodity();
                commodity.code = obj.getString("Symbol");
                commodity.lastprice = StringFormatter.toFloat(obj.getString("LTP"));
                commodity.expiry = obj.getString("ExpiryDate");
                commodity.prevclose = StringFormatter.toFloat(obj.getString("PreviousClosed"));
                commodity.pchange = (float) obj.getDouble("PercentChange");
                commodity.change = commodity.lastprice - commodity.prevclose;
                commoditiesList.add(commodity);
            }
            return commoditiesList;
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike parse, change and pchange are read from AbsoluteChange and PercentChange, and the
     * previous close key is PreviousClose rather than PreviousClosed.
     */
    public List<Commodity> parseFuture(final String response) {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy - hh:mm a", Locale.US);
        try {
            final JSONObject jsonResp = new JSONObject(response);
            final JSONObject jsonD = jsonResp.getJSONObject("d");
            final JSONArray jsonData = jsonD.getJSONArray("Data");
            final List<Commodity> commoditiesList = new ArrayList<Commodity>(jsonData.length());
            for (int i = 0; i < jsonData.length(); i++) {
                final JSONObject obj = (JSONObject) jsonData.get(i);
                final Commodity commodity = new Commodity();
                commodity.expiry = obj.getString("ExpiryDate");
                commodity.dayhigh = StringFormatter.toFloat(obj.getString("High"));
                commodity.daylow = StringFormatter.toFloat(obj.getString("Low"));
                commodity.open = StringFormatter.toFloat(obj.getString("Open"));
                commodity.prevclose = StringFormatter.toFloat(obj.getString("PreviousClose"));
                commodity.code = obj.getString("Symbol");
                commodity.lastprice = StringFormatter.toFloat(obj.getString("LTP"));
                commodity.change = StringFormatter.toFloat(obj.getString("AbsoluteChange"));
                commodity.pchange = StringFormatter.toFloat(obj.getString("PercentChange"));
                commodity.volume = obj.getInt("Volume");
                // the trade time is a millisecond timestamp between parentheses
                final String lastTradeTime = obj.getString("LTT");
                // Only the first '(' and the first ')' are used, so x(1000)y reads 1000
                // milliseconds after the epoch, formatted in the default time zone.
                final int fIndex = lastTradeTime.indexOf('(');
                final int eIndex = lastTradeTime.indexOf(')');
                if (fIndex != -1 && eIndex != -1)
                    try {
                        commodity.lastupdate = sdf.format(Long.parseLong(lastTradeTime.substring(fIndex + 1, eIndex)));
                    } catch (final NumberFormatException n) {
                        // A non-numeric value between the parentheses falls back to the current
                        // time, as does text missing either parenthesis.
                        commodity.lastupdate = sdf.format(Calendar.getInstance().getTime());
                    }
                else
                    commodity.lastupdate = sdf.format(Calendar.getInstance().getTime());
                commodity.unit = obj.getString("Unit");
                commoditiesList.add(commodity);
            }
            return commoditiesList;
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Spot rows carry a location and an absolute change but no previous close, so prevclose and
     * pchange are not set here.
     */
    public List<Commodity> parseSpot(final String response) {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy - hh:mm a", Locale.US);
        try {
            final JSONObject jsonResp = new JSONObject(response);
            final JSONObject jsonD = jsonResp.getJSONObject("d");
            final JSONArray jsonData = jsonD.getJSONArray("Data");
            final List<Commodity> commoditiesList = new ArrayList<Commodity>(jsonData.length());
            for (int i = 0; i < jsonData.length(); i++) {
                final JSONObject obj = (JSONObject) jsonData.get(i);
                final Commodity commodity = new Commodity();
                commodity.code = obj.getString("Symbol");
                commodity.lastprice = StringFormatter.toFloat(obj.getString("TodaysSpotPrice"));
                commodity.location = obj.getString("Location");
                commodity.change = (float) obj.getDouble("Change");
                final String lastTradeTime = obj.getString("Date");
                final int fIndex = lastTradeTime.indexOf('(');
                final int eIndex = lastTradeTime.indexOf(')');
                // The Date text is handled the same way as LTT in parseFuture, with the same
                // current-time fallback.
                if (fIndex != -1 && eIndex != -1)
                    try {
                        commodity.lastupdate = sdf.format(Long.parseLong(lastTradeTime.substring(fIndex + 1, eIndex)));
                    } catch (final NumberFormatException n) {
                        commodity.lastupdate = sdf.format(Calendar.getInstance().getTime());
                    }
                else
                    commodity.lastupdate = sdf.format(Calendar.getInstance().getTime());
                commodity.unit = obj.getString("Unit");
                commoditiesList.add(commodity);
            }
            return commoditiesList;
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
