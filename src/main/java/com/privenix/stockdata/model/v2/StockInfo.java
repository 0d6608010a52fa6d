/*
 * Names a listed item; toString joins compname, symbol, index and code with double dashes,
 * printing null for any unset field.
 */
package com.privenix.stockdata.model.v2;

public class StockInfo{
    public String compname;
    public String code;
    public String symbol;
    public String index;

    public String toString() {
        return compname + "--" + symbol + "--" + index + "--" + code;
    }
}
