/*
 * Turns a world-indices JSON feed, in one of two layouts, into a flat list of StockName rows
 * grouped under header rows, and records each header's position in a shared index set. Both
 * methods first sort entries into per-region buffers. Only after the whole feed is read do they
 * append headers and entries to the caller's list, in the order US, Europe, Asian. Because nothing
 * is appended until the loop finishes, a JSONException while reading leaves both the list and the
 * index set unchanged. The caller owns both collections and can call again to append further
 * groups.
 */
package com.privenix.stockdata.india.parser;

import com.privenix.stockdata.model.StockName;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyControlJSONParser {

	/**
	 * Reads the "list.indices" array, where each object carries its own region in "world_str";
	 * entries whose region is neither "Asian" nor "European" are dropped.
	 */
	public static void parse(String jsonData, List<StockName> stocklist, TreeSet idxset){
		JSONArray rows;
		JSONObject jsonres;
		
		try {
			
		      List<StockName> asian = new ArrayList<StockName>();
		      List<StockName> european = new ArrayList<StockName>();
		      List<StockName> us = new ArrayList<StockName>();
		      jsonres = new JSONObject(jsonData);
	          rows = jsonres.getJSONObject("list").getJSONArray("indices");
	          for(int idx=0; idx<rows.length(); idx++){
		        StockName sr = new StockName();
		        // Each entry keeps only the exchange code, last price, change and percent change,
		        // with the numeric fields passed through StringFormatter.toFloat.
		        sr.code  = ((JSONObject) rows.get(idx)).getString("stkexchg");
		        sr.lastprice = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("lastprice"));
		        sr.change = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("change"));
		        sr.pchange  = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("percentchange"));
		        String idxcode = ((JSONObject) rows.get(idx)).getString("world_str");
		        if (!idxcode.equals("US"))
		        {
		        	if (idxcode.equals("Asian")){
		        		asian.add(sr);
		        	} else 	if (idxcode.equals("European")){
		        		european.add(sr);
		        	}
		        }
	          }
	          
	          
	          //Adding stocks category and change overall structure of the arraylist
	          int len =0;
	          // Header positions start at 0 while the index set is empty, otherwise at the list's
	          // current size. Example: with 5 rows already in the list and a non-empty set, 3
	          // European and 2 Asian entries put the Europe header at 5 and its entries at 6 to 8.
	          // The Asian header then lands at 9, so 5 and 9 are added to the set.
	          if (!idxset.isEmpty()) { len = stocklist.size(); }
	          
	          if (us.size()>0) {
	        	  StockName usHeader = new StockName();
	        	  usHeader.code="US";
	        	  stocklist.add(usHeader);
		          idxset.add(len);
		          stocklist.addAll(us);
		          // Advancing by the group size plus one for the header keeps len equal to the
		          // index the next header will land at.
		          len=len+us.size() +1;
	          }
	          
	          if (european.size()>0) {
	        	  StockName europeHeader = new StockName();
	        	  europeHeader.code="Europe";
	        	  stocklist.add(europeHeader);
		          idxset.add(len);
		          stocklist.addAll(european);
		          len=len+european.size() +1;
	          }
	          
	          if (asian.size()>0) {
	        	  StockName asianHeader = new StockName();
	        	  asianHeader.code="Asian";
	        	  stocklist.add(asianHeader);
		          idxset.add(len);
		          stocklist.addAll(asian);

	          }
	          
		}
		  catch (org.json.JSONException je) { }
		
	}
	
	/**
	 * Same grouping as parse, but for a layout where "dataList" holds one section per region,
	 * named by "heading", and each section's "data" array holds positional rows.
	 */
	public static void parsev1(String jsonData, List<StockName> stocklist, TreeSet idxset){
		JSONArray sections;
		JSONObject jsonres;
		
		try {
			
		      List<StockName> asian = new ArrayList<StockName>();
		      List<StockName> european = new ArrayList<StockName>();
		      List<StockName> us = new ArrayList<StockName>();
		      jsonres = new JSONObject(jsonData);
	          sections = jsonres.getJSONArray("dataList");
	          for(int idx=0; idx<sections.length(); idx++){
	        	  String heading = ((JSONObject) sections.get(idx)).getString("heading");

	        	  if (!heading.equals("US_Market"))
			       {
			        	if (heading.equals("Asian_Market")){
			        		JSONArray data = ((JSONObject) sections.get(idx)).getJSONArray("data");
		        
			        		for (int iidx=0;iidx<data.length();iidx++){
			        			 StockName sr = new StockName();
			        			 // Within a row, position 1 is the code and positions 2, 3 and 4
			        			 // are last price, change and percent change; position 0 is not
			        			 // read.
			        			 sr.code = (String) ((JSONArray) data.get(iidx)).get(1);
			        			 sr.lastprice = StringFormatter.toFloat((String) ((JSONArray) data.get(iidx)).get(2));
			        			 sr.change = StringFormatter.toFloat((String) ((JSONArray) data.get(iidx)).get(3));
			        			 sr.pchange = StringFormatter.toFloat((String) ((JSONArray) data.get(iidx)).get(4));
			        			 asian.add(sr);
			        		}
			        	} else 	if (heading.equals("European_Market")){
			        		JSONArray data = ((JSONObject) sections.get(idx)).getJSONArray("data");	 
			        		for (int iidx=0;iidx<data.length();iidx++){
			        			 StockName sr = new StockName();
			        			 sr.code = (String) ((JSONArray) data.get(iidx)).get(1);
			        			 sr.lastprice = StringFormatter.toFloat((String) ((JSONArray) data.get(iidx)).get(2));
			        			 sr.change = StringFormatter.toFloat((String) ((JSONArray) data.get(iidx)).get(3));
			        			 sr.pchange = StringFormatter.toFloat((String) ((JSONArray) data.get(iidx)).get(4));
			        			 european.add(sr);
			        		}
			        	}
			       }
	          }
	          
	          
	          //Adding stocks category and change overall structure of the arraylist
	          int len =0;
	          if (!idxset.isEmpty()) { len = stocklist.size(); }
	          
	          if (us.size()>0) {
	        	  StockName usHeader = new StockName();
	        	  usHeader.code="US";
	        	  stocklist.add(usHeader);
		          idxset.add(len);
		          stocklist.addAll(us);
		          len=len+us.size() +1;
	          }
	          
	          if (european.size()>0) {
	        	  StockName europeHeader = new StockName();
	        	  europeHeader.code="Europe";
	        	  stocklist.add(europeHeader);
		          idxset.add(len);
		          stocklist.addAll(european);
		          len=len+european.size() +1;
	          }
	          
	          if (asian.size()>0) {
	        	  StockName asianHeader = new StockName();
	        	  asianHeader.code="Asian";
	        	  stocklist.add(asianHeader);
		          idxset.add(len);
		          stocklist.addAll(asian);

	          }
	          
		}
		  catch (org.json.JSONException je) { }
		
	}
}
