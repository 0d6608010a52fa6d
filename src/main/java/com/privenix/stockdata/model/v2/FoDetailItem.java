/*
 * Pairs a derivative's info with its day detail and quote.
 */
package com.privenix.stockdata.model.v2;

public class FoDetailItem {
    public FoInfo info;
    public FoDetail detail;
    public Quote quote;
}
