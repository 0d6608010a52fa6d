/*
 * One derivative row with its database id, info, detail, alert and quote.
 */
package com.privenix.stockdata.model.v2;

public class FoItem {
    public long dbId;
    public FoInfo info;
    public FoDetail detail;
    public Alert alert;
    public Quote quote;
}
