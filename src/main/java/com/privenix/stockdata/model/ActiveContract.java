/*
 * Holds one contract row with its price, update time, value and volume all kept as strings.
 */
package com.privenix.stockdata.model;

public class ActiveContract {
	public String code;
	public String lastprice;
	public String lastupdate;
	public String value;
	public String volume;
}
