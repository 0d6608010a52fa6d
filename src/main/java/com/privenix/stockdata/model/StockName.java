/*
 * Serializable equity snapshot: identity, 52-week range, valuation ratios, moving averages, day
 * prices and quarterly financials. The HTML list parsers set only code, index, compname,
 * lastprice, change and pchange.
 */
package com.privenix.stockdata.model;

import java.io.Serializable;
import java.util.List;

public class StockName implements Serializable {
	public String index;
	public long db_id;
	public String code;
	public float high52, low52;
	public String compname;
	public float facevalue;
	public String series;
    public String subSector;
    public float pe;
    public float pb;
    public float divyield; // dividend yield

    public float day5Avg;
    public float day30Avg;
    public float day200Avg;

	public String lastupdate;
	public float lastprice, prevclose;
	public float open, dayhigh, daylow, fall, rise, change;
	public float pchange;
	public String volume;
    public List<StockFinancial> financial;
	public float eps;
}
