package com.privenix.stockdata;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.cnbc.CnbcStockClient;
import com.privenix.stockdata.global.GlobalDataFeedStockClient;
import com.privenix.stockdata.google.GoogleStockClient;
import com.privenix.stockdata.india.IndianStockClient;
import com.privenix.stockdata.marketz.MarketzStockClient;
import com.privenix.stockdata.mc.MoneyControlStockClient;
import com.privenix.stockdata.yahoo.YahooStockClient;

public class StockClientFactory {

    public static StockClient buildStockClientBySource(final String source, final FirebaseAnalytics firebaseAnalytics,
                                                       String country) {
        // Passes a null access token to the four-argument overload.
        return buildStockClientBySource(source, firebaseAnalytics, null, country);
    }

    public static StockClient buildStockClientBySource(final String source, final FirebaseAnalytics firebaseAnalytics,
                                                       final String accessToken, final String country) {
        // Codes are compared exactly and case-sensitively. An unknown code returns null, and a
        // null source throws NullPointerException. Only the "gf" and "mz" clients receive the
        // analytics handle and access token; the others get just the country.
        if (source.equals("cn"))
            return new CnbcStockClient(country);
        if (source.equals("ns"))
            return new IndianStockClient(country);
        if (source.equals("gf"))
            return new GlobalDataFeedStockClient(firebaseAnalytics, accessToken, country);
        if (source.equals("mz"))
            return new MarketzStockClient(firebaseAnalytics, accessToken, country);
        if (source.equals("yh"))
            return new YahooStockClient(country);
        if (source.equals("gl"))
            return new GoogleStockClient(country);
        if (source.equals("mc"))
            return new MoneyControlStockClient(country);

        return null;
    }

    public enum Feature {SEARCH, QUOTES}
    public enum SubFeature {EQUITY, FO}
}
