/*
 * Copies NSE quote and financial JSON into existing model objects instead of building new ones.
 * parse updates entries of a caller-supplied list, locating each one through a symbol-to-index
 * map. parse_financial fills a stock's quarterly results, and parsev2 refreshes a single equity
 * quote. All three swallow exceptions, so fields assigned before a failure keep their new values.
 */
package com.privenix.stockdata.india.parser;

import android.text.Html;

import com.privenix.stockdata.model.StockFinancial;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockDetailsJSONParser  {	
	public <T extends StockName> void parse(String jsonData, List<T> stocklist, Map<String, Integer> stockidx){
		JSONArray rows;
		JSONObject jsonres;
		int position = 0;
		
		try {
			  jsonres = new JSONObject(jsonData);
	          rows = jsonres.getJSONArray("data");
	          for(int idx=0; idx<rows.length(); idx++){
	        	    // The symbol is HTML-decoded before lookup, so the map keys must be in decoded
	        	    // form. A symbol missing from the map yields null, whose unboxing throws and
	        	    // ends the loop through the catch below.
	        	    position = stockidx.get(Html.fromHtml(((JSONObject) rows.get(idx)).getString("symbol")).toString());
	        	    // Every row gets the same feed-wide lastUpdateTime rather than a per-row time.
	        	    stocklist.get(position).lastupdate = jsonres.getString("lastUpdateTime");
			        stocklist.get(position).compname = ((JSONObject) rows.get(idx)).getString("companyName");
	        	    stocklist.get(position).lastprice = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("lastPrice"));
	        	    stocklist.get(position).daylow = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("dayLow"));
	        	    stocklist.get(position).dayhigh = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("dayHigh"));
	        	    stocklist.get(position).high52 = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("high52"));
	        	    stocklist.get(position).low52 = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("low52"));
	        	    stocklist.get(position).change = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("change"));
	        	    stocklist.get(position).pchange = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("pChange"));
	        	    stocklist.get(position).open = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("open"));
	        	    stocklist.get(position).volume = ((JSONObject) rows.get(idx)).getString("totalTradedVolume");
	        	    stocklist.get(position).facevalue = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("faceValue"));
	        	    stocklist.get(position).prevclose = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("previousClose"));
	        	    stocklist.get(position).index = "NSE";
	          }
	          
	          
		}
		  catch (Exception je) { 
			// On any failure, the entry at position has its price fields zeroed; that is the last
			// entry resolved, or index 0 if none was. Rows after the failing one are not
			// processed.
			stocklist.get(position).lastprice =0;
   		    stocklist.get(position).change = 0;
   		    stocklist.get(position).pchange = 0;
		    stocklist.get(position).daylow =0;
		    stocklist.get(position).dayhigh =0;
		    stocklist.get(position).open = 0;
		    stocklist.get(position).prevclose =0;
  	      }
		
	}
	
	public void parse_financial(String jsonData, StockName stock) {
		JSONObject jsonres;
		JSONObject jsonsingle_res;
		
		String result[] = {"results0", "results1"};
		
		try {
		  jsonres = new JSONObject(jsonData);
		  
		  // The list is replaced before reading, so earlier results are discarded even when
		  // parsing then fails, leaving zero, one or two entries.
		  stock.financial = new ArrayList<StockFinancial>();
		  
		  // Only the objects "results0" and "results1" are read, in that order, and their fields
		  // are stored as strings.
		  for (int idx=0; idx<2; idx++) {
			  jsonsingle_res = jsonres.getJSONObject(result[idx]);
			  
			  StockFinancial stock_financial = new StockFinancial();
			  stock_financial.qtr_ended = jsonsingle_res.getString("toDate");
			  stock_financial.total_income = jsonsingle_res.getString("income");
			  stock_financial.pl = jsonsingle_res.getString("proLossAftTax");
			  stock_financial.pbt = jsonsingle_res.getString("reProLossBefTax");
			  stock_financial.eps = jsonsingle_res.getString("reDilEPS");
			  stock.financial.add(stock_financial);
		  }
		  
		  
		}
		catch(Exception je) {}
	}
	

public void parsev2(String jsonData, EqItem equity){
		JSONArray rows;
		JSONObject jsonres;
	

		try {
			
		      jsonres = new JSONObject(jsonData);
	          rows = jsonres.getJSONArray("data");
	          for(int idx=0; idx<rows.length(); idx++){
	              float prevclose = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("previousClose"));	        			        	  

	              // A closePrice that converts to 0 is treated as absent, and lastPrice is used
	              // instead.
	              equity.quote.lastPrice = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("closePrice"));
	        	    if (equity.quote.lastPrice == 0) { 
                        equity.quote.lastPrice = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("lastPrice"));
	        	    }			        	    
			        	    // Change is derived from the chosen price rather than taken from the
			        	    // feed, e.g. last 105 and previous close 100 give change 5 and pChange
			        	    // 5.0. A zero previous close would divide by zero, so the feed's own
			        	    // change and pChange are used then.
			        	    if (prevclose !=0) {	
			        	    	equity.quote.change = equity.quote.lastPrice - prevclose;
			        	    	equity.quote.pChange = (equity.quote.change / prevclose) * 100 ;	
			        	    } else {
			        	    	equity.quote.change = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("change"));
			  	        	    equity.quote.pChange = StringFormatter.toFloat(((JSONObject) rows.get(idx)).getString("pChange")); 
			        	    }
			  	        	    // Each row overwrites the same quote, so with several rows the
			  	        	    // last one determines the result.
			  	        	    equity.quote.lastupdate = jsonres.getString("lastUpdateTime");
	          }
	        }
		  catch (Exception je) { 
		  }
	}
	
}
