/*
 * One chart point: a trade time, four prices and an int volume.
 */
package com.privenix.stockdata.model;

public class ChartData {
	public long trade_time;
	public float last_price;
	public float open_price;
	public float high_price;
	public float low_price;
	public int volume;
}
