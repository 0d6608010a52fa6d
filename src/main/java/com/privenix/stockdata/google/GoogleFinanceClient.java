/*
 * Downloads a company's news feed as JSON and turns it into a GStockNews object. getStockNews
 * builds a query from the stock code and the country, sends one GET request through a factory from
 * createRequestFactory, and parses the body only when the status is 200. Every request shares one
 * static transport, and the factory makes JSON parsing by @Key field name the default for its
 * requests. After parsing, the clusters list is sorted in place by CompareNewsItem.
 */
package com.privenix.stockdata.google;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import com.privenix.stockdata.functions.CompareNewsItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class GoogleFinanceClient {

	/**
	 * One transport is shared by every request from every call.
	 */
	private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();

	public static HttpRequestFactory createRequestFactory(final HttpTransport transport) {
		return transport.createRequestFactory(new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) {
				request.setParser(new JsonObjectParser(new GsonFactory()));
			}
		});
	}
	
	/**
	 * Returns null if the code or country cannot be encoded, the status is not 200, or the request
	 * throws. Otherwise clusters come back sorted by CompareNewsItem.
	 */
	public static GStockNews getStockNews(String country, String code ) {
		final String url;
		try {
			// The code and the country are each URL-encoded into the query.
			url = "http://finance.google.com/finance/company_news?output=json&q="+URLEncoder.encode(code,"utf-8")+":"+URLEncoder.encode(country,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		GStockNews result = null;
		HttpResponse response;
		try {
			// A new factory and parser are built on every call, over the shared transport.
			HttpRequest request = GoogleFinanceClient.createRequestFactory(HTTP_TRANSPORT).buildGetRequest(new GenericUrl(url));
			HttpHeaders headers = new HttpHeaders();
			// The request is sent with browser-like User-Agent and Accept headers.
			headers.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.64 Safari/537.11");
			headers.setAccept("text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			request.setHeaders(headers);
			response = request.execute();
			if(response.getStatusCode()==HttpURLConnection.HTTP_OK) {
				result =  response.parseAs(GStockNews.class);
			}
			response.disconnect();
			if(result!=null) {
				List<GNewsItem> items = result.clusters;
				// The sort runs only when parsing produced a non-null clusters list.
				if(items!=null) Collections.sort(items,new CompareNewsItem());
			}
		}
		catch(IllegalArgumentException ae) {
			
		}
		catch(IOException ie) {
			
		}
		return result;
	}
}
