/*
 * Holds the news clusters parsed from the JSON feed, and prints that list when it is set.
 */
package com.privenix.stockdata.google;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class GStockNews implements Serializable {

	@Override
	public String toString() {
		return (clusters!=null) ? clusters.toString() : super.toString(); 
	}
	
	@Key  public List<GNewsItem> clusters;
}
