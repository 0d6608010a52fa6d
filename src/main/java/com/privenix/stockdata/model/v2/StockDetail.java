/*
 * Day trading figures: volume as a string plus open, high, low and previous close.
 */
package com.privenix.stockdata.model.v2;

public class StockDetail {
    public String volume;
    public float dayhigh;
    public float daylow;
    public float open;
    public float prevclose;
}
