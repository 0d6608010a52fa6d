/*
 * Extracts stock names and NSE-prefixed codes from an HTML page, building one map with "code" and
 * "name" keys per anchor element. parse builds the jsoup document and hands it to getStocks, and
 * returns null only if parsing throws.
 */
package com.privenix.stockdata.india.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NSEStockHtmlParser {
	
	private List<HashMap<String, String>> getStocks(Document doc) {
	    List<HashMap<String, String>> stocks = new ArrayList<HashMap<String, String>>();

	    Elements links = doc.getElementsByTag("a");
	    
	    // Each <a> element is one stock entry; its last <span> holds the code
	    for (Element link : links) {
            String stockcode = "";
            
            // getAllElements includes the anchor itself and all its descendants, so when several
            // span elements exist the last one in document order wins. With none, the code stays
            // empty and becomes just "NSE:".
            for (Element element : link.getAllElements()){

            	if (element.tagName().contains("span")){
            		stockcode = element.text();
            	}
            	
            }
            
            HashMap<String, String> stock = new HashMap<String, String>();
            String stockid = link.attr("href");
            
            String stockname = link.text();
            stock.put("code", "NSE:" + stockcode);
            stock.put("name", stockname);
            stocks.add(stock);
      
            
	    }
	    
	    return stocks;
	}
	
	public List<HashMap<String, String>> parse(String html) {
		Document doc;
		try {
			doc = Jsoup.parse(html);
		} catch (Exception e) {
			return null;
	    }

	    return getStocks(doc);
   }
}
