/*
 * One ex-date entry for a company: code, name, ex and record dates and purpose, as strings.
 */
package com.privenix.stockdata.model;

public class StockExDateInfo {
	public String code;
	public String compname;
	public String exdate;
	public String recdate;
	public String purpose;
}
