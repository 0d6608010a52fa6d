/*
 * Extracts stock links from BSE HTML with jsoup. parse turns every anchor into a map holding a
 * composed code and the link text, and parseCode returns the first span text found inside an
 * anchor.
 */
package com.privenix.stockdata.india.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BSEStockHtmlParser {

    /**
     * For each anchor, the text of the last span among the anchor and its descendants is kept; the
     * first anchor with non-empty span text wins, and null means no anchor had one.
     */
    private String getStockCode(final org.jsoup.nodes.Document doc) {
        final Elements links = doc.getElementsByTag("a");
        for (final Element link : links) {
            final Elements elements = link.getAllElements();
            String code = "";
            for (final Element element : elements) {
                if (element.tagName().contains("span"))
                    code = element.text();
            }
            if (!code.isEmpty())
                return code;
        }
        return null;
    }

    private List<HashMap<String, String>> getStocks(final org.jsoup.nodes.Document doc) {
        final List<HashMap<String, String>> list = new ArrayList<>();
        final Elements links = doc.getElementsByTag("a");
        for (final Element link : links) {
            final HashMap<String, String> map = new HashMap<>();
            final String href = link.attr("href");
            // The href's final character is skipped, so hrefs are expected to end in '/'. Example:
            // /x/abc/def/ gives code def and exchange ABC, stored as BSE:ABC:def.
            final int indexOfLastSlash = href.lastIndexOf("/", href.length() - 2);
            final String code = href.substring(indexOfLastSlash + 1, href.length() - 1);
            final String other = href.substring(0, indexOfLastSlash + 1);
            final int indexOflast2Slash = other.lastIndexOf("/", other.length() - 2);
            final String exch = other.substring(indexOflast2Slash + 1, other.length() - 1).toUpperCase();
            final String name = link.text();
            map.put("code", "BSE:" + exch + ":" + code);
            map.put("name", name);
            list.add(map);
        }
        return list;
    }

    public List<HashMap<String, String>> parse(final String htmlResponse) {
        final org.jsoup.nodes.Document doc = Jsoup.parse(htmlResponse);
        return getStocks(doc);
    }

    public String parseCode(final String htmlResponse) {
        final org.jsoup.nodes.Document doc = Jsoup.parse(htmlResponse);
        return getStockCode(doc);
    }
}
