package com.privenix.stockdata.gae;

import com.google.api.client.util.Key;

import com.google.api.client.json.GenericJson;

public final class StocktrackStockSymbolMessage extends GenericJson {

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.Double f;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.util.List<java.lang.String> fe;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.String l;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.String mc;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.Double ml;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.util.List<java.lang.String> oe;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.String s;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.String se;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.util.List<java.lang.String> sp;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.String t;

	/**
	 * The value may be {@code null}.
	 */
	public java.lang.Double getF() {
		return f;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.util.List<java.lang.String> getFe() {
		return fe;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.lang.String getL() {
		return l;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.lang.String getMc() {
		return mc;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.lang.Double getMl() {
		return ml;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.util.List<java.lang.String> getOe() {
		return oe;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.lang.String getS() {
		return s;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.lang.String getSe() {
		return se;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.util.List<java.lang.String> getSp() {
		return sp;
	}

	/**
	 * The value may be {@code null}.
	 */
	public java.lang.String getT() {
		return t;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setF(java.lang.Double f) {
		this.f = f;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setFe(
			java.util.List<java.lang.String> fe) {
		this.fe = fe;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setL(java.lang.String l) {
		this.l = l;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setMc(java.lang.String mc) {
		this.mc = mc;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setMl(java.lang.Double ml) {
		this.ml = ml;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setOe(
			java.util.List<java.lang.String> oe) {
		this.oe = oe;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setS(java.lang.String s) {
		this.s = s;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setSe(java.lang.String se) {
		this.se = se;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setSp(
			java.util.List<java.lang.String> sp) {
		this.sp = sp;
		return this;
	}

	/**
	 * The value may be {@code null}.
	 */
	public StocktrackStockSymbolMessage setT(java.lang.String t) {
		this.t = t;
		return this;
	}

	/**
	 * Casts the result of super.set so a generic set by field name still returns this class for
	 * chaining.
	 */
	@Override
	public StocktrackStockSymbolMessage set(String fieldName, Object value) {
		return (StocktrackStockSymbolMessage) super.set(fieldName, value);
	}

	/**
	 * Casts the copy from super.clone back to this class.
	 */
	@Override
	public StocktrackStockSymbolMessage clone() {
		return (StocktrackStockSymbolMessage) super.clone();
	}

}
