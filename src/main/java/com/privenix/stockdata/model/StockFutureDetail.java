/*
 * Full quote of one derivative contract: identity, strike, option type and expiry, day prices, and
 * best buy and sell quotes; volume stays a string while open interest, lot size and order volumes
 * are ints.
 */
package com.privenix.stockdata.model;

import java.io.Serializable;

public class StockFutureDetail implements Serializable{

	public long db_id;
	public String code;
	public String display_code;
	public String index;
	public float lastprice;
	public String lastupdate;
	public String compname;


	public String strikePrice;
	public String optionType;
	public String expiry;
	public String volume;
	public int openInterest;
	public float open;
	public float dayhigh;
	public float daylow;
	public float prevclose;
	public float change;
	public float fall;
	public float rise;
	public float pchange;

	public int buyVolume;
	public float buyPrice;
	public float sellPrice;
	public int sellVolume;

	public int marketLot;
	public String derivativeType;

}
