/*
 * Builds a StockClient of each of five kinds on first request and keeps it in a static field for
 * the rest of the process. Every getter maps the country code to a source string from Constants,
 * looks up the API token when that source is "gf" and none is held, and builds the client through
 * StockClientFactory with the FirebaseAnalytics instance. The field is tested again inside the
 * class lock, so two threads racing on the first call build only one client. The first call's
 * country code fixes the client, and a later call with a different code gets the same cached
 * instance.
 */
package com.privenix.stocktrack.common;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.StockClientFactory;
import com.privenix.stocktrack.Constants;

public class StockClientBuilder {

    private static String apiToken = "YOUR_API_TOKEN";
    private static final String KEY_API_TOKEN = "token";
    private static final String KEY_API_LAST_REFRESH = "last_refresh_t";
    private static final int API_REFRESH_INTERVAL = 10;

    /**
     * Each cached client stays null until its getter first runs and is not rebuilt afterwards.
     */
    private static StockClient foStockClient = null;
    private static StockClient eqStockClient = null;
    private static StockClient eqSecStockClient = null;
    private static StockClient eqSearchStockClient = null;
    private static StockClient foSearchStockClient = null;

    private static String getApiToken(Context context) {
        return "YOUR_API_TOKEN";
    }

    /**
     * The code is compared with equals, so it must not be null. "-IN" picks the India source;
     * "-SG", "-AU" and "-CA" pick the Yahoo source; any other code, "-US" included, picks the
     * Global source.
     */
    public static StockClient getFoStockClient(Context context, String country_code) {
        if (foStockClient == null) {
            synchronized (StockClientBuilder.class) {
                if (foStockClient == null) {
                    // The analytics instance comes from the context of whichever call builds the
                    // client first.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    String sc = "";
                    if (country_code.equals("-IN"))
                        sc = Constants.India.foSource;
                    else if (country_code.equals("-SG"))
                        sc = Constants.Yahoo.foSource;
                    else if (country_code.equals("-AU"))
                        sc = Constants.Yahoo.foSource;
                    else if (country_code.equals("-CA"))
                        sc = Constants.Yahoo.foSource;
                    else
                        sc = Constants.Global.foSource;

                    // the "gf" source needs an API token
                    if (sc.equals("gf") && (apiToken == null)) {
                        // The token stays in the static field, so later clients built from a "gf"
                        // source reuse it.
                        apiToken = getApiToken(context);
                    }
                    foStockClient = StockClientFactory.buildStockClientBySource(sc, mFirebaseAnalytics, apiToken, country_code);
                }
            }
        }
        // For example, a first call with "-IN" caches an India-source client, and a later call
        // with "-US" still returns that same client.
        return foStockClient;
    }

    /**
     * Uses the same scheme as getFoStockClient, except that "-US" also maps to the Yahoo source
     * here.
     */
    public static StockClient getEqStockClient(Context context, String country_code) {
        if (eqStockClient == null) {
            synchronized (StockClientBuilder.class) {
                if (eqStockClient == null) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    String sc = "";
                    if (country_code.equals("-IN"))
                        sc = Constants.India.eqSource;
                    else if (country_code.equals("-SG"))
                        sc = Constants.Yahoo.eqSource;
                    else if (country_code.equals("-AU"))
                        sc = Constants.Yahoo.eqSource;
                    else if (country_code.equals("-CA"))
                        sc = Constants.Yahoo.eqSource;
                    else if (country_code.equals("-US"))
                        sc = Constants.Yahoo.eqSource;
                    else
                        sc = Constants.Global.eqSource;

                    // the "gf" source needs an API token
                    if (sc.equals("gf") && (apiToken == null)) {
                        apiToken = getApiToken(context);
                    }
                    eqStockClient = StockClientFactory.buildStockClientBySource(sc, mFirebaseAnalytics, apiToken, country_code);
                }
            }
        }
        return eqStockClient;
    }

    /**
     * Maps codes exactly as getEqStockClient does, with "-US" on the Yahoo source.
     */
    public static StockClient getEqSecStockClient(Context context, String country_code) {
        if (eqSecStockClient == null) {
            synchronized (StockClientBuilder.class) {
                if (eqSecStockClient == null) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    String sc = "";
                    if (country_code.equals("-IN"))
                        sc = Constants.India.eqSecSource;
                    else if (country_code.equals("-SG"))
                        sc = Constants.Yahoo.eqSecSource;
                    else if (country_code.equals("-AU"))
                        sc = Constants.Yahoo.eqSecSource;
                    else if (country_code.equals("-CA"))
                        sc = Constants.Yahoo.eqSecSource;
                    else if (country_code.equals("-US"))
                        sc = Constants.Yahoo.eqSecSource;
                    else
                        sc = Constants.Global.eqSecSource;

                    // the "gf" source needs an API token
                    if (sc.equals("gf") && (apiToken == null)) {
                        apiToken = getApiToken(context);
                    }
                    eqSecStockClient = StockClientFactory.buildStockClientBySource(sc, mFirebaseAnalytics, apiToken, country_code);
                }
            }
        }
        return eqSecStockClient;
    }

    /**
     * Unlike the two equity getters above, "-US" falls through to the Global source here.
     */
    public static StockClient getEqSearchStockClient(Context context, String country_code) {
        // An empty code returns null before any lookup and caches nothing, so a later call with a
        // real code still builds the client; a null code throws here.
        if(country_code.isEmpty())
            return null;
        if (eqSearchStockClient == null) {
            synchronized (StockClientBuilder.class) {
                if (eqSearchStockClient == null) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    String sc = "";
                    if (country_code.equals("-IN"))
                        sc = Constants.India.eqSearchSource;
                    else if (country_code.equals("-SG"))
                        sc = Constants.Yahoo.eqSearchSource;
                    else if (country_code.equals("-AU"))
                        sc = Constants.Yahoo.eqSearchSource;
                    else if (country_code.equals("-CA"))
                        sc = Constants.Yahoo.eqSearchSource;
                    else
                        sc = Constants.Global.eqSearchSource;

                    // the "gf" source needs an API token
                    if (sc.equals("gf") && (apiToken == null)) {
                        apiToken = getApiToken(context);
                    }
                    eqSearchStockClient = StockClientFactory.buildStockClientBySource(sc, mFirebaseAnalytics, apiToken, country_code);
                }
            }
        }
        return eqSearchStockClient;
    }

    /**
     * Maps codes as getFoStockClient does, with "-IN" to India, "-SG", "-AU" and "-CA" to Yahoo
     * and the rest to Global; it has no empty-code check, and a null code throws.
     */
    public static StockClient getFoSearchStockClient(Context context, String country_code) {
        if (foSearchStockClient == null) {
            synchronized (StockClientBuilder.class) {
                if (foSearchStockClient == null) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    String sc = "";
                    if (country_code.equals("-IN"))
                        sc = Constants.India.foSearchSource;
                    else if (country_code.equals("-SG"))
                        sc = Constants.Yahoo.foSearchSource;
                    else if (country_code.equals("-AU"))
                        sc = Constants.Yahoo.foSearchSource;
                    else if (country_code.equals("-CA"))
                        sc = Constants.Yahoo.foSearchSource;
                    else
                        sc = Constants.Global.foSearchSource;

                    // the "gf" source needs an API token
                    if (sc.equals("gf") && (apiToken == null)) {
                        apiToken = getApiToken(context);
                    }
                    foSearchStockClient = StockClientFactory.buildStockClientBySource(sc, mFirebaseAnalytics, apiToken, country_code);
                }
            }
        }
        return foSearchStockClient;
    }
}
