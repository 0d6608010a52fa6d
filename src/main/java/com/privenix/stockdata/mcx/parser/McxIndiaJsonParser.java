/*
 * Turns a JSON response into futures items: parse walks the array at d.Data, builds one FoItem
 * with a fresh FoInfo and Quote per entry, tags each one FUTCOM, and returns null after printing
 * the stack trace on any JSONException.
 */
package com.privenix.stockdata.mcx.parser;

import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McxIndiaJsonParser {

    public List<FoItem> parse(String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray arr = jsonObject.getJSONObject("d").getJSONArray("Data");
            List<FoItem> itemList = new ArrayList<>(arr.length());
            for(int i=0; i<arr.length(); i++){
                JSONObject obj = (JSONObject) arr.get(i);
                FoItem item = new FoItem();
                item.info = new FoInfo();
                item.quote = new Quote();

                item.info.code = obj.getString("Symbol");
                item.info.expiry = obj.getString("ExpiryDate");
                item.info.derivativeType = "FUTCOM";
                float prevClosed = StringFormatter.toFloat(obj.getString("PreviousClosed"));
                item.quote.lastPrice = StringFormatter.toFloat(obj.getString("LTP"));
                item.quote.pChange = (float)obj.getDouble("PercentChange");
                // Change is derived rather than read: LTP 105.5 with PreviousClosed 100 gives 5.5,
                // while pChange comes straight from PercentChange.
                item.quote.change = item.quote.lastPrice - prevClosed;
                itemList.add(item);
            }
            return itemList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers get null rather than a partial list.
        return null;
    }
}
