/*
 * Fetches MoneyControl feeds through RestClient and turns them into model objects. RSS items are
 * parsed here with Jsoup. Stock statistics, per-stock news and news-detail pages go to a
 * MoneyControlParser that is created with the client. Each fetch method downloads first and
 * returns null when the body is empty, before any parsing. The pubDate format object belongs to
 * the instance and is reused across getNews calls.
 */
package com.privenix.stockdata.mc;

import com.privenix.stockdata.mc.parser.MoneyControlParser;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.utils.net.RestClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MoneyControlClient {

    private static final String COMMODITIES_URL = "http://www.moneycontrol.com/rss/commodities.xml";

    private static final String STOCK_DETAIL_URL = "https://priceapi.moneycontrol.com/pricefeed/nse/equitycash/%s";
    private static final String STOCK_NEWS_URL = "http://appfeeds.moneycontrol.com/jsonapi/stocks/news&format=json&sc_id=%s&start=0&t_device=androidPhone&t_app=MC&test=false&t_version=14";
    // date format of the RSS pubDate field
    private static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";
    /**
     * pubDate is read with its zone and English day and month names, whatever the device's.
     */
    private final DateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    private final MoneyControlParser moneyControlParser;

    public MoneyControlClient() {
        this.moneyControlParser = new MoneyControlParser();
    }

    public String getCOMMODITIES_URL() {
        return COMMODITIES_URL;
    }

    /**
     * Downloads any RSS URL, such as the one getCOMMODITIES_URL returns, and maps each item
     * element to an RSSNewsData. An empty body gives null, while a feed with no item elements
     * gives an empty list.
     */
    public List<RSSNewsData> getNews( String urlStr) {
        RestClient.Response result = RestClient.downloadUrl(urlStr);
        if (result.data.isEmpty())
            return null;

        // Jsoup's HTML parser lowercases tag names, which is why pubDate is matched below as
        // "pubdate".
        Document doc = Jsoup.parse(result.data);
        Elements items = doc.getElementsByTag("item");
        List<RSSNewsData> rssNewsItems = new ArrayList<>();

        for (Element item : items) {
            RSSNewsData rssNews = new RSSNewsData();
            for (Element child : item.children()) {
                String tagName = child.tagName();
                // Tags are matched by substring, so any tag name containing "title" matches too. A
                // later matching child overwrites the value an earlier one set.
                if (tagName.contains("title")) {
                    rssNews.title = child.text();
                } else if (tagName.contains("pubdate")) {
                    try {
                        // A pubDate that does not fit DATE_FORMAT only prints the stack trace. The
                        // item is still added, with pub_date left as constructed.
                        rssNews.pub_date = df.parse(child.text()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (tagName.contains("description")) {
                    rssNews.desc = child.text();
                } else if (tagName.contains("guid")) {
                    rssNews.link = child.text();
                }
            }
            rssNewsItems.add(rssNews);
        }

        return rssNewsItems;
    }

    /**
     * get details of stock
     * @return  StockName
     */
    public StockName getStats(String symbol) {
        // The symbol goes into the NSE equity price URL as given, without URL encoding.
        RestClient.Response result = RestClient.downloadUrl(String.format(STOCK_DETAIL_URL, symbol));
        if (result.data.isEmpty())
            return null;

        return moneyControlParser.parseStats(result.data);
    }

    public List<StockNewsItem> getStockNews(String symbol, String exchange) {
        // The symbol fills sc_id. Start offset, device and app parameters are fixed in
        // STOCK_NEWS_URL.
        RestClient.Response result = RestClient.downloadUrl(String.format(STOCK_NEWS_URL, symbol));
        if (result.data.isEmpty())
            return null;

        return moneyControlParser.parse(result.data);
    }

    public String getStockNewsDetailsUrl(String stockNewsDetailsUrl) {
        // The argument is a complete URL and is downloaded as is. The parser extracts the returned
        // string from that page.
        RestClient.Response result = RestClient.downloadUrl(stockNewsDetailsUrl);
        if (result.data.isEmpty())
            return null;
        return moneyControlParser.parseNewsDetails(result.data);
    }
}
