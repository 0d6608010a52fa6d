/*
 * One portfolio holding: buy price, units and purchase date next to current and previous prices,
 * with expiry, strike and option type for futures and options, and a sale date.
 */
package com.privenix.stockdata.model;

public class PortfolioStock {
	public float prevclose;
	public float currprice;
	public float pchange;
	public String display_code;
	public long db_id;
	public String code;
	public String index;
	public float buyprice;
	public long pdate;
	public String lastupdate;
	public String trade_type;
	public String stock_type;
	public int unit;

    // future and options related info
	public String expirydate;
	public String strikeprice;
	public String optiontype;

	public long sell_date;
}
