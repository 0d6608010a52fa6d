package com.privenix.stockdata.google;

import C2.f_2;
import C2.k_2;
import C2.n_2;
import C2.o_2;
import C2.p_2;
import C2.q_2;
import C2.u_2;

import E2.e_2;

import H2.a_2;

import com.privenix.stockdata.functions.CompareNewsItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class GoogleFinanceClient {

	private static final u_2 HTTP_TRANSPORT = new e_2();

	public static o_2 createRequestFactory(final u_2 transport) {
		return transport.d(new p_2() {
			@Override
			public void initialize(n_2 request) {
				request.v(new G2.e_2(new a_2()));
			}
		});
	}
	
	/**
	 * Returns null if the country cannot be encoded, the status is not 200, or the request throws.
	 * Otherwise clusters come back sorted by CompareNewsItem.
	 */
	public static GStockNews getStockNews(String country, String code ) {
		final String url;
		try {
			// Only the country is URL-encoded; the code goes into the query as given.
			url = "http://finance.google.com/finance/company_news?output=json&q="+code+":"+URLEncoder.encode(country,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		GStockNews result = null;
		q_2 response;
		try {
			n_2 request = GoogleFinanceClient.createRequestFactory(HTTP_TRANSPORT).a(new f_2(url));
			k_2 h = new k_2();
			h.P("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.64 Safari/537.11");
			h.w("text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			request.s(h);
			response = request.a();
			if(response.h()==HttpURLConnection.HTTP_OK) {
				result =  response.m(GStockNews.class);
			}
			response.a();
			// Sorts in place, and only when a body was parsed and it has clusters.
			if(result!=null) {
				List<GNewsItem> items = result.clusters;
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
