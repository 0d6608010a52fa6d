package com.privenix.stockdata.india.parser;

import com.privenix.stockdata.model.StockName;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexStockDetailsJSONParser {

    /**
     * Every "data" entry is added as an NSE StockName. After a JSONException the row is added with
     * only the fields read before the missing key. A response without a "data" array gives null.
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
                indexDetails.code = ((JSONObject) data.get(i)).getString("symbol");
                indexDetails.index = "NSE";
                indexDetails.lastprice = StringFormatter.toFloat(((JSONObject) data.get(i)).getString("ltP"));
                indexDetails.change = StringFormatter.toFloat(((JSONObject) data.get(i)).getString("ptsC"));
                indexDetails.pchange = StringFormatter.toFloat(((JSONObject) data.get(i)).getString("per"));

            } catch (final JSONException e) {
                e.printStackTrace();
            }

            indexData.add(indexDetails);
        }
        return indexData;
    }
}
