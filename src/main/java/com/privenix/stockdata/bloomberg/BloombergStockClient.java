/*
 * Connects StockClient to bloomberg.com, but only getIndexDetails fetches data. It downloads a
 * comparison of three US indices with browser-style request headers and passes the body to
 * BloombergParser. The parser appends header and index rows to a fresh list and adds header
 * positions to the caller's set. Every other method returns null, 0 or false, or does nothing, and
 * callers get no error for unsupported operations.
 */
package com.privenix.stockdata.bloomberg;

import android.content.ContentValues;
import android.content.Context;

import com.privenix.stockdata.StockClient;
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
import com.privenix.utils.net.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.privenix.utils.net.ResultPair;

public class BloombergStockClient implements StockClient {
    private static final String[] INDEX_LIST = {"americas","europe","asia"};
    private static final String INDICES_URL = "https://www.bloomberg.com/api/modules/id/market-summary";
    /**
     * Requests three securities in one call as a comma-separated list, with each ticker's colon
     * URL-encoded as %3A, so INDU:IND becomes INDU%3AIND.
     */
    private static final String US_INDICES_URL = "https://www.bloomberg.com/markets/api/comparison/data?securities=INDU%3AIND,SPX%3AIND,CCMP%3AIND&securityType=COMMON_STOCK&locale=en";
    private static final String EUR_INDICES_URL = "https://www.bloomberg.com/markets/api/comparison/data?securities=SX5E%3AIND,UKX%3AIND,DAX%3AIND,CAC%3AIND,IBEX%3AIND&securityType=COMMON_STOCK&locale=en";
    private final String country;

    /**
     * The country given here is kept in a field, while getIndexDetails takes its own country
     * argument.
     */
    public BloombergStockClient(String country) {
        this.country = country;
    }

    @Override
    public ResultPair getIndexChart(Context context, String indexName, StockChart.DayType chartType, int dayDiff, String country) {
        // Index charts are not supported; callers receive null.
        return null;
    }

    @Override
    public List<StockName> getIndexDetails(String indexName, TreeSet indexCategoryPos, String country) {
        // The list is built fresh on every call, so the parser records the first header at 0
        // whatever indexCategoryPos already holds; new positions are added to that set without
        // replacing what it holds.
        List<StockName> content = new ArrayList<>();
        // ContentValues serves as the string-keyed header map passed to RestClient.downloadUrl2.
        ContentValues headers = new ContentValues();
        headers.put("Origin","https://www.bloomberg.com");
        headers.put("Referer","https://www.bloomberg.com/markets/stocks");
        String userAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.103 Safari/537.36";
        headers.put("User-Agent",userAgent);
        // Only the data field of the download result is read.
        String response = RestClient.downloadUrl2(US_INDICES_URL,headers).data;
        // An empty body skips parsing, so the method returns an empty list and leaves
        // indexCategoryPos unchanged.
        if(!response.isEmpty()){
            // Neither indexName nor the country argument changes the request; every call fetches
            // the same US list.
            BloombergParser.parser(response, content, indexCategoryPos);
        }
        return content;
    }

    @Override
    public ResultPair searchStock(String query, String country, Context applicationContext, SearchSymbolType ssType) {
        return null;
    }

    @Override
    public <T extends StockName> void getAllIndices(StringBuilder codes, List<T> indices, Map<String, Integer> indexMap) {

    }

    @Override
    public List<Commodity> getCommDetails(TreeSet categoryPos, String country) {
        return null;
    }

    @Override
    public void getCurrencies(String baseCurrency, List<EqItem> currencyItems) {

    }

    @Override
    public int getEqQuotes(List<EqItem> eStocks, List<Integer> indices) {
        // Returns 0 and leaves eStocks untouched.
        return 0;
    }

    @Override
    public List<StockFutureDetail> getFOInfo(String symbolCode) {
        return null;
    }

    @Override
    public void getFinancialResults(String code, String index, StockName stockName) {

    }

    @Override
    public List<ChartData> getFutureChart(PortfolioStock pStockName, StockChart.DayType chartType, int dayDiff) {
        return null;
    }

    @Override
    public void getFutureDetail(FoDetailItem foDetailItem) {

    }

    @Override
    public StockFutureDetail getFutureDetails(PortfolioStock pStockName) {
        return null;
    }

    @Override
    public List<String> getFutureExpiry(PortfolioStock pStockName) {
        return null;
    }

    @Override
    public void getFutureQuotes(List<FoItem> fStocks, List<Integer> indices) {

    }

    @Override
    public List<StockName> getIndexStocks(String index, String exchange) {
        return null;
    }

    @Override
    public List<StockName> getMoverDetail(String index, MoverType moverType, String country) {
        return null;
    }

    @Override
    public List<String> getOptionStrikePrice(PortfolioStock pStockName) {
        return null;
    }

    @Override
    public List<RSSNewsData> getRss(String source, RSSType rssType) {
        return null;
    }

    @Override
    public List<ChartData> getStockChart(String code, String index, StockChart.DayType chartType, int dayDiff) {
        return null;
    }

    @Override
    public StockName getStockDetails(String symbol, String index, String series) {
        return null;
    }

    @Override
    public List<StockExDateInfo> getStockExDate() {
        return null;
    }

    @Override
    public List<StockNewsItem> getStockNews(String symbol, String exchange) {
        return null;
    }

    @Override
    public boolean isSectorIndex(String indexName) {
        // Reports no index as a sector index.
        return false;
    }

    @Override
    public List<HashMap<String, String>> searchFOStock(String query, Context activity) {
        return null;
    }
}
