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

/**
 * Contract for one market data source, picked by StockClientFactory from a short source code.
 * Implementations may leave methods unsupported and return null, 0 or false, or do nothing, so
 * callers must check results before use.
 */
public interface StockClient {
    void getFutureQuotes(List<FoItem> fStocks, List<Integer>indices);
    int getEqQuotes(List<EqItem> eStocks, List<Integer>indices);
    void getCurrencies(String mStockPref, List<EqItem>indices);

    List<StockName> getIndexStocks(String index, String source);
    <T extends StockName> void getAllIndices(StringBuilder sb, List<T> mDbMarket, Map<String, Integer> map);

    List<RSSNewsData> getRss(String rssUrl, RSSType rssType);

    List<HashMap<String, String>> searchFOStock(String query, Context activity);
    ResultPair searchStock(String query, String s, Context context, SearchSymbolType ssType);

    List<StockFutureDetail> getFOInfo(String mCurSymbolCode);

    List<ChartData> getFutureChart(PortfolioStock pStockName, StockChart.DayType chartType, int dayDiff);
    List<String> getOptionStrikePrice(PortfolioStock pStockName);

    List<String> getFutureExpiry(PortfolioStock pStockName);
    StockFutureDetail getFutureDetails(PortfolioStock pStockName);

    void getFutureDetail(FoDetailItem foDetailItem);

    List<StockExDateInfo> getStockExDate();
    List<StockNewsItem> getStockNews(String symbol, String exchange);

    List<ChartData> getStockChart(String stockName, String symbolCode, StockChart.DayType chartType, int dayDiff);

    StockName getStockDetails(String symbol, String shortName, String urlForsroces);
    List<StockName> getMoverDetail(String import_url, MoverType _mover, String baseUrl);

    boolean isSectorIndex(String indexName);

    List<Commodity> getCommDetails(TreeSet mCategoryPos, String commodityBaseUrl);
    void getFinancialResults(String sName, String resultTitle, StockName stockName);

    ResultPair getIndexChart(Context context, String barName, StockChart.DayType chartType, int dayDiff, String stockBaseUrl);
    /**
     * mCategoryPos receives the positions in the returned list of inserted category header rows,
     * which carry only a code. For example, BloombergStockClient puts a "US" header at 0 and a
     * "Europe" header after the US rows.
     */
    List<StockName> getIndexDetails(String indexName, TreeSet mCategoryPos, String indicesUrl);

    enum RSSType {RECCOS, EXDATE, BUZZING}
    enum MoverType {GAINER, LOSER, VOLUME}

    /**
     * Chooses whether a search covers equities, futures and options, or both.
     */
    enum SearchSymbolType {EQUITYONLY, FOONLY, ALL}
}
