package com.privenix.stockdata.google;

import com.google.api.client.util.Key;

// Field names are the JSON keys of the news feed.
public class GNewsDetail {
	/**
	 * Absent keys leave these fields null.
	 */
	@Key  public String d;
	@Key  public String s;
	@Key  public String sp;
	@Key  public String sru;
	@Key  public String t;
	@Key  public String tt;
	@Key  public String u;
	@Key  public String usg;
}
