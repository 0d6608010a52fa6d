/*
 * Implements StockClient by taking equity quotes, stock and index details, F&O quotes and broker
 * stock ideas from MoneyControl endpoints, parsed by MoneyControlParser. Charts, search,
 * currencies, stock news, ex-dates, movers and NSE news are delegated to a YahooStockClient that
 * is created on first use. That Yahoo client is static, so every instance shares the one built for
 * the first caller's country. Responses are requested with RestClient, and an empty body ends each
 * call before parsing. Several interface methods return null or do nothing.
 */
package com.privenix.stockdata.mc;

import android.content.Context;
import android.util.Log;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.mc.parser.MoneyControlParser;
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
import com.privenix.stockdata.model.v2.FoInfo;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.yahoo.YahooStockClient;
import com.privenix.utils.net.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import com.privenix.utils.net.ResultPair;

public class MoneyControlStockClient implements StockClient {

    private static final String MC_RECCO_URL = "https://api.moneycontrol.com/mcapi/v1/broker-research/stock-ideas?start=0" +
            "&limit=24&deviceType=W";
    private static final String MC_FO_QUOTES_URL = "https://appfeeds.moneycontrol.com//jsonapi/fno/overview&format=json";
    private static final String SHORT_QUOTE_API = "https://api.moneycontrol.com/mcapi/v1/stock/get-stock-price?scIdList=%s&scId=%s";
    private static final String STOCK_DETAIL_URL = "https://priceapi.moneycontrol.com/pricefeed/nse/equitycash/%s";
    private static final String INDEX_DETAIL_URL = "https://priceapi.moneycontrol.com/pricefeed/notapplicable/inidicesindia/%s";

    /**
     * Static, so one Yahoo client is shared by every instance of this class.
     */
    private static YahooStockClient ysc;
    private final MoneyControlParser moneyControlParser;
    private final String country;

    public MoneyControlStockClient(String country) {
        this.moneyControlParser = new MoneyControlParser();
        this.country = country;
    }

    /**
     * Creates the Yahoo client on first call using this instance's country. Later instances reuse
     * it even when their country differs.
     */
    private YahooStockClient getYsc() {
        if( ysc == null)
            ysc = new YahooStockClient(country);
        return ysc;
    }

    /**
     * Copies a portfolio position's code, derivative type, expiry, option type and strike into a
     * fresh FoItem, so that getIdentifier can build the F&O query from it.
     */
    private FoItem getFoItem( PortfolioStock stock) {
        FoItem fo = new FoItem();

        FoInfo info = new FoInfo();
        fo.info = info;
        info.code = stock.code;
        info.derivativeType = stock.stock_type;
        info.expiry = stock.expirydate;
        info.optionType = stock.optiontype;
        info.strikePrice = stock.strikeprice;
        return fo;
    }

    @Override
    public <T extends StockName> void getAllIndices(StringBuilder codes, List<T> allIndices,
                                                    Map<String, Integer> indexMap) {
        // Each map entry pairs an index symbol with its position in allIndices. The parser fills
        // the element at that position in place. A symbol whose download is empty is skipped, and
        // its element stays as it was.
        for(String symbol: indexMap.keySet()) {
            int index = indexMap.get(symbol);

            String encodedSymbol;
            try {
                encodedSymbol = URLEncoder.encode(symbol, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 encoding is unavailable, the raw symbol is used instead.
                encodedSymbol = symbol;
            }
            RestClient.Response mcResponse = RestClient.downloadUrl(String.format(INDEX_DETAIL_URL, encodedSymbol));
            if( mcResponse.data.isEmpty()) {
                continue;
            }
            T stockName = allIndices.get(index);
            moneyControlParser.parseIndex(mcResponse.data, stockName);
        }
    }

    @Override
    public List<Commodity> getCommDetails(TreeSet categoryPos, String country) {
        return null;
    }

    @Override
    public void getCurrencies(String baseCurrency, List<EqItem> currencyItems) {
        getYsc().getCurrencies(baseCurrency, currencyItems);
    }

    @Override
    public int getEqQuotes(List<EqItem> items, List<Integer> indices) {
        // An empty list returns 200 without making any request.
        if( items.size() == 0) {
            return 200;
        }
        // A null indices list stands for every position from 0 to size-1.
        if( indices == null) {
            indices = new ArrayList<>(10);
            List<EqItem> copyStocks = new ArrayList<>(10);
            for(int i = 0; i< items.size(); i++) {
                indices.add(i);
                copyStocks.add(items.get(i));
            }
        }

        // Symbols are joined with commas in indices order, and mcMap records which items position
        // each place in that list refers to. Example: for symbols A, B and C with indices [2, 0],
        // the list is "C,A" and mcMap is {0→2, 1→0}.
        StringBuilder mcSyms = new StringBuilder();
        Map<Integer,Integer> mcMap = new HashMap<>(items.size());
        int i = 0;
        for(Integer index: indices) {
            mcSyms.append(items.get(index).info.symbol);
            mcSyms.append(',');
            mcMap.put(i, index);
            i++;
        }
        // Removes the trailing comma added after the last symbol.
        mcSyms.deleteCharAt(mcSyms.length()-1);
        String encodedSymbols;
        try {
            // The whole comma-separated list is encoded, so each comma is sent as %2C.
            encodedSymbols = URLEncoder.encode(mcSyms.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            encodedSymbols = "";
        }
        String scId = "";
        try {
            // scId always comes from items position 0, not from the first entry of indices. An
            // encoding failure leaves it empty.
            scId = URLEncoder.encode(items.get(0).info.symbol, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        RestClient.Response mcResponse = RestClient.downloadUrl(String.format(SHORT_QUOTE_API, encodedSymbols, scId));
        if( mcResponse.data.isEmpty()) {
            // 400 signals an empty response, and the items are then left untouched.
            return 400;
        }
        // The parser writes quotes back into items through mcMap and passes the first item's index
        // for all of them.
        moneyControlParser.parseGetLastQuoteArray(mcResponse.data, items, mcMap, items.get(0).info.index);
        return 200;
    }

    @Override
    public void getFinancialResults(String code, String index, StockName stockName) {
        getYsc().getFinancialResults(code, index, stockName);
    }

    @Override
    public StockFutureDetail getFutureDetails(PortfolioStock fo) {
        // The request is the F&O overview URL plus the parameters getIdentifier derives from the
        // position. The position's expiry and stock type are passed on to the parser along with
        // the response.
        StringBuilder url = new StringBuilder();
        url.append(MC_FO_QUOTES_URL);
        url.append(getIdentifier(getFoItem(fo)));

        Log.w("sks","url -- " + url);

        RestClient.Response mcResponse = RestClient.downloadUrl(url.toString());
        if( mcResponse.data.isEmpty()) {
            return null;
        }
        Log.w("sks","response data -- " + mcResponse.data);
        MoneyControlParser parser = new MoneyControlParser();
        return parser.parseFO(mcResponse.data,fo.expirydate, fo.stock_type);
    }

    /**
     * Builds the query-string tail for the F&O overview feed, and derivativeType must be non-null.
     * Example: STOCKOPTIONS with optionType CALL, strikePrice "250.5" and code X gives
     * "&inst_type=options&option_type=CE&strike_price=250.50&id=X&ExpiryDate=" followed by the
     * formatted expiry.
     */
    protected String getIdentifier(FoItem fo) {
        StringBuilder identifier = new StringBuilder();

        if( fo.info.derivativeType.equals("STOCKOPTIONS") || fo.info.derivativeType.equals("INDEXOPTIONS")){
            identifier.append("&inst_type=options");
            // Any option type other than CALL, including null, is sent as PE.
            if( fo.info.optionType != null && fo.info.optionType.equals("CALL"))
                identifier.append("&option_type=CE");
            else
                identifier.append("&option_type=PE");

            if( fo.info.strikePrice !=null){
                identifier.append("&strike_price=");
                // Locale.US keeps a dot as the decimal separator, and two decimals turn "1500"
                // into "1500.00". A strike that is not a number makes Float.parseFloat throw
                // NumberFormatException.
                identifier.append(String.format(Locale.US,"%.2f",Float.parseFloat(fo.info.strikePrice)));
            }
        }
        else {
            // Any other derivative type is treated as a future and gets no option-type or strike
            // parameters.
            identifier.append("&inst_type=futures");
        }
        identifier.append("&id=").append(fo.info.code);
        identifier.append("&ExpiryDate=").append(MoneyControlParser.getFOExpiryFormat(fo.info.expiry));

        return identifier.toString();
    }

    @Override
    public ResultPair getIndexChart(Context context, String indexName, StockChart.DayType chartType, int dayDiff, String country) {
        return getYsc().getIndexChart(context,indexName,chartType,dayDiff,country);
    }

    @Override
    public List<StockName> getIndexDetails(String indexName, TreeSet categoryPos, String country) {
        return getYsc().getIndexDetails(indexName,categoryPos,country);
    }

    @Override
    public List<StockName> getIndexStocks(String index, String exchange) {
        return getYsc().getIndexStocks(index,exchange);
    }

    @Override
    public List<StockName> getMoverDetail(String index, MoverType moverType, String country) {
        return getYsc().getMoverDetail(index,moverType,country);
    }

    @Override
    public List<RSSNewsData> getRss(String source, RSSType rssType) {
        // NSE news comes from Yahoo. Every other source gets the first 24 MoneyControl broker
        // stock ideas, whatever the type.
        if( source.equals("NSE"))
            return getYsc().getRss(source, rssType);
        else{
            RestClient.Response mcResponse = RestClient.downloadUrl(MC_RECCO_URL);
            // An empty download returns null rather than an empty list.
            if( mcResponse.data.isEmpty()) {
                return null;
            }
            MoneyControlParser parser = new MoneyControlParser();
            return parser.parseReccos(mcResponse.data);
        }

    }

    @Override
    public boolean isSectorIndex(String indexName) {
        // Always false, so no index is treated as a sector index by this client.
        return false;
    }

    @Override
    public List<ChartData> getStockChart(String code, String index, StockChart.DayType chartType, int dayDiff) {
        return getYsc().getStockChart(code,index,chartType,dayDiff);
    }

    @Override
    public List<HashMap<String, String>> searchFOStock(String query, Context context) {
        return null;
    }

    @Override
    public StockName getStockDetails(String symbol, String index, String series) {
        String encoded_symbol = symbol;
        // An index code equal to the symbol marks an index. Its symbol is looked up in
        // Constants.MC_SYMBOL_MAP, falling back to itself, and the index price feed is used. A
        // null index sends the symbol unencoded to the stock feed.
        if( index != null) {
            String mcSymbol;
            if( symbol.equals(index)) {
                mcSymbol = Constants.MC_SYMBOL_MAP.get(symbol);
                if( mcSymbol == null) {
                    mcSymbol = symbol;
                }
            } else {
                mcSymbol = symbol;
            }
            try {
                // If encoding fails, encoded_symbol keeps the raw symbol it was set to above.
                encoded_symbol = URLEncoder.encode(mcSymbol, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            encoded_symbol = symbol;
        }

        String url;
        // The same symbol-equals-index test picks both the feed URL and the parser. An index
        // request is therefore read by parseIndexDetails and a stock request by parseStockDetails.
        // A null index always takes the stock path.
        if(symbol.equals(index)) {
            url = String.format(INDEX_DETAIL_URL, encoded_symbol);
        } else {
            url = String.format(STOCK_DETAIL_URL, encoded_symbol);
        }
        RestClient.Response result = RestClient.downloadUrl(url);
        if (result.data.isEmpty())
            return null;

        if( symbol.equals(index)) {
            return moneyControlParser.parseIndexDetails(result.data);
        }
        return moneyControlParser.parseStockDetails(result.data);
    }

    @Override
    public List<StockExDateInfo> getStockExDate() {
        return getYsc().getStockExDate();
    }

    @Override
    public List<StockNewsItem> getStockNews(String symbol, String exchange) {
        return getYsc().getStockNews(symbol, exchange);
    }

    @Override
    public ResultPair searchStock(String query, String country, Context context, SearchSymbolType ssType) {
        return getYsc().searchStock(query, country, context, ssType);
    }

    /**
     * Does nothing, so fo is left unchanged.
     */
    @Override
    public void getFutureDetail(FoDetailItem fo) {

    }

    @Override
    public List<String> getFutureExpiry(PortfolioStock fo) {
        return null;
    }

    @Override
    public List<StockFutureDetail> getFOInfo(String symbolCode) {
        return null;
    }

    @Override
    public void getFutureQuotes(List<FoItem> items, List<Integer> foIndices) {
        // Only the item named by the first entry of foIndices is fetched and updated, and
        // foIndices must be non-empty.
        FoItem item = items.get(foIndices.get(0));
        StringBuilder url = new StringBuilder();
        url.append(MC_FO_QUOTES_URL);
        url.append(getIdentifier(item));

        RestClient.Response mcResponse = RestClient.downloadUrl(url.toString());
        if( mcResponse.data.isEmpty()) {
            // An empty response leaves the item unchanged.
            return;
        }

        Log.w("sks","response data -- " + mcResponse.data);

        // parseFoShort writes the short quote into item in place, and a fresh parser is used for
        // it.
        new MoneyControlParser().parseFoShort(mcResponse.data, item);
    }

    @Override
    public List<String> getOptionStrikePrice(PortfolioStock fo) {
        return null;
    }

    /**
     * Returns null because futures charts are not provided by this client.
     */
    @Override
    public List<ChartData> getFutureChart(PortfolioStock fo, StockChart.DayType chartType, int dayDiff) {
        return null;
    }

}
