/*
 * Converts three chart text formats into lists of ChartData, each holding a price and a time in
 * epoch milliseconds. Each method returns the points added before a failure instead of throwing.
 * The daytype and ops arguments only affect the NSE parser, where they decide whether dates carry
 * a time of day.
 */
package com.privenix.stockdata.india.parser;

import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.utils.common.StringFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartDataParser {

    /**
     * Takes the part between the first and second "#@#", drops its last character and unescapes \"
     * before parsing the result as a JSON array. Each point's price comes from value, or from
     * value1 when value is absent, and its date must match the US-locale pattern.
     */
    public static ArrayList<ChartData> parseBseChartData(final String formatedResp, final StockChart.DayType daytype, final int ops) {
        JSONArray jsonData = null;
        JSONObject obj = null;
        final ArrayList<ChartData> cData = new ArrayList<ChartData>();
        final DateFormat dateFormat = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss", Locale.US);
        try {
            final String[] formedStr = formatedResp.split("#@#");
            final String payload = formedStr[1];
            final String json = payload.substring(0, payload.length() - 1).replace("\\\"", "\"");

            jsonData = new JSONArray(json);
            for (int i = 0; i < jsonData.length(); i++) {
                final ChartData cd = new ChartData();
                obj = (JSONObject) jsonData.get(i);
                if (obj.has("value"))
                    cd.last_price = StringFormatter.toFloat(obj.getString("value"));
                else
                    cd.last_price = StringFormatter.toFloat(obj.getString("value1"));
                cd.trade_time = dateFormat.parse(obj.getString("date")).getTime();
                cData.add(cd);
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return cData;
    }

    /**
     * Takes the text after the first '@', splits it into '#' lines and skips the first two. A line
     * with three comma fields uses the third as the price, otherwise the second, so 09:15,1,2
     * gives 2 and 09:15,2 also gives 2.
     */
    public static ArrayList<ChartData> parseBseChartDatav0(final String formatedResp, final StockChart.DayType daytype, final int ops) {
        final ArrayList<ChartData> cData = new ArrayList<ChartData>();
        final DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            final String[] formedStr = formatedResp.split("@");
            final String payload = formedStr[1];
            final String[] chartLines = payload.split("#");
            for (int i = 2; i < chartLines.length; i++) {
                final ChartData cd = new ChartData();
                final String[] fields = chartLines[i].split(",");
                try {
                    if (fields.length == 3)
                        cd.last_price = Float.parseFloat(fields[2]);
                    else
                        cd.last_price = Float.parseFloat(fields[1]);
                } catch (final NumberFormatException n) {
                    // An unparsable price becomes 0, and the point is still added.
                    cd.last_price = 0;
                }
                try {
                    // Only a time of day is parsed, so the date part defaults to the epoch date;
                    // on a parse error trade_time is not set, but the point is still kept.
                    cd.trade_time = dateFormat.parse(fields[0]).getTime();
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                cData.add(cd);
            }

        } catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return cData;
    }

    /**
     * Rows are separated by '~' and the first row is skipped; fields are separated by '|', with
     * the date in field 0 and the price in field 4.
     */
    public static ArrayList<ChartData> parseNseChartData(final String formatedResp, final StockChart.DayType daytype, final int ops) {

        final String[] rows = formatedResp.split("~");
        final ArrayList<ChartData> cData = new ArrayList<ChartData>();
        DateFormat dateFormat = null;
        // Only an intraday chart (ops 1 on DAY) carries a time of day.
        if (ops == 1 && daytype == StockChart.DayType.DAY)
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        else
            dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            for (int j = 1; j < rows.length; j++) {
                final ChartData cd = new ChartData();
                final String[] chartdata = rows[j].split("\\|");
                try {
                    // The price is read before the date, so a bad price leaves both unset while a
                    // bad date keeps the price; either way the row is added.
                    cd.last_price = Float.parseFloat(chartdata[4]);
                    cd.trade_time = dateFormat.parse(chartdata[0]).getTime();
                } catch (final NumberFormatException ex) {
                    ex.printStackTrace();
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                cData.add(cd);
            }
        } catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return cData;
    }

}
