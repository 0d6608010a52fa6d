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
                                                       String userName) {
        // Passes a null portfolio to the four-argument overload.
        return buildStockClientBySource(source, firebaseAnalytics, null, userName);
    }

    public static StockClient buildStockClientBySource(final String source, final FirebaseAnalytics firebaseAnalytics,
                                                       final String portfolio, final String userName) {
        // Codes are compared exactly and case-sensitively. An unknown code returns null, and a
        // null source throws NullPointerException. Only the "gf" and "mz" clients receive the
        // analytics handle and portfolio; the others get just the user name.
        if (source.equals("cn"))
            return new CnbcStockClient(userName);
        if (source.equals("ns"))
            return new IndianStockClient(userName);
        if (source.equals("gf"))
            return new GlobalDataFeedStockClient(firebaseAnalytics, portfolio, userName);
        if (source.equals("mz"))
            return new MarketzStockClient(firebaseAnalytics, portfolio, userName);
        if (source.equals("yh"))
            return new YahooStockClient(userName);
        if (source.equals("gl"))
            return new GoogleStockClient(userName);
        if (source.equals("mc"))
            return new MoneyControlStockClient(userName);

        return null;
    }

    public enum Feature {SEARCH, QUOTES}
    public enum SubFeature {EQUITY, FO}
}
