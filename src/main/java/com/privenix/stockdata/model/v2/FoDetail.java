/*
 * Adds the contract lot size to the day price fields of StockDetail.
 */
package com.privenix.stockdata.model.v2;

public class FoDetail extends StockDetail {
    public int marketLot;
}
