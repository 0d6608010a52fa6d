/*
 * Chooses a CommodityClient for a source code; only "gf" yields one, a GlobalDfCommodityClient
 * given the analytics handle and the global key.
 */
package com.privenix.stockdata;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.global.GlobalDfCommodityClient;

public class CommodityClientFactory {

    public static CommodityClient buildClientBySource(final String source, final FirebaseAnalytics firebaseAnalytics) {
        // Same as the three-argument overload, with a null global key.
        return buildClientBySource(source, firebaseAnalytics,null);
    }

    public static CommodityClient buildClientBySource(final String source,
                                                      final FirebaseAnalytics firebaseAnalytics,
                                                      final String globalKey) {

        // The match is exact and case-sensitive; a null source throws NullPointerException and any
        // other code returns null.
        if (source.equals("gf"))
            return new GlobalDfCommodityClient(firebaseAnalytics, globalKey);

        return null;
    }
}
