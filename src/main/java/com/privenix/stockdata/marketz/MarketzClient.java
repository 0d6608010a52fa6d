/*
 * Builds request URLs for a remote quote service and fetches them through RestClient, logging
 * every attempt as a Firebase Analytics event. Each fetch method starts from the endpoint and a
 * path, appends the stored access-key query prefix and its own '&' parameters, then hands the URL
 * to download. download retries and returns either the body or an empty string. getPeriodicity and
 * getPeriod turn a chart's day type and look-back into a query fragment for getHistory and a
 * start/end range in epoch seconds, using the same branch conditions.
 */
package com.privenix.stockdata.marketz;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.utils.net.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

public class MarketzClient {

    /**
     * Trading window in the market zone: getPeriod puts the range end at end_hr:end_min and the
     * range start at start_hr:start_min.
     */
    private static final int start_hr = 9;
    private static final int start_min = 0;
    private static final int end_hr = 16;
    private static final int end_min = 0;
    /**
     * A fixed offset rather than a region zone, so the computed window never shifts for daylight
     * saving.
     */
    private static final String market_timezone = "GMT+05:30";

    private static final String UNKNOWN = "unknown";

    private static final String END_POINT_URL = "https://203.0.113.10:8080/";

    private static final String API_GET_INSTRUMENTS_ON_SEARCH = "GetInstrumentsOnSearch/";

    private static final String API_GET_LAST_QUOTE = "GetLastQuote/";
    /**
     * These two paths have no trailing slash, so the access-key prefix follows the path directly.
     */
    private static final String API_GET_LAST_QUOTE_ARR = "lastquotes";
    private static final String API_GET_LAST_QUOTE_ARR_SHORT = "lastquotesshort";

    private static final String API_GET_HISTORY = "GetHistory/";

    /**
     * Bundle keys written by download: AUTH and DATAUN are flags set to 1, and DATA holds the body
     * length of a successful response.
     */
    private static final String AUTH = "auth";
    private static final String DATA = "data_sz";
    private static final String DATAUN = "dataun";

    /**
     * Holds the whole "?accessKey=" prefix rather than the bare token, so every URL builder
     * appends it straight after the path and then adds '&' parameters.
     */
    private String accessToken;

    /*
    Bundle {
        data_sz=Long
        content=String
        auth=Int
        dataun=Int
    }
     */
    private final FirebaseAnalytics firebaseAnalytics;

    MarketzClient(FirebaseAnalytics firebaseAnalytics,String accessToken){
        this.firebaseAnalytics = firebaseAnalytics;
        this.accessToken = "?accessKey=" + accessToken;
    }

    /**
     * Makes up to three attempts and returns the first body longer than 67 characters. A shorter
     * body is classed by its prefix as an authentication failure, as data unavailable, or as raw
     * content. That body is logged under eventName and followed by a 300 ms pause. An empty string
     * after all attempts tells callers that nothing usable came back.
     */
    public String download(String urlString,String eventName){
        Bundle bundle = new Bundle();
        // retry the download up to three times
        for (int i = 0; i < 3; i++) {
            RestClient.Response response = RestClient.downloadUrl(urlString);
            // The one bundle is reused across attempts, so it is cleared to keep flags from an
            // earlier attempt out of this event.
            bundle.clear();

            // Success is judged by length alone; the content of a long body is not inspected.
            if(response.data.length() > 67) {
                bundle.putLong(DATA,response.data.length());
                firebaseAnalytics.logEvent(eventName, bundle);
                return response.data;
            }
            if(response.data.startsWith("Authentication")){
                bundle.putInt(AUTH,1);
            }else if(response.data.startsWith("Data unavailable")) {
                bundle.putInt(DATAUN,1);
            }else{
                bundle.putString("content",response.data);
            }

            firebaseAnalytics.logEvent(eventName, bundle);

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupt during the pause stops the retries and falls through to the empty
                // result.
                break;
            }
        }
        return "";
    }

    /**
     * Joins the mapped derivative prefix, the code, the upper-cased expiry and the option part
     * with '_'. A CALL with strikePrice "17500.00" ends in "_CE_17500". For non-options the
     * separator added before the branch is followed by another, so the key ends in "__0".
     */
    public String getCommodityIndentifier(FoInfo info) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(Constants.GLOBAL_SF_FO_MAP.get(info.derivativeType));
        stringBuilder.append("_");
        stringBuilder.append(info.code);
        stringBuilder.append("_");
        stringBuilder.append(info.expiry.toUpperCase());
        stringBuilder.append("_");
        if (info.derivativeType.equals("OPTIONS")) {
            // Any optionType other than "CALL" is encoded as PE.
            if (info.optionType.equals("CALL")) {
                stringBuilder.append("CE");
                stringBuilder.append("_");
                // Only a literal ".00" is removed: "17500.00" becomes "17500", while "17500.50" is
                // kept as is.
                stringBuilder.append(info.strikePrice.replace(".00", ""));
            } else {
                stringBuilder.append("PE");
                stringBuilder.append("_");
                stringBuilder.append(info.strikePrice.replace(".00", ""));
            }
        } else {
            stringBuilder.append("_");
            stringBuilder.append("0");
        }
        return stringBuilder.toString();
    }

    /**
     * periodicityPeriod must already be a complete "&periodicity=..&period=.." fragment, as
     * getPeriodicity returns, because it is appended raw. from and to are also appended without
     * encoding.
     */
    public String getHistory(String exchange, String instrumentIdentifier, String periodicityPeriod, String from, String to) {
        StringBuilder sb = new StringBuilder();
        sb.append(END_POINT_URL);
        sb.append(API_GET_HISTORY);
        sb.append(accessToken);

        sb.append("&exchange=");
        sb.append(exchange);
        sb.append(periodicityPeriod);

        try {
            sb.append("&instrumentIdentifier=");
            sb.append(URLEncoder.encode(instrumentIdentifier, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Unlike the other builders, this one does not return here: the request is still sent,
            // with an empty instrumentIdentifier value.
            e.printStackTrace();
        }

        sb.append("&from=");
        sb.append(from);

        sb.append("&to=");
        sb.append(to);

        String url = sb.toString();
        return download(url,"df_gethist");
    }

    public String getInstrumentsOnSearch(String exchange, String query) {
        StringBuilder sb = new StringBuilder();
        sb.append(END_POINT_URL);
        sb.append(API_GET_INSTRUMENTS_ON_SEARCH);
        sb.append(accessToken);

        sb.append("&exchange=");
        sb.append(exchange);

        try {
            sb.append("&search=");
            sb.append(URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this null return is not
            // expected in practice; callers would otherwise see null rather than download's empty
            // string.
            return null;
        }

        String url = sb.toString();
        return download(url,"df_search");
    }

    public String getLastQuote(String exchange, String instrumentIdentifier){
        StringBuilder sb = new StringBuilder();
        sb.append(END_POINT_URL);
        sb.append(API_GET_LAST_QUOTE);
        sb.append(accessToken);

        sb.append("&exchange=");
        sb.append(exchange);

        try {
            sb.append("&instrumentIdentifier=");
            sb.append(URLEncoder.encode(instrumentIdentifier, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        String url = sb.toString();
        return download(url,"df_lastq");
    }

    /**
     * instrumentIdentifiers goes into the URL unencoded, so the caller must pass identifiers that
     * are already encoded and joined. The short variant below differs only in path and event name.
     */
    public String getLastQuoteArray(String exchange, String instrumentIdentifiers){
        StringBuilder sb = new StringBuilder();
        sb.append(END_POINT_URL);
        sb.append(API_GET_LAST_QUOTE_ARR);
        sb.append(accessToken);

        sb.append("&e=");
        sb.append(exchange);

        sb.append("&s=");
        sb.append(instrumentIdentifiers);

        String url = sb.toString();
        return download(url,"mz_lastqarr");
    }

    public String getLastQuoteArrayShort(String exchange, String instrumentIdentifiers){
        StringBuilder sb = new StringBuilder();
        sb.append(END_POINT_URL);
        sb.append(API_GET_LAST_QUOTE_ARR_SHORT);
        sb.append(accessToken);

        sb.append("&e=");
        sb.append(exchange);

        sb.append("&s=");
        sb.append(instrumentIdentifiers);

        String url = sb.toString();
        return download(url,"mz_getlqsarr");
    }

    /**
     * Returns (start, end) in epoch seconds. For example, DAY with periodDayBack 1 on a Sunday
     * gives dayBack 0+2 = 2, end = Sunday 16:00 and start = Friday 09:00. Seconds and milliseconds
     * keep the current time's values.
     */
    public Pair<Long,Long> getPeriod(StockChart.DayType dayType, int periodDayBack){

        // step back one more day on Saturday and two more on Sunday
        long start;
        long end;
        int dayBack;

        // The look-back is 0 days for a one-day intraday chart, 5 days for other intraday charts
        // and 30 days for any other day type.
        if(dayType == StockChart.DayType.DAY){
            if(periodDayBack == 1){
                dayBack = 0;
            }else{
                dayBack = 5;
            }
        }else{
            dayBack = 30;
        }

        Calendar calNow = Calendar.getInstance(TimeZone.getTimeZone(market_timezone));
        int dayOfWeek = calNow.get(Calendar.DAY_OF_WEEK);
        if(dayOfWeek == Calendar.SUNDAY){
            dayBack = dayBack + 2;
        }else if(dayOfWeek == Calendar.SATURDAY){
            dayBack = dayBack + 1;
        }

        calNow.set(Calendar.HOUR_OF_DAY, end_hr);
        calNow.set(Calendar.MINUTE, end_min);
        // end is read before the date shift, so it stays on the current calendar day.
        end = calNow.getTime().getTime() / 1000;

        calNow.set(Calendar.HOUR_OF_DAY, start_hr);
        calNow.set(Calendar.MINUTE, start_min);
        calNow.add(Calendar.DATE, -dayBack);

        start = calNow.getTime().getTime() / 1000;

        return new Pair<>(start, end);
    }

    /**
     * Uses the same branch conditions as getPeriod, so each range is paired with its granularity:
     * minutes for one day, hours for five days, days for thirty.
     */
    public String getPeriodicity(StockChart.DayType dayType, int dayBack){
        if(dayType == StockChart.DayType.DAY){
            if(dayBack == 1){
                return "&periodicity=MINUTE&period=20";
            }else{
                return "&periodicity=HOUR&period=20";
            }
        }else{
            return "&periodicity=DAY&period=20";
        }
    }

    /**
     * lastupdate is epoch milliseconds and is compared in the device's default zone, not the
     * market zone. It counts as today only at or after 09:20: a stamp of 09:19 today gives false,
     * and 09:20 gives true.
     */
    public boolean isLastUpdateToday(Long lastupdate) {
        Calendar now = Calendar.getInstance();

        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastupdate);

        return now.get(Calendar.YEAR) == last.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == last.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) == last.get(Calendar.DAY_OF_MONTH)
                && (last.get(Calendar.HOUR_OF_DAY) > 9 || (last.get(Calendar.HOUR_OF_DAY) == 9 && last.get(Calendar.MINUTE) >= 20));
    }
}
