/*
 * Orders StockName ascending by pchange, so sorting puts the smallest change first and treats
 * equal changes as ties.
 */
package com.privenix.stockdata.functions;

import com.privenix.stockdata.model.StockName;

import java.util.Comparator;

public class CompareStockName implements Comparator<StockName> {

	@Override
	public int compare(StockName lhs, StockName rhs) {
		if (lhs.pchange<rhs.pchange) return -1;
		else if (lhs.pchange==rhs.pchange) return 0;
		else return 1;
	}

}
