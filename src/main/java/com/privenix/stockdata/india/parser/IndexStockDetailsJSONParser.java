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
        JSONArray obj = null;
        final ArrayList<StockName> indexData = new ArrayList<StockName>();
        try {
            obj = formatedResp.getJSONArray("data");
        } catch (final JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        for (int i = 0; i < obj.length(); i++) {
            final StockName indexDetails = new StockName();
            try {
                indexDetails.code = ((JSONObject) obj.get(i)).getString("symbol");
                indexDetails.index = "NSE";
                indexDetails.lastprice = StringFormatter.toFloat(((JSONObject) obj.get(i)).getString("ltP"));
                indexDetails.change = StringFormatter.toFloat(((JSONObject) obj.get(i)).getString("ptsC"));
                indexDetails.pchange = StringFormatter.toFloat(((JSONObject) obj.get(i)).getString("per"));

            } catch (final JSONException e) {
                e.printStackTrace();
            }

            indexData.add(indexDetails);
        }
        return indexData;
    }
}
