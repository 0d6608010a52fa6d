/*
 * One quarter's results, with every figure held as a string.
 */
package com.privenix.stockdata.model;

public class StockFinancial {
	public String qtr_ended;
	public String total_income;
	public String pbt;
	public String pl;
	public String eps;
}
