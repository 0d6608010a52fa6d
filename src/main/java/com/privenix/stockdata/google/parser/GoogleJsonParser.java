package com.privenix.stockdata.google.parser;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills quote fields on model items from a JSON array feed, matching entries to items by the "t"
 * field.
 */
public class GoogleJsonParser {

	/**
	 * If a key is missing, the item keeps its old values, so price and change stay a pair.
	 * lastupdate is the local parse time, not a time from the feed.
	 */
	private <T extends StockName> void getLastQuoteShort(JSONObject jsonObj,T item)
	{
		try {
			String change = jsonObj.getString("c"), pchange = jsonObj.getString("cp");
			item.lastprice = StringFormatter.toFloat(jsonObj.getString("l"));
			item.change = StringFormatter.toFloat(change);
			item.pchange = StringFormatter.toFloat(pchange) ;
			item.lastupdate = Long.toString(System.currentTimeMillis());
			
		} catch (JSONException e) {
			
		}
	}
	
	
	public <T extends StockName> void parseDetail(String json, List
            <T> itemList,Map<String, Integer> itemIndexMap){
        // Drops the first "//" so the remainder parses as a JSON array.
        json = json.replaceFirst("//","");
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                // A symbol absent from itemIndexMap throws on unboxing, which the catch below
                // swallows, so entries after it stay unparsed.
                T	currentItem = itemList.get(itemIndexMap.get(jsonObj.getString("t")));

                currentItem.compname  = jsonObj.getString("name");

                getLastQuoteShort(jsonObj, currentItem);

                currentItem.daylow = StringFormatter.toFloat(jsonObj.getString("lo"));
                currentItem.dayhigh = StringFormatter.toFloat(jsonObj.getString("hi"));

                currentItem.high52 = StringFormatter.toFloat(jsonObj.getString("hi52"));
                currentItem.low52 = StringFormatter.toFloat(jsonObj.getString("lo52"));

                currentItem.open = StringFormatter.toFloat(jsonObj.getString("op"));

                currentItem.eps = StringFormatter.toFloat(jsonObj.getString("eps"));

                currentItem.pe = StringFormatter.toFloat(jsonObj.getString("pe"));

                currentItem.volume = jsonObj.getString("vo");

                // Has to run after getLastQuoteShort. For example, l=105.5 and c=2.5 give
                // prevclose 103.0.
                currentItem.prevclose = currentItem.lastprice - currentItem.change;

                currentItem.index = jsonObj.getString("e");
            }
        } catch (Exception e) {

        }

    }

	
	/**
	 * Every array element writes into the same item, so the last element's values remain.
	 */
	public void parseEqItem(String json, EqItem item){
		
		json = json.replaceFirst("//","");
		try {
			
			JSONArray jsonArray = new JSONArray(json);
			
			for (int i = 0; i < jsonArray.length();i++ ) {
				
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);

				
				jsonObj.getString("t");

				getLastQuoteShort(jsonObj, item);
				
				
			}
		} catch (JSONException e) {

		}
		
	}

    public <T extends StockName> void parseIndexItem(String json, T item) {

        json = json.replaceFirst("//","");
        try {

            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length();i++ ) {

                JSONObject jsonObj = (JSONObject) jsonArray.get(i);


                jsonObj.getString("t");

                getLastQuoteShort(jsonObj, item);


            }
        } catch (JSONException e) {

        }

    }
	

/**
 * Never returns null. On a JSON error it returns the matches collected so far. An unknown country
 * ends up in the catch and returns an empty list.
 */
public List<HashMap<String, String>> parseSearch(JSONObject jObject,String country){		
		
		List<HashMap<String, String>> eqList   = new ArrayList<HashMap<String,String>>();
		
		String exchange;
		
		try {
			JSONArray matches = jObject.getJSONArray("matches");
			 
			for (int i = 0; i < matches.length(); i++) 
			{
				JSONObject match = (JSONObject) matches.get(i);
				exchange  = match.getString("e");
				
				/* keep only matches on an exchange listed for country */
				for (String searchCode: Constants.SEARCH_CODE_MAP.get(country)) {
					
					if (!exchange.equals(searchCode))
						continue;
						

					HashMap<String,String> entry = new HashMap<String,String>(2);
				
					// For example, e="NSE" with t="ABC" gives code "NSE:ABC".
					entry.put("code", exchange +":"+match.getString("t"));
					entry.put("name", match.getString("n"));
					eqList.add(entry);
					// Stops after one entry per match, even if an exchange is listed twice for
					// country.
					break;
				}
				
	
			}

		} catch (JSONException e){
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return eqList;
	}

	/**
	 * Price and change are set together or not at all. prevclose is set before "cp" is read, so
	 * it is still filled when "cp" is missing.
	 */
	private void getLastQuoteShort(JSONObject jsonObj, EqItem item) {
		try {
			String change = jsonObj.getString("c");
			item.quote.lastPrice = StringFormatter.toFloat(jsonObj.getString("l"));

			item.quote.change = StringFormatter.toFloat(change);

			item.quote.prevclose = item.quote.lastPrice  - item.quote.change ;

			item.quote.pChange = StringFormatter.toFloat(jsonObj.getString("cp")) ;

			item.quote.lastupdate = Long.toString(System.currentTimeMillis());

		} catch (JSONException e) {

		}
	}

    /**
     * Only JSONException is caught here, so an unknown symbol's NullPointerException reaches the
     * caller.
     */
    public void parseEqItem(String json, List
            <EqItem> itemList,Map<String, Integer> itemIndexMap){
        json = json.replaceFirst("//","");
        try {

            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length();i++ ) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                EqItem	currentItem = itemList.get(itemIndexMap.get(jsonObj.getString("t")));

                getLastQuoteShort(jsonObj,currentItem);
            }
        } catch (JSONException e) {

        }
    }
	
}
