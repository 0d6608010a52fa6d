/*
 * One held position: trade type, contract info, units, buy price, purchase time and quote.
 */
package com.privenix.stockdata.model.v2;

public class PortfolioItem {

    public long dbId;
    public String tradeType;
    public FoInfo info;
    public int unit;
    public float buyPrice;
    public long purchaseDate;

    public Quote quote;

}
