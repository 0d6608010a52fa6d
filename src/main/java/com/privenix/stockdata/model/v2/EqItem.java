/*
 * Bundles an equity's info, quote and alert; toString needs info and quote to be non-null.
 */
package com.privenix.stockdata.model.v2;

public class EqItem{
    public long dbId;
    public StockInfo info;
    public Quote quote;
    public Alert alert;

    public String toString() {
        return info.toString() + quote.toString();
    }
}
