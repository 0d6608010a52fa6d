/*
 * Price state of an item; toString gives, for example, 105.5--5.5--5.5--null when lastupdate is
 * unset.
 */
package com.privenix.stockdata.model.v2;

public class Quote{
    public String lastupdate;
    public float prevclose;
    public float lastPrice, change;
    public float pChange;

    public String toString() {
        return Float.toString(lastPrice) + "--" + Float.toString(change) + "--" + Float.toString(pChange) + "--" + lastupdate;
    }
}
