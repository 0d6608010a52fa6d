/*
 * Fetches equity and futures quotes in batches. List positions are grouped under lowercased
 * identifiers, and each distinct identifier appears once in a '+'-joined string sent in a single
 * multi-quote request through MarketzClient. Equities whose index is "BSE" go to getIsc() instead.
 * The newest lastupdate among the items to fetch chooses between the full and short quote
 * endpoints. The inherited parser then writes results back into the caller's list through the
 * identifier-to-positions map.
 */
package com.privenix.stockdata.marketz;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privenix.stockdata.global.GlobalDataFeedStockClient;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketzStockClient extends GlobalDataFeedStockClient {

    /**
     * Built with the same analytics instance and raw token that are passed to the superclass.
     */
    protected final MarketzClient marketzClient;

    public MarketzStockClient(FirebaseAnalytics firebaseAnalytics, String accessToken, String country) {
        super(firebaseAnalytics, accessToken, country);
        this.marketzClient = new MarketzClient(firebaseAnalytics,accessToken);
    }

    @Override
    public int getEqQuotes(List<EqItem> equities, List<Integer> indexes) {

        List<Integer> needToFetchIndexes = new ArrayList<>(10);
        List<EqItem> needToFetchItems = new ArrayList<>(10);
        List<Integer> groupBSEIndexes = new ArrayList<>(10);// always use the ISC

        if (indexes == null) {

            for (int i = 0; i < equities.size(); i++) {
                EqItem equity = equities.get(i);

                if (equity.info.index.equals("BSE")) {
                    groupBSEIndexes.add(i);
                }else{
                    needToFetchIndexes.add(i);
                    needToFetchItems.add(equity);
                }
            }
        } else {
            for (int index : indexes) {
                EqItem equity = equities.get(index);
                if (equity.info.index.equals("BSE")) {
                    groupBSEIndexes.add(index);
                }else{
                    needToFetchIndexes.add(index);
                    needToFetchItems.add(equity);
                }
            }
        }

        // use isc for bse equities
        if(groupBSEIndexes.size() > 0) {
            // The BSE result is not inspected, so the returned code reflects only the non-BSE
            // batch.
            getIsc().getEqQuotes(equities,groupBSEIndexes);
        }

        if (needToFetchIndexes.size() == 0) {
            return 200;
        }

        // group item by their code

        StringBuilder identifiersBuilder = new StringBuilder();
        // Duplicate codes share one request entry: if positions 2 and 5 both have code "INFY", the
        // map holds "infy" → [2, 5] and "infy" is appended once.
        Map<String, List<Integer>> identifierMap = new HashMap<>(equities.size());

        for (int index : needToFetchIndexes) {
            String identifier = equities.get(index).info.code.toLowerCase();

            if (identifierMap.containsKey(identifier)) {
                identifierMap.get(identifier).add(index);
            } else {
                try {
                    identifiersBuilder.append(URLEncoder.encode(identifier, "utf-8"));
                    identifiersBuilder.append("+");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Skipping here leaves the identifier out of both the map and the request, so
                    // those positions receive no quote.
                    continue;
                }
                identifierMap.put(identifier, new ArrayList<Integer>() {{
                    add(index);
                }});
            }
        }
        // Drops the trailing '+' left by the loop.
        identifiersBuilder.deleteCharAt(identifiersBuilder.length() - 1);

        // A missing lastupdate ranks as greatest, so any such item is picked. Long.parseLong(null)
        // then throws NumberFormatException, which forces the full endpoint. Stamps are compared
        // as strings, which orders digit strings of equal length numerically.
        EqItem last = Collections.max(needToFetchItems, new Comparator<EqItem>() {
            @Override
            public int compare(EqItem o1, EqItem o2) {
                if(o1.quote.lastupdate == null){
                    return 1;
                }else if(o2.quote.lastupdate == null){
                    return -1;
                }

                return o1.quote.lastupdate.compareTo(o2.quote.lastupdate);
            }
        });

        // Stays false for a missing or unparsable stamp, selecting the full quote request.
        boolean isLastUpdateToday = false;
        try {
            Long lastUpdate = Long.parseLong(last.quote.lastupdate);
            isLastUpdateToday = globalClient.isLastUpdateToday(lastUpdate);
        } catch (NumberFormatException e) {
        }

        String downloadStr;

        if(!isLastUpdateToday){
            downloadStr = marketzClient.getLastQuoteArray("NSE", identifiersBuilder.toString());
            if(downloadStr.isEmpty()){
                return 503;
            }

            globalDataFeedParser.parseGetLastQuoteArray(downloadStr, equities, identifierMap);
        }else{
            downloadStr = marketzClient.getLastQuoteArrayShort("NSE", identifiersBuilder.toString());
            if(downloadStr.isEmpty()){
                return 503;
            }

            globalDataFeedParser.parseGetLastQuoteArrayShort(downloadStr, equities, identifierMap);
        }

        return 200;
    }

    /**
     * Follows the same flow as getEqQuotes on the "NFO" exchange, with no BSE split and
     * identifiers from getIdentifier. An empty download returns silently with the items unchanged.
     */
    @Override
    public void getFutureQuotes(List<FoItem> futureItems, List<Integer> indexes) {
        StringBuilder identifiersBuilder = new StringBuilder();
        Map<String, List<Integer>> identifierMap = new HashMap<>(futureItems.size());
        // A non-null indexes list is used directly and is only read.
        List<Integer> needToFetchIndexes = indexes;
        List<FoItem> needToFetchItems = new ArrayList<>(futureItems.size());
        String downloadStr;

        if (needToFetchIndexes == null) {
            needToFetchIndexes = new ArrayList<>(futureItems.size());
            for (int i = 0; i < futureItems.size(); i++) {
                needToFetchIndexes.add(i);
            }
        }

        // nothing to fetch
        if (needToFetchIndexes.isEmpty()) {
            // Required before the loop: Collections.max throws on an empty collection, and
            // deleteCharAt would get index -1.
            return;
        }

        for (int index : needToFetchIndexes) {
            needToFetchItems.add(futureItems.get(index));
            String identifier = getIdentifier(futureItems.get(index)).toLowerCase();

            if (identifierMap.containsKey(identifier)) {
                identifierMap.get(identifier).add(index);
            } else {
                try {
                    identifiersBuilder.append(URLEncoder.encode(identifier, "utf-8"));
                    identifiersBuilder.append("+");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    continue;
                }
                identifierMap.put(identifier, new ArrayList<Integer>() {{
                    add(index);
                }});
            }
        }
        identifiersBuilder.deleteCharAt(identifiersBuilder.length() - 1);

        FoItem last = Collections.max(needToFetchItems, new Comparator<FoItem>() {
            @Override
            public int compare(FoItem o1, FoItem o2) {
                if(o1.quote.lastupdate == null){
                    return 1;
                }else if(o2.quote.lastupdate == null){
                    return -1;
                }

                return o1.quote.lastupdate.compareTo(o2.quote.lastupdate);
            }
        });

        boolean isLastUpdateToday = false;
        try {
            Long lastUpdate = Long.parseLong(last.quote.lastupdate);
            isLastUpdateToday = globalClient.isLastUpdateToday(lastUpdate);
        } catch (NumberFormatException e) {
        }

        if(!isLastUpdateToday){
            downloadStr = marketzClient.getLastQuoteArray("NFO", identifiersBuilder.toString());
            if(downloadStr.isEmpty()){
                return;
            }

            globalDataFeedParser.parseGetLastQuoteArray(downloadStr, futureItems, identifierMap);
        }else{
            downloadStr = marketzClient.getLastQuoteArrayShort("NFO", identifiersBuilder.toString());
            if(downloadStr.isEmpty()){
                return;
            }

            globalDataFeedParser.parseGetLastQuoteArrayShort(downloadStr, futureItems, identifierMap);
        }
    }
}
