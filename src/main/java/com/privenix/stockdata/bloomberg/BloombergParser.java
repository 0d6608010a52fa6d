/*
 * Turns a JSON index summary into StockName rows and appends them to the caller's list in two
 * groups. Each group starts with a header row whose code is "US" or "Europe", and each header's
 * index is recorded in categoryPos. An entry is kept only when its id maps through
 * Constants.BLOM_CODE_MAP, and the mapped value becomes the row's code.
 */
package com.privenix.stockdata.bloomberg;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.StockName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloombergParser {
    //Parser logic for bloomberg us and eu indices
    static void parser(String strJson, List<StockName> content, TreeSet categoryPos) {
        // Rows are held per region first, so each group lands contiguously right after its header.
        List<StockName> usIndexList = new ArrayList<>();
        List<StockName> euIndexList = new ArrayList<>();
        int itemCount = 0;
        try {
            JSONObject root = new JSONObject(strJson);
            JSONArray jsFieldArray = root.getJSONArray("fieldDataCollection");
            for(int count = 0 ; count < jsFieldArray.length() ; count++) {
                JSONObject jsFieldInnerObject = jsFieldArray.getJSONObject(count);
                StockName data = new StockName();
                String id = jsFieldInnerObject.getString("id");
                if(Constants.BLOM_CODE_MAP.get(id) == null)
                    continue;
                data.code = Constants.BLOM_CODE_MAP.get(id);
                // Values are narrowed from double to float; a missing field throws JSONException.
                data.lastprice = (float) jsFieldInnerObject.getDouble("price");
                data.change = (float) jsFieldInnerObject.getDouble("priceChange1Day");
                data.pchange = (float) jsFieldInnerObject.getDouble("percentChange1Day");
                // Countries other than US and EU are parsed but not added.
                if(jsFieldInnerObject.getString("country").equals("US")){
                    usIndexList.add(data);
                }else if(jsFieldInnerObject.getString("country").equals("EU")){
                    euIndexList.add(data);
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first JSON error, but the rows gathered so far are still added
            // below.
            e.printStackTrace();
        }
        // With an empty categoryPos the first header is recorded as 0 regardless of content's
        // size; otherwise it is recorded as content.size(). With categoryPos {0} and 6 rows
        // already in content, the US header is recorded as 6.
        if (!categoryPos.isEmpty())
            itemCount = content.size();
        if (usIndexList.size()>0) {
            StockName header = new StockName();
            header.code = "US";
            content.add(header);
            categoryPos.add(itemCount);
            content.addAll(usIndexList);
            itemCount += usIndexList.size();
        }
        if (euIndexList.size()>0) {
            StockName header = new StockName();
            header.code = "Europe";
            content.add(header);
            // Accounts for the US header row, when there is one, which the count above leaves out.
            // With 3 US and 2 EU rows in an empty list, headers sit at 0 and 4.
            if (usIndexList.size()>0) itemCount += 1;
            categoryPos.add(itemCount);
            content.addAll(euIndexList);
        }
    }
}
