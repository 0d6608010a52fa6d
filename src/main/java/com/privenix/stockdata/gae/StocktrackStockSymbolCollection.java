package com.privenix.stockdata.gae;

import com.google.api.client.util.Key;

import java.util.List;

import com.google.api.client.json.GenericJson;

public final class StocktrackStockSymbolCollection extends GenericJson {

	@Key
	private List<StocktrackStockSymbolMessage> items;

	@Key
	private Boolean more;

	@Key
	private String next;

	/**
	 * The value may be {@code null}.
	 */
	public List<StocktrackStockSymbolMessage> getItems() {
		return items;
	}

	/**
	 * The value may be {@code null}.
	 */
	public Boolean getMore() {
		return more;
	}

	/**
	 * The value may be {@code null}.
	 */
	public String getNext() {
		return next;
	}

	/**
	 * @param items
	 *            items or {@code null} for none
	 */
	public StocktrackStockSymbolCollection setItems(
			List<StocktrackStockSymbolMessage> items) {
		this.items = items;
		return this;
	}

	/**
	 * @param more
	 *            more or {@code null} for none
	 */
	public StocktrackStockSymbolCollection setMore(Boolean more) {
		this.more = more;
		return this;
	}

	/**
	 * @param next
	 *            next or {@code null} for none
	 */
	public StocktrackStockSymbolCollection setNext(String next) {
		this.next = next;
		return this;
	}

	/**
	 * Narrows the return type so chained set and clone calls keep this class.
	 */
	@Override
	public StocktrackStockSymbolCollection set(String fieldName, Object value) {
		return (StocktrackStockSymbolCollection) super.set(fieldName, value);
	}

	@Override
	public StocktrackStockSymbolCollection clone() {
		return (StocktrackStockSymbolCollection) super.clone();
	}

}
