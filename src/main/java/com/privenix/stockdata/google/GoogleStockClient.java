/*
 * Implements StockClient by fetching index values, equity quotes, stock details, search matches
 * and index charts over HTTP, and hands most other requests to helper clients. Quote methods build
 * a URL from an exchange prefix and a URL-encoded code, download it with RestClient, and pass the
 * body to one shared GoogleJsonParser, which fills the caller's objects in place. The three helper
 * clients are static, created lazily by their getters, and reused by every instance. getEqQuotes
 * and searchStock report the HTTP status by returning what RestClient.getResponseCode() gives
 * after their downloads.
 */
package com.privenix.stockdata.google;

import android.content.Context;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.cnbc.CnbcStockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.google.parser.GoogleJsonParser;
import com.privenix.stockdata.india.IndianStockClient;
import com.privenix.stockdata.india.StockChart.DayType;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoDetailItem;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.stockdata.yahoo.YahooStockClient;
import com.privenix.utils.common.StringFormatter;
import com.privenix.utils.net.RestClient;
import com.privenix.utils.net.RestClient.Response;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privenix.utils.net.ResultPair;

public class GoogleStockClient implements StockClient {
	/**
	 * Callers append either an encoded code or an exchange prefix, a colon and an encoded code.
	 */
	private static final String GOOGLE_QUOTE_API = "https://finance.google.com/finance?output=json&q=";
	private static final String GOOGLE_SEARCH_API = "http://finance.google.com/finance/match?matchtype=matchall&q=";

	/**
	 * These three helpers are shared by all instances: each getter builds its helper with the
	 * country of the first instance that asks for it, and later instances reuse it whatever their
	 * own country.
	 */
	private static IndianStockClient isc = null;
	private static CnbcStockClient cnbc = null;
	private static YahooStockClient ysc=null;
	/**
	 * One parser serves every instance; it writes parsed values into the objects it is given.
	 */
	private static final GoogleJsonParser GOOGLE_JSON_PARSER= new GoogleJsonParser();
	private final String country;
	public GoogleStockClient(String country) {
		this.country=country;
	}
	private CnbcStockClient getCnbc() {
		if(cnbc==null) cnbc=new CnbcStockClient(country);
		return cnbc;
	}
	private IndianStockClient getIsc() {
		if(isc==null) isc=new IndianStockClient(country);
		return isc;
	}
	private YahooStockClient getYsc() {
		if(ysc==null) ysc=new YahooStockClient(country);
		return ysc;
	}
	
	@Override
	public <T extends StockName> void getAllIndices(StringBuilder securitylist, List<T> indexlist,
			Map<String, Integer> posmap) {
		// Entries are fetched one at a time, in list order, each with its own download.
		for(T s:indexlist) {
			// On "Straits" the whole list goes to the helper and the loop ends, so entries before
			// it have already been fetched here.
			if(s.code.equals("Straits")) { getCnbc().getAllIndices(securitylist, indexlist, posmap); break;}
			String url;
			try {
				String code=Constants.INDEX_CODE_MAP.get(s.code);
				// Entries with no INDEX_CODE_MAP entry are skipped and keep their old values.
				if(code==null) continue;
				url = GOOGLE_QUOTE_API+URLEncoder.encode(code,"utf-8");
			} catch (UnsupportedEncodingException e) {
				break;
			}
			Response response = RestClient.downloadUrl(url);
			StringBuilder indexData = new StringBuilder(response.data);
			// An empty body ends the loop, so no later entry is fetched.
			if(indexData.length()==0) {
				break;
			}
			GOOGLE_JSON_PARSER.parseIndexItem(indexData.toString(), s);
		}
	}

	@Override
	public List<Commodity> getCommDetails(TreeSet categoryPos, String country) {
		return getIsc().getCommDetails(categoryPos, country);

	}

	@Override
	public int getEqQuotes(List<EqItem> stk_list, List<java.lang.Integer> position) {
		// A null position means every entry: for a list of 3 it becomes [0, 1, 2].
		if(position==null) {
			position= new ArrayList<>(stk_list.size());
			for(int i=0;i<stk_list.size();i++) position.add(i);
		}
		for(Integer i:position) {
			EqItem ei=stk_list.get(i);
			StockInfo si = ei.info;
			String code=si.code;
			String index=si.index;
			// A BSE code must hold a colon: "ABC:123" becomes code "123" on exchange "BOM", and a
			// code with no colon is skipped.
			if(index.equals("BSE")) {
				String[] splits=code.split(":");
				if(splits.length<2) continue;
				code = splits[1];
				index="BOM";
			}
			else if(ei.info.index.equals("NFO")) {
				index="NSE";
			}
			String url;
			try {
				// The exchange prefix is added as it is; only the code is encoded.
				url = GOOGLE_QUOTE_API+index+":"+URLEncoder.encode(code,"utf-8");
			} catch (UnsupportedEncodingException e) {
				return HttpURLConnection.HTTP_NOT_FOUND;
			}
			Response response = RestClient.downloadUrl(url);
			StringBuilder quoteData = new StringBuilder(response.data);
			// The first empty body returns at once with the current status, and later positions
			// are not fetched.
			if(quoteData.length()==0) {
				return RestClient.getResponseCode();
			}
			
			GOOGLE_JSON_PARSER.parseEqItem(quoteData.toString(), ei);
		}
		// This is the status that RestClient reports after the last download in the loop.
		return RestClient.getResponseCode();
	}
	@Override
	public List<StockNewsItem> getStockNews(String code, String index) {
		return null;
	}
	@Override
	public void getFinancialResults(String code, String index, StockName si) {
		getIsc().getFinancialResults(code, index, si);
	}
	@Override
	public List<ChartData> getFutureChart(PortfolioStock ps, DayType daytype,
			int number) {
		return getIsc().getFutureChart(ps, daytype, number);
		
	}
	
	@Override
	public StockFutureDetail getFutureDetails(PortfolioStock ps) {
		return getIsc().getFutureDetails(ps);
	}
	@Override
	public List<String> getFutureExpiry(PortfolioStock ps) {
		return getIsc().getFutureExpiry(ps);
	}
	@Override
	public void getFutureQuotes(List<FoItem> stk_list, List<Integer> position) {
		getIsc().getFutureQuotes(stk_list, position);
	}
	@Override
	public ResultPair getIndexChart(Context context, String index, DayType daytype,
			int number, String country) {
		// "-IN" goes to the Indian client. Every other index must have an INDEX_CODE_MAP entry.
		if(country.equals("-IN")) return getIsc().getIndexChart(context, index, daytype, number, country);
		
		String days;
		// For number 5 the period becomes "5d" for DAY and "5M" for every other day type.
		if(daytype==DayType.DAY) days=Integer.toString(number)+"d";
		else					 days=Integer.toString(number)+"M";
		String url;
		try {
			url = "http://www.google.com.hk/finance/chart?cht=o&ebp=1&q="+URLEncoder.encode(Constants.INDEX_CODE_MAP.get(index),"utf-8")+"&p="+days+"&chs=l";
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		// The chart comes back as the ResultPair that downloadImage gives.
		return RestClient.downloadImage(url);
	}
	@Override
	public List<StockName> getIndexDetails(String indexName, TreeSet categoryPos, String country) {
		return getIsc().getIndexDetails(indexName, categoryPos, country);
	}
	@Override
	public List<StockName> getIndexStocks(String index, String exchange) {
		return getIsc().getIndexStocks(index, exchange);
	}
	public StockName getIndexVal(String scrip, String currency) {
		StockName ret = new StockName();
		// The mapped code is appended without URL encoding.
		Response response = RestClient.downloadUrl("http://www.google.com/finance/info?q="+Constants.INDEX_CODE_MAP.get(scrip));
		if(response.data.isEmpty()) { return null; }
		// Every "//" in the body is removed so that the rest can be parsed as a JSON array.
		response.data=response.data.replace("//", "");
		try {
			JSONArray quotes = new JSONArray(response.data);
			// Only the first object of the array is read.
			ret.lastupdate = ((JSONObject)quotes.get(0)).getString("lt");
			ret.lastprice = StringFormatter.toFloat(((JSONObject)quotes.get(0)).getString("l"));
			ret.code = ((JSONObject)quotes.get(0)).getString("t");
			ret.change = StringFormatter.toFloat(((JSONObject)quotes.get(0)).getString("c"));
			ret.pchange = StringFormatter.toFloat(((JSONObject)quotes.get(0)).getString("cp"));
		} catch (Exception e) {
			ret.lastprice = 0f;
			ret.change = 0f;
			ret.pchange =0f;
		}
		return ret;
	}
	@Override
	public List<StockName> getMoverDetail(String exchange, MoverType mv,String country) {
		// Countries other than SGX and -IN give null.
		if(country.equals("SGX")) return getYsc().getMoverDetail(exchange, mv, country);
		else if(country.equals("-IN")) return getIsc().getMoverDetail(exchange, mv, country);
		return null;
	}
	@Override
	public List<String> getOptionStrikePrice(PortfolioStock ps) {
		return getIsc().getOptionStrikePrice(ps);
	}
	@Override
	public List<RSSNewsData> getRss(String source, RSSType rss) {
		return getIsc().getRss(source, rss);
	}
	@Override
	public StockName getStockDetails(String stk, String exchange, String series) {
		// For a plain stock the query is exchange:stk, for example "NSE:ABC"; the branches below
		// change it for indices and BSE.
		String scrip=exchange+":"+stk;
		Map<String, Integer> positionMap= new HashMap<String, Integer>(1);
		// An exchange equal to stk marks an index. Its mapped code keys the parser map by the part
		// after the first colon, or by the whole code if it has no colon.
		boolean isIndex  = exchange.equals(stk);
		if(isIndex) { scrip=Constants.INDEX_CODE_MAP.get(stk); 
				if(scrip==null) return null;
				String[] parts=scrip.split(":");
				if(parts.length>1) positionMap.put(parts[1],0);
				else positionMap.put(parts[0],0);
		}
		else if(exchange.equals("BSE")) {
			// stk must hold a colon: "X:123" queries "BOM:123" and keys the parser map by "123".
			String[] parts=stk.split(":");
			scrip="BOM:"+parts[1];
			positionMap.put(parts[1], 0);
		}
		else positionMap.put(stk, 0);
		
		String url;
		try {
			url = GOOGLE_QUOTE_API+URLEncoder.encode(scrip,"utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		Response response = RestClient.downloadUrl(url);
		if(response.data.isEmpty()) { return null; }
		
		// A single-entry list is filled in place; each positionMap key points at index 0, so
		// parseDetail writes into sn.
		List<StockName> ret = new ArrayList<StockName>(1);
		StockName sn= new StockName();
		sn.code=stk;
		ret.add(sn);
		GOOGLE_JSON_PARSER.parseDetail(response.data, ret, positionMap);
		// The returned object is sn, whatever the parser did with it.
		return ret.get(0);
	}
	@Override
	public List<StockExDateInfo> getStockExDate() {
		return getIsc().getStockExDate();
	}
	@Override
	public boolean isSectorIndex(String scrip) {
		return getIsc().isSectorIndex(scrip);
	}
	@Override
	public List<HashMap<String, String>> searchFOStock(String toFind, Context c) {
		return getIsc().searchFOStock(toFind, c);
		
	}
	@Override
	public ResultPair searchStock(String toFind, String country,
			Context context, SearchSymbolType type) {
		final String url;
		try {
			// Only the search text is encoded into the query; country is used when the JSON is
			// parsed.
			url = GOOGLE_SEARCH_API+URLEncoder.encode(toFind,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		Response response = RestClient.downloadUrl(url);
		// An empty body gives a pair with the status and a null list, unlike the plain null
		// returned when encoding fails.
		if(response.data.isEmpty()) { return new ResultPair(RestClient.getResponseCode(),null); }
		List<HashMap<String,String>> result=null;
		try {
			JSONObject json = new JSONObject(response.data);
			result = GOOGLE_JSON_PARSER.parseSearch(json,country);
		} catch (JSONException e) {
		}
		return new ResultPair(RestClient.getResponseCode(),result);
	}
	/**
	 * The list is left unchanged.
	 */
	@Override
	public void getCurrencies(String baseCurrency, List<EqItem> stk_list) {
		
	}
	@Override
	public List<StockFutureDetail> getFOInfo(String symbol) {
		return null;
	}
	@Override
	public void getFutureDetail(FoDetailItem item) {
		
	}
	@Override
	public List<ChartData> getStockChart(String code, String index, DayType daytype, int number) {
		return null;
	}
}
