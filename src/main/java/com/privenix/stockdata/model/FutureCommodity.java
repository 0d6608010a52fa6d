/*
 * Groups the futures contracts of one commodity under its code, category, location and unit.
 */
package com.privenix.stockdata.model;

import java.util.List;

public class FutureCommodity {

    public String code;
    public String category;
    public String location;
    public String unit;
    public List<Commodity> future_list;
}
