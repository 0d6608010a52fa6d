package com.privenix.stockdata.cnbc;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.utils.common.StringFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses the data feed from CNBC.
 */
public class CnbcParser {

	private static final String SEARCH_START_PREFIX = "symbobkUp2(";
	private static final String START_PREFIX = "null(";
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	enum DataFormat {
		SHORT,COMPLETE
	}

	/**
	 * Extracts the JSON from the JSON response by removing unnecessary
	 * characters from starting position.
	 * 
	 * @param data
	 *            json string
	 */
	private void extractJson(StringBuilder data, String prefix) {
		int start;
		// Only when the prefix is found: it is removed and the last character, the closing ")", is
		// dropped, so "null({..})" becomes "{..}". Otherwise the data is left as is.
		if ((start = data.indexOf(prefix)) != -1) {
			data.delete(start, start + prefix.length());
			data.deleteCharAt(data.length() - 1);
		}
	}

	/**
	 * Gets the Complete Stock Name including 52- low and high, EPS, PE, Day-Low
	 * etc.
	 * 
	 * @param st
	 *            the stock JSON Object.
	 */
	private void getStockQuotesComplete(JSONObject st, StockName stock) {
		// Filled with an empty suffix, so the update time is never converted here.
		getStockQuotesShort(st, stock,"");
		try {
			stock.code = st.getString("symbol");
			stock.compname = st.getString("onAirName");
			stock.open = StringFormatter.toFloat(st.getString("open"));
			stock.prevclose = StringFormatter.toFloat(st
					.getString("previous_day_closing"));
			stock.dayhigh = StringFormatter.toFloat(st.getString("high"));
			stock.daylow = StringFormatter.toFloat(st.getString("low"));
			stock.volume = st.getString("volume");

			// getJSONObject throws when the key is missing, so that case ends in the catch rather
			// than at this check. Fields set before it are kept.
			JSONObject fundamental = st
					.getJSONObject("FundamentalData");
			if (fundamental != null) {
				stock.high52 = StringFormatter.toFloat(fundamental.getString("yrhiprice"));
				stock.low52 = StringFormatter.toFloat(fundamental.getString("yrloprice"));
				stock.pe = StringFormatter.toFloat(fundamental.getString("pe"));
				stock.eps = StringFormatter.toFloat(fundamental.getString("eps"));
				// dividend yield in percentage.
				stock.divyield = StringFormatter.toFloat(fundamental.getString("dividendyield")) * 100;
			}
		}
		catch (JSONException e) {
		}
	}

	/**
	 * Gets the Short Summary of Stock Name.
	 * 
	 * @param st
	 *            the stock JSON Object
	 */
	private void getStockQuotesShort(JSONObject st, StockName stock, String suffix) {
		try {
			stock.lastprice = StringFormatter.toFloat(st.getString("last"));
			stock.pchange = StringFormatter.toFloat(st.getString("change_pct"));
			stock.change = StringFormatter.toFloat(st.getString("change"));

			// For the "-IN" suffix the time is converted from Karachi to Calcutta time.
			String lastTime = st.getString("reg_last_time").split("\\.")[0];
			String timezone = st.getString("timeZone");
			if(suffix.equals("-IN")) {
				// The shared formatter's zone is set again before every parse, so a zone left by
				// an earlier call has no effect.
				dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Karachi"));
				Date lastDate = dateFormat.parse(lastTime);
				if(lastDate != null) {
					dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
					stock.lastupdate = dateFormat.format(lastDate) + " " + timezone;
				}
			}
			else {
				
				stock.lastupdate = lastTime + " " + timezone;
			}
		}
		catch (JSONException e) {
			// These catches only print. Fields already set on the stock stay, and lastupdate keeps
			// its prior value.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike getStockQuotesShort, the time is never converted and all failures are silent.
	 */
	private void getStockQuotesShortv2(JSONObject st, EqItem eqItem) {
		try {
			eqItem.quote.lastPrice = StringFormatter.toFloat(st.getString("last"));
			eqItem.quote.pChange = StringFormatter.toFloat(st.getString("change_pct"));
			eqItem.quote.change = StringFormatter.toFloat(st.getString("change"));

			String lastTime = st.getString("reg_last_time").split("\\.")[0];
			String timezone = st.getString("timeZone");
			eqItem.quote.lastupdate = lastTime + " " + timezone;
		}
		catch (JSONException e) {

		} catch (NullPointerException e) {

		}
	}

	/**
	 * Parses the CNBC JSON Response. Returns an unfilled stock on parsing
	 * failure. This is generic function which can be used to parse both
	 * Shorter. Complete Summary.
	 * 
	 * @param data
	 *            JSON Data
	 * @param type
	 *            the type of response required.
	 * 
	 * @return the parsed stock
	 */
	public StockName parse(StringBuilder data,
			final DataFormat type,
			String suffix) {

		// Remove the "null(" from Start and trailing ")".
		extractJson(data, START_PREFIX);
		// Returned even when parsing fails, with its fields left at their defaults.
		StockName stock = new StockName();
		try {
			JSONObject rsp = new JSONObject(data.toString());
			JSONObject quote = rsp.getJSONObject("QuickQuoteResult")
					.getJSONObject("QuickQuote");
			if (type == DataFormat.COMPLETE) {
				getStockQuotesComplete(quote, stock);
			} else {
				getStockQuotesShort(quote, stock, suffix);
			}
		}
		catch (JSONException e) {
		}		
		return stock;
	}
	
	// Updates the quotes of the listed items in place.
	public void parseEqItem(StringBuilder data,
			List<EqItem> eqlist,
			final Map<String,Integer> ilMap) {
		extractJson(data, START_PREFIX);
		try {
			JSONObject rsp = new JSONObject(data.toString());
			//Parse Mutiple symbols
			JSONObject resultObj = rsp.getJSONObject("QuickQuoteResult");
			// More than one requested symbol makes "QuickQuote" an array; a single symbol makes it
			// an object. ilMap maps each upper-cased symbol to its position in eqlist.
			if(ilMap.size() > 1) {
				
				JSONArray quotes = resultObj.getJSONArray("QuickQuote");
				
				for (int i=0; i < quotes.length(); i++) {
					JSONObject st = quotes.getJSONObject(i);
					// Local stockIl avoids looking up the map twice.
					Integer stockIl;
					// Symbols not in ilMap are ignored.
					if((stockIl = ilMap.get(st.getString("symbol").toUpperCase())) != null ) {
						getStockQuotesShortv2(st,  eqlist.get(stockIl));
					}
				}
			}
			//Parse Single Symbol
			else {
								
				JSONObject st = rsp.getJSONObject("QuickQuoteResult").
										getJSONObject("QuickQuote");
				Integer stockIl = ilMap.get(st.getString("symbol").toUpperCase());
		        	if(stockIl != null) {
		        		getStockQuotesShortv2(st,  eqlist.get(stockIl));
		        	}
			}
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<HashMap<String,String>> parseSymbolSearch(StringBuilder data, final String suffix) {
		extractJson(data, SEARCH_START_PREFIX);
		List<HashMap<String, String>> list = new LinkedList<HashMap<String, String>>();
		try {
			JSONArray results = new JSONArray(data.toString());
			// Item 0 is skipped.
			for (int i=1; i < results.length(); i++) {
				JSONObject st = results.getJSONObject(i);
				// Only symbols whose country code is contained in the suffix are taken.
				if(suffix.contains(st.getString("countryCode"))) {
					String symbol = st.getString("symbolName");
					// With suffix "-IN", "ABC-IN" becomes "ABC".
					symbol = symbol.replace(suffix, "");
					String name = st.getString("companyName");
					String exchange = st.getString("exchangeName");
					
					if(Constants.CNBC_INDEX_MAP.containsKey(exchange)) {
						exchange = Constants.CNBC_INDEX_MAP.get(exchange);
					}
					HashMap<String, String> map = new HashMap<String, String>();
						// Code has the form "exchange:symbol", using the mapped exchange name when
						// CNBC_INDEX_MAP knows it.
						map.put("code", exchange + ":" + symbol);
						map.put("name", name);	
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Null means a parse failure. An empty list means no entry matched.
			return null;
		}
		
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<StockName> parsev2(StringBuilder data, TreeSet ts, List<StockName> list) {
		
		// Remove the STRING Function glue-ware
		extractJson(data, START_PREFIX);

		List<StockName> sfutures = new ArrayList<StockName>(); 
		List<StockName> scommodities = new ArrayList<StockName>();
		try {
			// Get the Quick-Quote JSON Object.
			JSONObject rsp = new JSONObject(data.toString());
			JSONObject quoteResult = rsp.getJSONObject("QuickQuoteResult");
			JSONArray quotes = quoteResult.getJSONArray("QuickQuote");
			
			for (int i=0; i < quotes.length(); i++) {
				StockName stock;
				JSONObject st = quotes.getJSONObject(i);
				// Entries without "shortName" are skipped.
				if(st.has("shortName")) {
					stock = new StockName();
					getStockQuotesShort(st, stock,"");
					stock.code = st.getString("shortName");
					String asset = st.getString("assetSubType");
					if (asset.toLowerCase().equals("future")) {
						sfutures.add(stock);
					}
					else {
						scommodities.add(stock);
					}
				}
			
				
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Return the futures only when no list is given.
		if(list == null) return sfutures;
				
		// Append US Future if Present
		if(sfutures.size() > 0) {
			StockName fmCode = new StockName();
			// Records the header's position before adding it. With 5 items already in list, the
			// header goes to 5 and the futures start at 6.
			ts.add(list.size());
			fmCode.code = "US Futures";
			list.add(fmCode);
			list.addAll(sfutures);
		}
		
		// Commodities are appended at the end.
		if(scommodities.size() > 0) {
			StockName cmCode = new StockName();
			// The commodities header position is taken after the futures, so it follows them.
			ts.add(list.size());
			cmCode.code = "Commodities";
			list.add(cmCode);
			list.addAll(scommodities);
		}

		return list;
	}

	/**
	 * Parses CNBC Data into the existing list items.
	 * @param data - The valid JSON Stream 
	 * @param list - The list in which data is to be filled.
	 * @param ilMap - The indices map.
	 * @param stockSuffix - The suffix of the stock symbols; "-IN" converts the update time to Indian time.
	 */
	public <T extends StockName> void parsev3(StringBuilder data,
			final List<T> list,
			final Map<String,Integer> ilMap,
			final String stockSuffix) {
		
		// Remove the STRING Function glue-ware
		extractJson(data, START_PREFIX);
		try {
			// Get the Quick-Quote JSON Object.
			JSONObject rsp = new JSONObject(data.toString());
			JSONObject quoteResult = rsp.getJSONObject("QuickQuoteResult");

			// Every returned symbol must be a key of ilMap. Unlike parseEqItem, no symbol is
			// skipped.
			if(ilMap.size() > 1) {
				JSONArray quotes = quoteResult.getJSONArray("QuickQuote");
				for (int i=0; i < quotes.length(); i++) {
					JSONObject st = quotes.getJSONObject(i);
					// In case we have multiple stock get them by their index Integer
					getStockQuotesShort(st, list.get(ilMap.get(st.getString("symbol").toUpperCase())), stockSuffix);
				}
			}
			else {
				// In case we have a single stock.
				JSONObject st = rsp.getJSONObject("QuickQuoteResult").
										getJSONObject("QuickQuote");
				getStockQuotesShort(st, list.get(ilMap.get(st.getString("symbol").toUpperCase())), stockSuffix);
			}
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Commodity> parsev4(StringBuilder data) {

		// Remove the STRING Function glue-ware
		extractJson(data, START_PREFIX);
		// Empty on parse failure. Rows added before a failure are kept.
		List<Commodity> result = new LinkedList<>();
		try {
			// Get the Quick-Quote JSON Object.
			JSONObject rsp = new JSONObject(data.toString());
			JSONObject quoteResult = rsp.getJSONObject("QuickQuoteResult");
			JSONArray quotes = quoteResult.getJSONArray("QuickQuote");
			
			for (int i=0; i < quotes.length(); i++) {
				Commodity stock;
				JSONObject st = quotes.getJSONObject(i);
				// opt gives null when "last" is absent, so such entries are left out.
				Object val = st.opt("last");
				if(val != null) {
					stock = new Commodity();
					stock.code = st.getString("shortName");
					stock.fullName = st.getString("onAirName");
					stock.lastprice = StringFormatter.toFloat(val.toString());
					stock.pchange = StringFormatter.toFloat(st.getString("change_pct"));
					stock.change = StringFormatter.toFloat(st.getString("change"));
					result.add(stock);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
