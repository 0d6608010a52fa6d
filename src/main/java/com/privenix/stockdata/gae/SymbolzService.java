/*
 * Fetches symbol data over HTTP GET through one shared RestClient: an exchange's snapshot version,
 * the update versions for a snapshot, and the symbols of one version parsed from JSON. Handled
 * failures (a throwing request, a non-200 status, bad JSON) are printed and turned into a fallback
 * of 0, null or an empty list. Each call sets the URL on the shared client, executes and then
 * reads the response, so calls on one instance must not overlap.
 */
package com.privenix.stockdata.gae;

import com.privenix.utils.net.RequestType;
import com.privenix.utils.net.RestClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.GsonBuilder;

public class SymbolzService {
	
	private static final String SERVICE_HOST = "http://symbols.example:8081";
	private static final String VERSION_API = "/version";
	private static final String SYMBOL_API = "/symbol";
	
	private final RestClient restClient;
	
	public SymbolzService() {
		restClient = new RestClient();
	}
	
	class Symbol {
		private Double f;
		private List<String> fe;
		private String l;
		private String mc;
		private List<String> oe;
		private String s;
		private String se;
		private List<String> sp;
		private String t;
	}

	/**
	 * Returns 0 when the request throws, the status is not 200 or sversion cannot be read; a
	 * caller checking server greater than local then sees no newer snapshot.
	 */
	Long getSnapshotVersion(String exchange) {
		Long version = 0L;
		String responseJson = "";
		
		restClient.setUrl(SERVICE_HOST + VERSION_API + "?e=" +exchange);
		try {
			restClient.execute(RequestType.GET, "");
		} catch (Exception e) {
			e.printStackTrace();
			return version;
		}
		responseJson = restClient.getResponse();
				
		if (restClient.getResponseStatus() == HttpURLConnection.HTTP_OK) {
			try {
				version = (new JSONObject(responseJson)).getLong("sversion");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return version;
	}
	
	StocktrackStockSymbolCollection getSymbols(String exchange, Long sversion) {
		String responseJson = "";
		
		final String url = SERVICE_HOST + SYMBOL_API + "?e=" +exchange + "&sversion="+String.valueOf(sversion);
		restClient.setUrl(url);
		try {
			restClient.execute(RequestType.GET, "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		responseJson = restClient.getResponse();
				
		if (restClient.getResponseStatus() == HttpURLConnection.HTTP_OK) {
			try {
				// The body must be a bare JSON array of symbol objects; the collection built from
				// it has only items set, so more and next stay null.
				StocktrackStockSymbolMessage[] symbolsArray =
						new GsonBuilder().create().fromJson(responseJson, StocktrackStockSymbolMessage[].class);
				List<StocktrackStockSymbolMessage> items = 
						Arrays.asList(symbolsArray);
				StocktrackStockSymbolCollection symboles = new StocktrackStockSymbolCollection();
				symboles.setItems(items);
				return symboles;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the uversion array as Longs, or an empty list on a failed request, a non-200 status
	 * or a missing array. If element 2 fails to parse, elements 0 and 1 are still returned.
	 */
	List<Long> getUpdateVersion(String exchange, Long sversion) {
		String responseJson = "";
		List<Long> versionList = new ArrayList<Long>();
		final String url = SERVICE_HOST + VERSION_API + "?e=" +exchange + "&sversion="+String.valueOf(sversion);
		restClient.setUrl(url);
		
		try {
			restClient.execute(RequestType.GET, "");
		} catch (Exception e) {
			e.printStackTrace();
			return versionList;
		}
		responseJson = restClient.getResponse();

		if (restClient.getResponseStatus() == HttpURLConnection.HTTP_OK) {
			try {
				JSONArray uversion = (new JSONObject(responseJson)).getJSONArray("uversion");
				int size = uversion.length();
				for (int i=0; i<size; i++) {
					versionList.add(uversion.getLong(i));
				}

				return versionList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return versionList;
	}
	
	class Version {
		private String sversion;
		private List<String> uversion;
		private String e;
	}
}
