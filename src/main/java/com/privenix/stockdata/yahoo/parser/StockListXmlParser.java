package com.privenix.stockdata.yahoo.parser;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/*	Parses quote tables: each row holds symbol, company, price and
	"change (pchange%)" cells; the direction comes from the img alt text.
*/
public class StockListXmlParser {

	/**
	 * Never returns null. The try wraps the whole loop, so the first row that throws ends the
	 * parse and keeps only the rows read before it.
	 */
	public ArrayList<StockName> parse(String html, String index, String ext) {
		ArrayList<StockName> stockList = new ArrayList<StockName>();

		try
		{
            Document doc = Jsoup.parse(html);
            Elements trTags = doc.getElementsByTag("tr");
			for ( Element trTag : trTags ) {
				Elements tdTags = trTag.select("td");
				if ( tdTags.size() == 0 ) {
					continue;
				}
				StockName stk = new StockName();
				// A null ext throws here. With ext "ns", "ABC.NS" becomes "ABC".
				stk.code = tdTags.get(0).text().replace("."+ext.toUpperCase(), "");
				stk.index = index;
				stk.compname = tdTags.get(1).text();
				// Only the first space-separated token is read, so "123.50 x" yields "123.50".
				stk.lastprice = StringFormatter.toFloat(tdTags.get(2).text().split(" ")[0]);

				// img alt="Up" or "Down"
				String alt = tdTags.get(3).select("img").attr("alt");
				// "1.20 (0.85%)" splits into "1.20 " and "0.85%)". A cell without "(" throws and
				// ends the parse.
				String[] chs = tdTags.get(3).text().split("\\(");
				StringBuilder sb = new StringBuilder(chs[1]);
				// Dropping the last two characters, "%)", leaves "0.85".
				sb.delete(sb.length() - 2, sb.length());
				stk.change = StringFormatter.toFloat(chs[0]);
				stk.pchange = StringFormatter.toFloat(sb.toString());
				// Only alt text "Down" flips both signs; any other alt, or no img, keeps the
				// parsed sign.
				if ( alt.equals("Down") ) {
					stk.change *= -1;
					stk.pchange *= -1;
				}
				
				stockList.add(stk);					
			}
		}
		catch ( Exception e ) {
		}
		return stockList;
	}

    /**
     * Returns null only for null input. An item missing title, link or pubDate throws and ends the
     * loop, keeping the earlier items.
     */
    public List<StockNewsItem> parseNews(String xml) {
        if ( xml == null ) {
            return null;
        }

        List<StockNewsItem> stockList = new ArrayList<StockNewsItem>();

        try {
            // The XML parser is needed because the HTML parser treats link as a void element,
            // which would leave its text empty.
            Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
            Elements itemTags = doc.getElementsByTag("item");
            for ( Element itemTag : itemTags ) {
                StockNewsItem stk = new StockNewsItem();
                stk.setHeadline(itemTag.getElementsByTag("title").get(0).text());
                stk.setUrl(itemTag.getElementsByTag("link").get(0).text());
                stk.setCreationTime(itemTag.getElementsByTag("pubDate").get(0).text());
                stockList.add(stk);
            }
        }
        catch ( Exception e ) {
        }
        return stockList;
    }

	/**
	 * Parses the table rows inside the element with id divId.
	 * Cells: 0 code, 1 company name, 2 last price, 4 change, 5 change %.
	 */
	public ArrayList<StockName> parsev1(String htmlText, String index, String ext, String divId) {
		ArrayList<StockName> stockList = new ArrayList<StockName>();
		try
			{
				Document doc = Jsoup.parse(htmlText);
				// When no element has id divId, this is null, the next line throws, and an empty
				// list is returned.
				Element divTag = doc.getElementById(divId);
	            Elements trTags = divTag.getElementsByTag("tr");
				for ( Element trTag : trTags ) {
					Elements tdTags = trTag.select("td");
					if ( tdTags.size() == 0 ) {
                        continue;
					}
					StockName stk = new StockName();
			 		// 0. company code
					stk.code = tdTags.get(0).text().replace("."+ext.toUpperCase(), "");
					stk.index = index;
		 			// 1. company name
					stk.compname = tdTags.get(1).text();
		 			// 2. last price
					stk.lastprice = StringFormatter.toFloat(tdTags.get(2).text());
		 			// 4. change on close price
                    stk.change = StringFormatter.toFloat(tdTags.get(4).text());
		 			// 5. change % on close price
					StringBuilder sb = new StringBuilder(tdTags.get(5).text());
					// Without a "%", indexOf gives -1 and deleteCharAt throws, ending the parse.
					sb.deleteCharAt(sb.indexOf("%"));
					stk.pchange = StringFormatter.toFloat(sb.toString());
					stockList.add(stk);
				}
			}
			catch ( Exception e ) {
			}
		return stockList;
	}

	/*
	* Same as parsev1, but code, company name and last price sit
	* one cell further to the right.
	*/
	public ArrayList<StockName> parsev2(String htmlText, String index, String ext, String divId) {
		ArrayList<StockName> stockList = new ArrayList<StockName>();
		try
			{
				Document doc = Jsoup.parse(htmlText);
				Element divTag = doc.getElementById(divId);
	            Elements trTags = divTag.getElementsByTag("tr");
				for ( Element trTag : trTags ) {
					Elements tdTags = trTag.select("td");
					if ( tdTags.size() == 0 ) {
                        continue;
					}
					StockName stk = new StockName();
			 		// 1. company code
					stk.code = tdTags.get(1).text().replace("."+ext.toUpperCase(), "");
					stk.index = index;
		 			// 2. company name
					stk.compname = tdTags.get(2).text();
		 			// 3. last price
					stk.lastprice = StringFormatter.toFloat(tdTags.get(3).text());
		 			// 4. change on close price
					stk.change = StringFormatter.toFloat(tdTags.get(4).text());
		 			// 5. change % on close price
					StringBuilder sb = new StringBuilder(tdTags.get(5).text());
					// Same rule as parsev1: a cell without "%" ends the parse.
					sb.deleteCharAt(sb.indexOf("%"));
					stk.pchange = StringFormatter.toFloat(sb.toString());
					stockList.add(stk);
				}
			}
			catch ( Exception e ) {
			}
		return stockList;
	}


    /**
    * Parses rows with class "row yf-1m4mc7b".
    * <td class="cell yf-1m4mc7b" aria-label="Symbol">TVSMOTOR.NS</td>
    *
    * TVSMOTOR.NS - symbol plus extension; the index is taken from the
    * extension when it is known, otherwise the given index is used.
    */
    public ArrayList<StockName> parsev3(String htmlText, String index, String ext, String divId) {
        ArrayList<StockName> stockList = new ArrayList<StockName>();
        try
        {
            Document doc = Jsoup.parse(htmlText);
            Elements divTags = doc.getElementsByClass("row yf-1m4mc7b");
            for ( Element trTag : divTags ) {
                Elements tdTags = trTag.select("td");
                if ( tdTags.size() == 0 ) {
                    continue;
                }
                StockName stk = new StockName();
                // 0. company code
                String [] arr = tdTags.get(0).text().split("\\.");
                stk.code = arr[0];

                if(arr.length > 1 && Constants.INDEX_EXT_REVERSE_MAP.get(arr[1]) != null) {
                    stk.index = Constants.INDEX_EXT_REVERSE_MAP.get(arr[1]);
                } else {
                    stk.index = index;
                }

                // 1. company name
                stk.compname = tdTags.get(1).text();
                // 3. last price
                stk.lastprice = StringFormatter.toFloat(tdTags.get(3).text());
                // 4. change on close price
                stk.change = StringFormatter.toFloat(tdTags.get(4).text());
                // 5. change % on close price
                StringBuilder sb = new StringBuilder(tdTags.get(5).text());
                // Same rule as parsev1: a cell without "%" ends the parse.
                sb.deleteCharAt(sb.indexOf("%"));
                stk.pchange = StringFormatter.toFloat(sb.toString());
                stockList.add(stk);
            }
        }
        catch ( Exception e ) {
        }
        return stockList;
    }

}
