/*
 * Extends StockInfo with strike, option type, expiry and derivative type strings.
 */
package com.privenix.stockdata.model.v2;

public class FoInfo extends StockInfo{
    public String strikePrice;
    public String optionType;
    public String expiry;
    public String derivativeType;
}
