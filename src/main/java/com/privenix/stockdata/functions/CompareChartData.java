/*
 * Orders ChartData ascending by last_price, so sorting puts the lowest price first and treats
 * equal prices as ties.
 */
package com.privenix.stockdata.functions;

import com.privenix.stockdata.model.ChartData;

import java.util.Comparator;

public class CompareChartData implements Comparator<ChartData> {

	@Override
	public int compare(ChartData lhs, ChartData rhs) {
		if (lhs.last_price<rhs.last_price) return -1;
		else if (lhs.last_price==rhs.last_price) return 0;
		else return 1;
	}

}
