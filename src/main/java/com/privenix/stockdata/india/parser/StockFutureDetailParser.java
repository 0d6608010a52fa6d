/*
 * Reads NSE derivative quote JSON, taking the contract figures from the first element of "data"
 * and the company name and update time from the top level. parse returns a new StockFutureDetail,
 * while the two parsev2 overloads write into a caller's FoItem or FoDetailItem. Every method
 * swallows exceptions, so a malformed feed leaves the fields assigned before the failure set and
 * the rest untouched.
 */
package com.privenix.stockdata.india.parser;

import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.v2.FoDetailItem;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.utils.common.StringFormatter;

import org.json.JSONObject;

public class StockFutureDetailParser {
	
	public StockFutureDetail parse(String jsonData) {
		JSONObject jsonres;
		// Created before the try, so a partly filled or empty object is still returned when the
		// JSON fails to parse.
		StockFutureDetail stock = new StockFutureDetail();
        
		try {
			  jsonres = new JSONObject(jsonData);
	  	      stock.lastupdate = jsonres.getString("lastUpdateTime");
	          stock.compname = jsonres.getString("companyName");
	          // Only index 0 of "data" is used and further elements are ignored. An empty array
	          // throws here, leaving only lastupdate and compname set.
	          stock.lastprice = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("lastPrice"));
	          stock.daylow = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("lowPrice"));
	          stock.dayhigh = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("highPrice"));
	          stock.prevclose = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("prevClose"));
	          stock.pchange = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("pChange"));
	          stock.change = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("change"));
	          stock.open = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("openPrice"));
	          // Volume is kept as the raw string of contracts traded, and marketLot is read with
	          // getInt rather than through StringFormatter.
	          stock.volume = ((JSONObject) jsonres.getJSONArray("data").get(0)).getString("numberOfContractsTraded");
	          stock.marketLot = ((JSONObject) jsonres.getJSONArray("data").get(0)).getInt("marketLot");
		}
		  catch (Exception je) {}
        
		return stock;
	}
	
	
	/**
	 * Fills only the fields a list row needs: company name, update time, and the price, change and
	 * percent change of the first contract.
	 */
	public void parsev2(String jsonData, FoItem foItem){

		JSONObject jsonres;
		
		
		try {
			
		      jsonres = new JSONObject(jsonData);
              foItem.info.compname = jsonres.getString("companyName");
			  foItem.quote.lastupdate = jsonres.getString("lastUpdateTime");
	          foItem.quote.lastPrice = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("lastPrice"));
	          foItem.quote.pChange = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("pChange"));
	          foItem.quote.change= StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("change"));

		}
		  catch (Exception je) { 
		  }
	}
	
	
	/**
	 * Fills the quote as the FoItem overload does, plus the detail block with day range, previous
	 * close, open, contracts traded and market lot.
	 */
	public void parsev2(String jsonData, FoDetailItem futequity){

		JSONObject jsonres;
		
		
		try {
			
		      jsonres = new JSONObject(jsonData);
              futequity.quote.lastupdate = jsonres.getString("lastUpdateTime");
              futequity.info.compname = jsonres.getString("companyName");
              futequity.quote.lastPrice = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("lastPrice"));
              futequity.quote.pChange = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("pChange"));
              futequity.quote.change = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("change"));
              futequity.detail.daylow = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("lowPrice"));
              futequity.detail.dayhigh = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("highPrice"));
              
              futequity.detail.prevclose = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("prevClose"));
              futequity.detail.open = StringFormatter.toFloat(((JSONObject) jsonres.getJSONArray("data").get(0)).getString("openPrice"));
              futequity.detail.volume = ((JSONObject) jsonres.getJSONArray("data").get(0)).getString("numberOfContractsTraded");
              futequity.detail.marketLot = ((JSONObject) jsonres.getJSONArray("data").get(0)).getInt("marketLot");

		}
		  catch (Exception je) { 
		  }
	}
	
	
}
