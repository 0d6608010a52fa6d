package com.privenix.stocktrack;

/**
 * What a stock data refresh fetches: watched indices and stocks (STOCK), everything (ALL), watched
 * stocks only (ALERT), F&O contracts (FUTURE) or a portfolio's holdings (PORTFOLIO).
 */
public enum RefreshType {
	STOCK, ALL, ALERT, FUTURE, PORTFOLIO
}
