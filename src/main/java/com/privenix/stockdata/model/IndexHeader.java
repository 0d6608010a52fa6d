/*
 * Adds a ch_data string to every field inherited from StockName.
 */
package com.privenix.stockdata.model;

public class IndexHeader extends StockName {
	public String ch_data;
}
