/*
 * Builds StockName rows from the data array of an index-list JSON object, reading prices from
 * string fields and deriving change from the last price and the previous close.
 */
package com.privenix.stockdata.india.parser;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.StockName;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexDetailsJSONParser {

    /**
     * Keeps only indices listed in NIFTY_INDICIES_MAP. Names mapped to an empty string are dropped
     * unless they contain "VIX". A response without a "data" array gives null.
     */
    public ArrayList<StockName> parse(final JSONObject formatedResp) {
        JSONArray data = null;
        final ArrayList<StockName> indexData = new ArrayList<StockName>();
        try {
            data = formatedResp.getJSONArray("data");
        } catch (final JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        for (int i = 0; i < data.length(); i++) {
            final StockName indexDetails = new StockName();
            try {
                indexDetails.code = ((JSONObject) data.get(i)).getString("indexName");
                final String stockWatchFile = Constants.NIFTY_INDICIES_MAP.get(indexDetails.code);
                if (stockWatchFile == null || (stockWatchFile.isEmpty() && !indexDetails.code.contains("VIX")))
                    continue;
                // Every occurrence of NIFTY is removed, so "NIFTY BANK" becomes " BANK" with its
                // leading space, and a name that is just NIFTY becomes empty.
                indexDetails.code = indexDetails.code.replace("NIFTY", "");
                indexDetails.lastprice = StringFormatter.toFloat(((JSONObject) data.get(i)).getString("last"));
                indexDetails.pchange = StringFormatter.toFloat(((JSONObject) data.get(i)).getString("percChange"));
                indexDetails.prevclose = StringFormatter.toFloat(((JSONObject) data.get(i)).getString("previousClose"));
                // change is computed as last minus previousClose rather than read, so 105.5 and
                // 100 give 5.5; percChange is taken as sent.
                indexDetails.change = indexDetails.lastprice - indexDetails.prevclose;
                indexDetails.lastupdate = ((JSONObject) data.get(i)).getString("timeVal");
            } catch (final Exception e) {
                indexDetails.lastprice = 0;
                indexDetails.change = 0;
                indexDetails.pchange = 0;
            }

            indexData.add(indexDetails);
        }
        return indexData;
    }
}
