/*
 * Implements CommodityClient for the MCX exchange. Most calls build a request through
 * GlobalDfClient and pass any non-empty response to GlobalDataFeedParser, which either returns new
 * lists or writes into the caller's items. For quotes, the requested indexes are collapsed into
 * one '+'-joined instrument string plus a map from each instrument key to every list index that
 * wants it. The newest lastupdate among those items then picks a full or a short quote call. Top
 * movers come from the exchange's own site through the shared McxClient and McxIndiaJsonParser,
 * and news comes from MoneyControlClient.
 */
package com.privenix.stockdata.global;

import android.content.Context;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.CommodityClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.global.parser.GlobalDataFeedParser;
import com.privenix.stockdata.india.StockChart;
import com.privenix.stockdata.mc.MoneyControlClient;
import com.privenix.stockdata.mcx.McxClient;
import com.privenix.stockdata.mcx.parser.McxIndiaJsonParser;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.stockdata.model.v2.Quote;
import com.privenix.stockdata.model.v2.StockInfo;
import com.privenix.utils.net.RequestType;
import com.privenix.utils.net.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalDfCommodityClient implements CommodityClient {
    private final GlobalDfClient globalClient;
    private final GlobalDataFeedParser globalDataFeedParser;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Passed as the exchange argument of every feed request made below.
     */
    private final String exchange = "MCX";
    /**
     * Static, so one McxClient and one McxIndiaJsonParser serve all instances; getMovers pairs
     * them with a fresh RestClient on each call.
     */
    private static final McxClient mcxClient = new McxClient();
    private static final McxIndiaJsonParser mcxIndiaJsonParser = new McxIndiaJsonParser();

    /**
     * The same FirebaseAnalytics instance goes to the client and the parser; the parser uses it to
     * log response entries it cannot match to a requested item.
     */
    public GlobalDfCommodityClient(FirebaseAnalytics firebaseAnalytics, String globalKey) {
        this.firebaseAnalytics = firebaseAnalytics;
        globalClient = new GlobalDfClient(firebaseAnalytics,globalKey);
        globalDataFeedParser = new GlobalDataFeedParser(firebaseAnalytics);
    }

    /**
     * Fills in place the quotes of the items at eqIndexes, or of every item when eqIndexes is
     * null. Duplicate codes are requested once: with codes A, B, A at indexes 0, 1, 2 the request
     * string is A+B and wantedIndexes maps A to [0, 2] and B to [1], so the parser writes the one
     * A result into both items.
     */
    @Override
    public void getEqQuotes(List<EqItem> equities, List<Integer> eqIndexes) {
        long start = System.currentTimeMillis();
        if(eqIndexes == null){
            eqIndexes = new ArrayList<>(10);
            for (int i = 0; i < equities.size(); i++) {
                eqIndexes.add(i);
            }
        }
        // Returning on an empty index list also keeps deleteCharAt below from running on an empty
        // builder, where index -1 would throw.
        if(eqIndexes.size()==0)return;
        StringBuilder instruments = new StringBuilder();
        Map<String,List<Integer>> wantedIndexes = new HashMap<>(equities.size());
        List<EqItem> wanted = new ArrayList<>(eqIndexes.size());
        for(Integer index : eqIndexes){
            wanted.add(equities.get(index));
            // A code already seen only adds its index to the existing list and is not appended to
            // the request string again.
            if(wantedIndexes.containsKey(equities.get(index).info.code)){
                wantedIndexes.get(equities.get(index).info.code).add(index);
                continue;
            }
            instruments.append(equities.get(index).info.code);
            instruments.append("+");
            wantedIndexes.put(equities.get(index).info.code,new ArrayList<Integer>(){{add(index);}});
        }
        // Drops the trailing '+' written after the last code.
        instruments.deleteCharAt(instruments.length()-1);

        // The newest update is taken over the requested items only. An item with a null lastupdate
        // always ends up as the max, so Long.parseLong gets null and throws NumberFormatException,
        // which leaves updatedToday false.
        EqItem maxUpdated = Collections.max(wanted,new Comparator<EqItem>() {
            @Override
            public int compare(EqItem f1, EqItem f2) {
                if (f1.quote.lastupdate == null)return 1;
                if (f2.quote.lastupdate == null)return -1;
                return f1.quote.lastupdate.compareTo(f2.quote.lastupdate);
            }
        });
        boolean updatedToday = false;
        try {
            updatedToday = globalClient.isLastUpdateToday(Long.parseLong(maxUpdated.quote.lastupdate));
        } catch (NumberFormatException ignore){
        }

        // When the newest quote is not from today, the full call runs and its parser also
        // refreshes prevclose from CLOSE. Otherwise the short call only updates last price,
        // change, pChange and lastupdate against the prevclose the item already holds. The whole
        // equities list is passed so the parser can use the original positions stored in
        // wantedIndexes.
        if(!updatedToday){
            String response = globalClient.getLastQuoteArray(exchange,instruments.toString());
            if(!response.isEmpty()) globalDataFeedParser.parseGetLastQuoteArray(response,equities,wantedIndexes);
        }else {
            String response = globalClient.getLastQuoteArrayShort(exchange,instruments.toString());
            if(!response.isEmpty()) globalDataFeedParser.parseGetLastQuoteArrayShort(response,equities,wantedIndexes);
        }
    }

    /**
     * Searches instruments matching query. An empty response gives null, and a parse failure gives
     * the items read before it, possibly none.
     */
    @Override
    public List<FoItem> getFOInfo(String query) {
        String response = globalClient.getInstrumentsOnSearch(exchange,query);
        return response.isEmpty() ? null : globalDataFeedParser.parseGetInstrumentsOnSearchFov2(response);
    }

    /**
     * Returns null for an item without an expiry or on an empty response. Otherwise getPeriod and
     * getPeriodicity, both derived from dayType and days, set the history window, whose start and
     * end are sent as strings.
     */
    @Override
    public List<ChartData> getFutureChart(FoItem item, StockChart.DayType dayType, int days) {
        if(item.info.expiry==null) return null;
        Pair<Long,Long> unixStartEnd = globalClient.getPeriod(dayType,days);
        String periodicity = globalClient.getPeriodicity(dayType, days);
        String data = globalClient.getHistory(exchange,globalClient.getCommodityIndentifier(item.info),periodicity,Long.toString(unixStartEnd.first), Long.toString(unixStartEnd.second));
        return data.isEmpty() ? null : globalDataFeedParser.parseGetHistory(data);
    }

    /**
     * Fills the item's quote and detail from one last-quote call; nothing happens without an
     * expiry or on an empty response.
     */
    @Override
    public void getFutureDetail(FoItem item) {
        if(item.info.expiry==null) return;
        String data = globalClient.getLastQuote(exchange,globalClient.getCommodityIndentifier(item.info));
        if(!data.isEmpty()) globalDataFeedParser.parseGetLastQuote(data,item);
    }

    /**
     * Works like getEqQuotes, but keys both the request and wantedIndexes by the identifier
     * GlobalDfClient derives from each item's info, and skips items that have no expiry.
     */
    @Override
    public void getFutureQuotes(List<FoItem> futures, List<Integer> foIndexes) {
        StringBuilder instruments = new StringBuilder();
        Map<String,List<Integer>> wantedIndexes = new HashMap<>(futures.size());
        List<FoItem> wanted = new ArrayList<>(futures.size());
        String symbolizedInstrument;
        if(foIndexes == null){
            foIndexes = new ArrayList<>(futures.size());
            for (int i = 0; i < futures.size(); i++) {
                foIndexes.add(i);
            }
        }
        if(foIndexes.size()==0)return;
        for(Integer index:foIndexes){
            // Like the chart and detail calls, a future without an expiry is not requested.
            if(futures.get(index).info.expiry==null) continue;
            wanted.add(futures.get(index));
            symbolizedInstrument = globalClient.getCommodityIndentifier(futures.get(index).info);
            if(wantedIndexes.containsKey(symbolizedInstrument)){
                wantedIndexes.get(symbolizedInstrument).add(index);
                continue;
            }
            instruments.append(symbolizedInstrument);
            instruments.append("+");
            wantedIndexes.put(symbolizedInstrument,new ArrayList<Integer>(){{add(index);}});
        }
        // If every requested future lacked an expiry, nothing was collected. Returning here also
        // keeps Collections.max from getting an empty list, on which it throws
        // NoSuchElementException.
        if(instruments.length()==0)return;
        instruments.deleteCharAt(instruments.length()-1);

        FoItem maxUpdated = Collections.max(wanted,new Comparator<FoItem>() {
            @Override
            public int compare(FoItem f1, FoItem f2) {
                if (f1.quote.lastupdate == null)return 1;
                if (f2.quote.lastupdate == null)return -1;
                return f1.quote.lastupdate.compareTo(f2.quote.lastupdate);
            }
        });
        boolean updatedToday = false;
        try {
            updatedToday = globalClient.isLastUpdateToday(Long.parseLong(maxUpdated.quote.lastupdate));
        } catch (NumberFormatException ignore){
        }

        // As in getEqQuotes, the full list of futures, not the filtered wanted list, is passed so
        // the stored indexes still point at the right items.
        if(!updatedToday){
            String response = globalClient.getLastQuoteArray(exchange,instruments.toString());
            if(!response.isEmpty()) globalDataFeedParser.parseGetLastQuoteArray(response,futures,wantedIndexes);
        }else {
            String response = globalClient.getLastQuoteArrayShort(exchange,instruments.toString());
            if(!response.isEmpty()) globalDataFeedParser.parseGetLastQuoteArrayShort(response,futures,wantedIndexes);
        }
    }

    /**
     * Builds four index items that carry only a code and an empty Quote, then fills them through
     * getEqQuotes with every index requested.
     */
    @Override
    public List<EqItem> getIndex() {
        List<EqItem> equities = new ArrayList<>(8);
        String[] instruments = new String[]{"MCXMCXAGRI","MCXMCXCOMDEX","MCXMCXENERGY","MCXMCXMETAL"};
        for(String instrument : instruments){
            EqItem eqItem = new EqItem();
            eqItem.info = new StockInfo();
            eqItem.quote = new Quote();
            eqItem.info.code = instrument;
            equities.add(eqItem);
        }
        getEqQuotes(equities,null);
        return equities;
    }

    /**
     * Gainers or losers are fetched from the exchange site rather than from the data feed.
     * McxClient sets up a new RestClient with the matching endpoint, a page address and a cookie
     * string ending in the current time in milliseconds, and the request is then sent as a POST
     * with an empty body.
     */
    @Override
    public List<FoItem> getMovers(Constants.MoverType moverType) {
        RestClient restClient = new RestClient();
        if(moverType== Constants.MoverType.GAINER){
            mcxClient.initRestClient(restClient,"https://www.mcxindia.com/backpage.aspx/GetGainer","https://www.mcxindia.com/market-data/top-gainers", "_gat=1; _ga=GA1.2.606293083."+System.currentTimeMillis());
        }else {
            mcxClient.initRestClient(restClient,"https://www.mcxindia.com/backpage.aspx/GetLosers","https://www.mcxindia.com/market-data/top-losers", "_gat=1; _ga=GA1.2.606293083."+System.currentTimeMillis());
        }
        // A failed request is only printed; the response is read anyway, and only an empty one
        // yields null.
        try {
            restClient.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = restClient.getResponse();
        return response.isEmpty()? null: mcxIndiaJsonParser.parse(response);
    }

    /**
     * Delegates to a new MoneyControlClient, using the commodities address it provides.
     */
    @Override
    public List<RSSNewsData> getNews() {
        MoneyControlClient moneyControlClient = new MoneyControlClient();
        return moneyControlClient.getNews(moneyControlClient.getCOMMODITIES_URL());
    }

    /**
     * Runs the same search as getFOInfo but returns the parser's code, name and extra string maps,
     * or null on an empty response.
     */
    @Override
    public List<HashMap<String, String>> searchFOStock(String query, Context context) {
        String response = globalClient.getInstrumentsOnSearch(exchange,query);
        return response.isEmpty() ? null : globalDataFeedParser.parseGetInstrumentsOnSearch(response);
    }


}
