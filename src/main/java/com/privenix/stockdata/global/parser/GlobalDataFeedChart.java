/*
 * Declares an empty class that has no fields, constructors or methods.
 */
package com.privenix.stockdata.global.parser;

public class GlobalDataFeedChart {
}
