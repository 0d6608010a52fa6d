/*
 * Declares what a commodity data source offers: futures charts, contract lists, movers, search,
 * quotes, news, index items and contract detail. CommodityClientFactory returns an implementation
 * chosen by a source code.
 */
package com.privenix.stockdata;

import android.content.Context;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoItem;

import java.util.HashMap;
import java.util.List;

public interface CommodityClient {

    List<ChartData> getFutureChart(FoItem foItem, StockChart.DayType dayType, int mins);

    List<FoItem> getFOInfo(String symbol);

    List<FoItem> getMovers(Constants.MoverType mtype);

    List<HashMap<String, String>> searchFOStock(String query, Context context);

    /**
     * Returns nothing, so a result can reach the caller only through the passed items; getEqQuotes
     * follows the same pattern.
     */
    void getFutureQuotes(List<FoItem> fStocks, List<Integer> indices);

    List<RSSNewsData> getNews();

    void getFutureDetail(FoItem foItem);

    List<EqItem> getIndex();

    void getEqQuotes(List<EqItem> eStocks, List<Integer> indices);

}
