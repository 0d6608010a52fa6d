/*
 * Records one sale: its price, its units and a numeric date.
 */
package com.privenix.stockdata.model.v2;

public class TransactionItem {
    public float salePrice;
    public int saleUnit;
    public long saleDate;
}
