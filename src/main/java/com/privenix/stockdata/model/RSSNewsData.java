/*
 * One news feed entry: title, description, link and a numeric publication time.
 */
package com.privenix.stockdata.model;

public class RSSNewsData {

	public String title;
	public String desc;
	public String link;
	public long pub_date;
}
