/*
 * Carries one commodity index quote with every value, numeric ones included, held as a string; it
 * is Serializable so instances can be written whole.
 */
package com.privenix.stockdata.model;

import java.io.Serializable;

public class CommodityIndex implements Serializable {

    public String fullname;
    public String code;
    public String lastprice;

    public String volume;
    public String change;
    public String pchange;
    public String index;
    public String dayhigh;
    public String daylow;
    public String lastupdate;
    public String open;
    public String prevclose;
}
