/*
 * Describes one commodity contract with its identity, expiry, numeric day prices and change, and
 * display text; prices are floats while the update time stays a string.
 */
package com.privenix.stockdata.model;

public class Commodity {
	public String code;
	public String category;
    public String location;
    public String unit;
    public float lastprice;
    public String expiry;

	public int volume;
	public float dayhigh;
	public float daylow;
	public float open;
	public float change;
	public float pchange;
	public float prevclose;

	public String fullName;
	public String lastupdate;
	public String inception_url;   // Inception Contract
	public String intra_url;       // Intra-day Contract
}
