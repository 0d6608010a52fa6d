/*
 * Holds the rise and fall thresholds of a price alert.
 */
package com.privenix.stockdata.model.v2;

public class Alert {
    public float rise;

    public float fall;
}
