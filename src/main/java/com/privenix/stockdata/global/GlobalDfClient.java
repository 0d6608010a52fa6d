/*
 * Builds GET URLs for a REST market-data feed and downloads them with up to three attempts,
 * logging a Firebase Analytics event for each attempt. Every URL is the endpoint plus an API path,
 * the stored access-key query fragment and '&'-separated parameters. download returns the body, or
 * an empty string when all attempts fail. The time helpers give chart windows and bar sizes
 * matching those GlobalDataFeedStockClient.getFutureChart builds inline, and judge whether a quote
 * timestamp is from today's session.
 */
package com.privenix.stockdata.global;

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

public class GlobalDfClient {
    private final FirebaseAnalytics firebaseAnalytics;
    private static final String END_POINT_URL = "https://nimblerest.lisuns.com:4531/";
    private static final String API_GET_LAST_QUOTE = "GetLastQuote/";
    private static final String API_GET_LAST_QUOTE_ARR = "GetLastQuoteArray/";
    private static final String API_GET_LAST_QUOTE_ARR_SHORT = "GetLastQuoteArrayShort/";
    private static final String API_GET_HISTORY = "GetHistory/";
    private static final String market_timezone = "GMT+05:30";

    /**
     * Bundle keys for download's analytics events: the body length on success, and flags for
     * authentication or data-unavailable replies.
     */
    private static final String DATA = "data_sz", UNKNOWN = "unknown", AUTH = "auth", DATAUN = "dataun";

    // trading hours for Indian market
    private static final int start_hr = 9;
    private static final int start_min = 0;
    private static final int end_hr = 16;
    private static final int end_min = 0;

    /**
     * Holds the whole "?accessKey=<token>" fragment, so each builder appends it right after the
     * API path and every later parameter starts with '&'.
     */
    private String accessToken;
    private static final String API_GET_INSTRUMENTS_ON_SEARCH = "GetInstrumentsOnSearch/";

    /**
     * Package-private, so only classes in this package, such as GlobalDataFeedStockClient, create
     * it.
     */
    GlobalDfClient(FirebaseAnalytics analytics, String accessToken) {
        this.firebaseAnalytics = analytics;
        this.accessToken = "?accessKey="+accessToken;
    }

    /**
     * Tries the URL up to three times and returns the first body longer than 67 characters.
     * Shorter bodies count as failures: each is logged under event with an auth or dataun flag, or
     * with the raw text as content_type. The loop then waits 300 ms before retrying.
     */
    public String download(String url, String event) {
        int i = 0;
        Bundle bundle = new Bundle();

        for (; i < 3; i++) {
            RestClient.Response resp = RestClient.downloadUrl(url);
            bundle.clear();
            if (resp.data.length() > 67) {
                bundle.putLong(DATA, resp.data.length());
                firebaseAnalytics.logEvent(event, bundle);
                return resp.data;
            }
            if (resp.data.startsWith("Authentication")) {
                bundle.putInt(AUTH, 1);
            }else if (resp.data.startsWith("Data unavailable")) {
                bundle.putInt(DATAUN, 1);
            }else {
                bundle.putString("content_type", resp.data);
            }
            firebaseAnalytics.logEvent(event, bundle);
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
                // An interrupt stops retrying at once and falls through to the empty result.
                break;
            }
        }
        // Callers treat the empty string as "no data"; they never see null from this method.
        return "";
    }

    /**
     * Same layout as GlobalDataFeedStockClient.getIdentifier, but only derivativeType "OPTIONS"
     * gets the CE/PE and strike part. Every ".00" in the strike is removed, so "2500.00" becomes
     * "2500".
     */
    public String getCommodityIndentifier(FoInfo info) {
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.GLOBAL_SF_FO_MAP.get(info.derivativeType));
        builder.append("_");
        builder.append(info.code);
        builder.append("_");
        builder.append(info.expiry.toUpperCase());
        builder.append("_");
        if (info.derivativeType.equals("OPTIONS")) {
            if (info.optionType.equals("CALL")) {
                builder.append("CE");
                builder.append("_");
                builder.append(info.strikePrice.replace(".00", ""));
            } else {
                builder.append("PE");
                builder.append("_");
                builder.append(info.strikePrice.replace(".00", ""));
            }
        } else {
            builder.append("_");
            builder.append("0");
        }
        return builder.toString();
    }

    /**
     * periodicity must already be an '&'-prefixed fragment such as the one getPeriodicity returns,
     * since it is appended raw. from and to are epoch seconds as decimal strings.
     */
    public String getHistory(String exchange, String identifier, String periodicity, String from, String to) {

        StringBuilder builder = new StringBuilder(END_POINT_URL);
        builder.append(API_GET_HISTORY);
        builder.append(accessToken);
        builder.append("&exchange=");
        builder.append(exchange);
        builder.append(periodicity);
        try {
            builder.append("&instrumentIdentifier=");
            builder.append(URLEncoder.encode(identifier, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        builder.append("&from=").append(from);
        builder.append("&to=").append(to);

        return download(builder.toString(), "df_gethist");
    }

    /**
     * Untyped search across the exchange. It returns null only if UTF-8 encoding were unsupported,
     * which every Java platform guarantees it is not.
     */
    public String getInstrumentsOnSearch(String exchange, String search) {

        StringBuilder builder = new StringBuilder(END_POINT_URL);
        builder.append(API_GET_INSTRUMENTS_ON_SEARCH);
        builder.append(accessToken);
        builder.append("&exchange=");
        builder.append(exchange);

        try {
            builder.append("&search=").append(URLEncoder.encode(search, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return download(builder.toString(), "df_search");
    }

    public String getLastQuote(String exchange, String identifier) {
        StringBuilder builder = new StringBuilder(END_POINT_URL);
        builder.append(API_GET_LAST_QUOTE);
        builder.append(accessToken);
        builder.append("&exchange=");
        builder.append(exchange);
        try {
            builder.append("&instrumentIdentifier=").append(URLEncoder.encode(identifier, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return download(builder.toString(), "df_lastq");
    }

    /**
     * symbolList is appended unencoded, so callers must pass identifiers that are already
     * URL-encoded and joined with '+', as GlobalDataFeedStockClient does.
     */
    public String getLastQuoteArray(String exchange, String symbolList) {
        StringBuilder builder = new StringBuilder(END_POINT_URL);
        builder.append(API_GET_LAST_QUOTE_ARR);
        builder.append(accessToken);
        builder.append("&exchange=");
        builder.append(exchange);
        builder.append("&instrumentIdentifiers=");
        builder.append(symbolList);

        return download(builder.toString(), "df_lastqarr");
    }

    /**
     * Same contract as getLastQuoteArray but hits the short endpoint, which the stock client uses
     * when cached quotes are already from today.
     */
    public String getLastQuoteArrayShort(String exchange, String symbols) {
        StringBuilder builder = new StringBuilder(END_POINT_URL);
        builder.append(API_GET_LAST_QUOTE_ARR_SHORT);
        builder.append(accessToken);
        builder.append("&exchange=");
        builder.append(exchange);
        builder.append("&instrumentIdentifiers=");
        builder.append(symbols);

        return download(builder.toString(), "df_getlqsarr");
    }

    /**
     * Returns (from, to) in epoch seconds, in market time: to is 16:00 today and from is 09:00
     * skipDay days earlier. skipDay is 0 for a one-day DAY chart, 5 for other DAY charts and 30
     * otherwise, plus 2 on Sunday or 1 on Saturday.
     */
    public Pair<Long, Long> getPeriod(StockChart.DayType dayType, int days) {
        int skipDay = 0;
        if (dayType == StockChart.DayType.DAY) {
            if (days != 1) {
                skipDay = 5;
            }
        } else {
            skipDay = 30;
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(market_timezone));
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY)
            skipDay += 2;
        else if (day == Calendar.SATURDAY)
            skipDay += 1;

        cal.set(Calendar.HOUR_OF_DAY, end_hr);
        cal.set(Calendar.MINUTE, end_min);
        long to = cal.getTime().getTime() / 1000;

        cal.set(Calendar.HOUR_OF_DAY, start_hr);
        cal.set(Calendar.MINUTE, start_min);
        cal.add(Calendar.DATE, -skipDay);
        long from = cal.getTime().getTime() / 1000;

        return new Pair<>(from, to);
    }

    /**
     * Bar size paired with getPeriod: minute bars for a one-day DAY chart, hourly bars for other
     * DAY charts, and daily bars for everything else.
     */
    public String getPeriodicity(StockChart.DayType dayType, int days) {
        if (dayType == StockChart.DayType.DAY) {
            if (days == 1) {
                return "&periodicity=MINUTE&period=20";
            } else {
                return "&periodicity=HOUR&period=20";
            }
        } else {
            return "&periodicity=DAY&period=20";
        }
    }

    /**
     * True when the millisecond timestamp falls on today's date and at or after 09:20, both in the
     * device's default time zone. For example, 09:25 today gives true, while 09:10 today or any
     * time yesterday gives false.
     */
    public boolean isLastUpdateToday(Long last_updated_time) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(last_updated_time);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
                (cal2.get(Calendar.HOUR_OF_DAY) > 9 || (cal2.get(
                        Calendar.HOUR_OF_DAY) == 9 && cal2.get(Calendar.MINUTE) >= 20));
    }

    /**
     * Search narrowed by instrument type. fo_type is appended unencoded, so it must already be
     * URL-safe; the values come from GLOBAL_SF_FO_MAP.
     */
    public String getInstrumentsOnSearch(String exchange, String symbol, String fo_type) {
        StringBuilder builder = new StringBuilder(END_POINT_URL);
        builder.append(API_GET_INSTRUMENTS_ON_SEARCH);
        builder.append(accessToken);
        builder.append("&exchange=");
        builder.append(exchange);
        builder.append("&instrumentType=");
        builder.append(fo_type);

        try {
            builder.append("&search=").append(URLEncoder.encode(symbol, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return download(builder.toString(), "df_search");

    }
}
