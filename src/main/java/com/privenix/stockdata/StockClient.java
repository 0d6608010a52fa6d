/*
 * Declares every market-data operation a stock source must provide, from quotes, indices and
 * search to RSS and news, futures and options, charts, movers, commodities and financial results.
 * StockClientFactory selects an implementation by a short source code, and callers work through
 * this interface. Several methods return void and instead take lists or objects to act on, such as
 * getFutureQuotes, getCurrencies, getAllIndices, getFinancialResults and getFutureDetail. An
 * implementation may cover only part of it: BloombergStockClient answers only getIndexDetails, and
 * for the rest it returns null, 0 or false, or does nothing.
 */
package com.privenix.stockdata;

import android.content.Context;

import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoDetailItem;
import com.privenix.stockdata.model.v2.FoItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.privenix.utils.net.ResultPair;

public interface StockClient {
    void getFutureQuotes(List<FoItem> fStocks, List<Integer>indices);
    /**
     * The only quote method with a return value; BloombergStockClient returns 0.
     */
    int getEqQuotes(List<EqItem> eStocks, List<Integer>indices);
    void getCurrencies(String baseCurrency, List<EqItem> currencyItems);

    List<StockName> getIndexStocks(String index, String exchange);
    <T extends StockName> void getAllIndices(StringBuilder codes, List<T> indices, Map<String, Integer> indexMap);

    List<RSSNewsData> getRss(String source, RSSType rssType);

    List<HashMap<String, String>> searchFOStock(String query, Context activity);
    /**
     * ssType narrows the search to equities, to futures and options, or to both.
     */
    ResultPair searchStock(String query, String country, Context context, SearchSymbolType ssType);

    List<StockFutureDetail> getFOInfo(String symbolCode);

    List<ChartData> getFutureChart(PortfolioStock pStockName, StockChart.DayType chartType, int dayDiff);
    List<String> getOptionStrikePrice(PortfolioStock pStockName);

    List<String> getFutureExpiry(PortfolioStock pStockName);
    StockFutureDetail getFutureDetails(PortfolioStock pStockName);

    void getFutureDetail(FoDetailItem foDetailItem);

    List<StockExDateInfo> getStockExDate();
    List<StockNewsItem> getStockNews(String symbol, String exchange);

    List<ChartData> getStockChart(String code, String index, StockChart.DayType chartType, int dayDiff);

    StockName getStockDetails(String symbol, String index, String series);
    List<StockName> getMoverDetail(String index, MoverType moverType, String country);

    boolean isSectorIndex(String indexName);

    /**
     * Takes a raw TreeSet for category positions, in the same way as getIndexDetails.
     */
    List<Commodity> getCommDetails(TreeSet categoryPos, String country);
    void getFinancialResults(String code, String index, StockName stockName);

    ResultPair getIndexChart(Context context, String indexName, StockChart.DayType chartType, int dayDiff, String country);
    /**
     * categoryPos receives the positions in the returned list of inserted category header rows,
     * which carry only a code. For example, BloombergStockClient puts a "US" header at 0 and a
     * "Europe" header after the US rows.
     */
    List<StockName> getIndexDetails(String indexName, TreeSet categoryPos, String country);

    enum RSSType {RECCOS, EXDATE, BUZZING}
    /**
     * Selects gainers, losers or volume leaders for getMoverDetail.
     */
    enum MoverType {GAINER, LOSER, VOLUME}

    enum SearchSymbolType {EQUITYONLY, FOONLY, ALL}
}
