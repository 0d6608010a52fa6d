/*
 * Scrapes Indian commodity market data from exchange web pages and a news feed and turns it into
 * model objects. Mcx data arrives two ways: form posts to a mobile request page set up by
 * initMcxReq, whose HTML rows are split into space-separated tokens, and JSON endpoints set up by
 * initMcxReq2 and handed to McxIndiaJsonParsor. Ncdex quote tables and chart image maps are
 * downloaded over HTTPS with SSL contexts that are built once and kept in static fields shared by
 * every instance, and the constructor flag chooses between the .aspx pages and the .action pages.
 * Parse errors are mostly printed or swallowed, and the rows read so far are returned. Many
 * methods return null, or a ResultPair with null data, when the response body is empty.
 */
package com.privenix.stockdata.india;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.india.parser.McxIndiaJsonParsor;
import com.privenix.stockdata.model.ActiveContract;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.Commodity;
import com.privenix.stockdata.model.CommodityIndex;
import com.privenix.stockdata.model.FutureCommodity;
import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.utils.common.StringFormatter;
import com.privenix.utils.net.RequestType;
import com.privenix.utils.net.RestClient;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.privenix.utils.net.ResultPair;

public class IndianCommodityClient {
    /**
     * Sent as User-Agent by all three request setup methods, so those requests carry a desktop
     * browser identity.
     */
    private static final String BROWSER_UA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    /**
     * Cookie prefix; every caller of initMcxReq2 in this class appends System.currentTimeMillis(),
     * so each request sends a different value.
     */
    private static final String MCX_COOKIE = "_gat=1; _ga=GA1.2.606293083.";
    /**
     * Each JSON endpoint below is paired with a page URL that is sent as its Referer: gainers,
     * losers, market watch and spot price.
     */
    private static final String MCX_GAINER = "https://www.mcxindia.com/backpage.aspx/GetGainer";
    private static final String MCX_GAINER_REFERER = "https://www.mcxindia.com/market-data/top-gainers";
    private static final String MCX_GET_MARKET_WATCH = "https://www.mcxindia.com/backpage.aspx/GetMarketWatch";
    private static final String MCX_GET_SPOT_MARKET_PRICE = "https://www.mcxindia.com/backpage.aspx/GetSpotMarketPrice";
    private static final String MCX_LOSER = "https://www.mcxindia.com/backpage.aspx/GetLosers";
    private static final String MCX_LOSER_REFERER = "https://www.mcxindia.com/market-data/top-losers";
    private static final String MCX_MARKET_WATCH_REFERER = "https://www.mcxindia.com/market-data/market-watch";
    private static final String MCX_SPOT_MARKET_PRICE_REFERER = "https://www.mcxindia.com/market-data/spot-market-price";
    private static final String MC_RSS_URL = "http://www.moneycontrol.com/rss/commodities.xml";
    /**
     * Certificate source for aspxContext, which serves the .aspx quote pages and chart downloads;
     * NCDEX_CERT_URL builds context for the .action pages.
     */
    private static final String NCDEX_ASPX_CERT_URL = "https://cacerts.digicert.com/DigiCertSHA2HighAssuranceServerCA.crt.pem";
    private static final String NCDEX_CERT_URL = "https://www.digicert.com/CACerts/DigiCertSHA2HighAssuranceServerCA.crt.pem";
    /**
     * The .action URLs are read when ncdex_api_aspx is false. NCDEX_FUTURE_QUOTES_API and
     * NCDEX_SPOT_QUOTES_API are read when it is true, and getNcdexCommCodes reads them whatever
     * the flag is.
     */
    private static final String NCDEX_FUTUREQUOTES_ACTION = "https://www.ncdex.com/MarketDataAction_liveFutureQuotes.action";
    private static final String NCDEX_FUTURE_QUOTES_API = "https://ncdex.com/market-watch/live_quotes";
    private static final String NCDEX_SPOT_QUOTES_ACTION_API = "https://www.ncdex.com/MarketDataAction_liveSpotQuotes.action";
    private static final String NCDEX_SPOT_QUOTES_API = "https://www.ncdex.com/MarketData/LiveSpotQuotes.aspx";
    /**
     * Name of the request parameter that carries the comma-separated command string on each
     * initMcxReq request, such as "GetFQT,Future Commodity Price,3," followed by codes.
     */
    private static final String PARAMS = "PARAMS";
    /**
     * Both SSL contexts are static and built lazily on first use, so one certificate download of
     * each kind serves every instance of the class.
     */
    private static SSLContext aspxContext = null;
    private static SSLContext context = null;
    private final McxIndiaJsonParsor mcxIndiaJsonParsor;
    /**
     * Set once in the constructor. When true, getNcdexFutureCommDetails and
     * getNcdexSpotCommDetails delegate to their v0 variants, which read the .aspx pages.
     */
    private final boolean ncdex_api_aspx;

    /**
     * Creates the JSON parser used by getMcxFutureCommList, getMcxSpotCommList and getMovers, and
     * fixes which Ncdex page family the detail methods read.
     */
    public IndianCommodityClient(boolean aspx) {
        this.mcxIndiaJsonParsor = new McxIndiaJsonParsor();
        this.ncdex_api_aspx = aspx;
    }

    /**
     * Sets up a form POST to the mobile Requests.aspx page with fixed PROJECT, NAMESPACE, CLASS
     * and METHOD parameters, and callers then add PARAMS. Because it begins with clearSettings, it
     * also serves to reset a reused client between requests, as getMcxCommCodes does.
     */
    private void initMcxReq(RestClient client) {
        client.setUrl("https://m.mcxindia.com/Requests.aspx");
        client.clearSettings();
        client.addHeader("User-Agent", BROWSER_UA);
        client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        client.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.3");
        client.addHeader("Accept-Encoding", "none");
        client.addHeader("Accept-Language", "en-US,en;q=0.8");
        client.addHeader("Connection", "keep-alive");
        client.addHeader("Referer", "https://m.mcxindia.com/");
        client.addParam("PROJECT", "BLL");
        client.addParam("NAMESPACE", "BLL");
        client.addParam("CLASS", "MarketData");
        client.addParam("METHOD", "ReadContent");
    }

    /**
     * Configures an XMLHttpRequest-style JSON POST to one of the backpage endpoints.
     * Content-Length is fixed at 0 because every caller executes with an empty body, and the
     * referer passed in should be the page that matches the endpoint.
     */
    public static void initMcxReq2(RestClient client, String url, String referer, String cookie) {
        client.setUrl(url);
        client.clearSettings();
        client.addHeader("Cookie", cookie);
        client.addHeader("Origin", "https://www.mcxindia.com");
        client.addHeader("User-Agent", BROWSER_UA);
        client.addHeader("Accept-Encoding", "gzip, deflate, br");
        client.addHeader("Accept-Language", "en-US,en;q=0.8");
        client.addHeader("Content-Type", "application/json");
        client.addHeader("Accept", "application/json, text/javascript, */*; q=0.01");
        client.addHeader("Content-Length", "0");
        client.addHeader("Referer", referer);
        client.addHeader("X-Requested-With", "XMLHttpRequest");
        client.addHeader("Connection", "keep-alive");
    }

    /**
     * Adds browser-like headers for an Ncdex page with a fixed Host header; getNcdexCommCodes
     * passes the page URL as its own referer.
     */
    private void initNcdexReq(RestClient client, String url, String referer) {
        client.setUrl(url);
        client.clearSettings();
        client.addHeader("User-Agent", BROWSER_UA);
        client.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        client.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.3");
        client.addHeader("Accept-Encoding", "none");
        client.addHeader("Accept-Language", "en-US,en;q=0.8");
        client.addHeader("Connection", "keep-alive");
        client.addHeader("Host", "www.ncdex.com");
        client.addHeader("Referer", referer);
    }

    /**
     * Returns the text of every th cell in the page in document order, keeping duplicates.
     * getMcxCommCodes uses it both for the category list and for the codes in each category.
     */
    private ArrayList<String> retriveList(String hpage) {
        ArrayList<String> codelist = new ArrayList();
        for (Element el : Jsoup.parse(hpage).getElementsByTag("th")) {
            codelist.add(el.text());
        }
        return codelist;
    }

    /**
     * Delegates to the v0 builder; both Ncdex future readers build their chart links through this
     * entry point.
     */
    public String extractNcdexChartUrl(String onclick, Constants.ChartType type) {
        return extractNcdexChartUrlv0(onclick, type);
    }

    /**
     * Builds a chart page URL from a JavaScript onclick attribute. The text between the first "("
     * and the first ")" is split on commas and single quotes are removed, so "f('12','Soy
     * Bean','20 JUL 2018','I')" gives contractid=12, commname=Soy+Bean, contExp=20+JUL+2018 and
     * type=I.
     */
    public String extractNcdexChartUrlv0(String onclick, Constants.ChartType type) {
        // A missing parenthesis throws from substring here, outside the try, so that case reaches
        // the caller instead of producing null.
        onclick = onclick.substring(onclick.indexOf("(") + 1, onclick.indexOf(")"));
        String[] tmp = onclick.split(",");
        try {
            // For intraday charts, only the spaces in the expiry become plus signs. Other chart
            // types URL-encode the whole expiry, which also escapes any other reserved characters.
            if (type == Constants.ChartType.INTRADAY) {
                return "https://ncdex.com/MarketData/FuturesChart.aspx?contractid=" + tmp[0].replace("'", "") + "&commname=" + URLEncoder.encode(tmp[1].replace("'", ""), "utf-8") + "&contExp=" + tmp[2].replace(" ", "+").replace("'", "") + "&type=" + tmp[3].replace("'", "");
            }
            return "https://ncdex.com/MarketData/FuturesChart.aspx?contractid=" + tmp[0].replace("'", "") + "&commname=" + URLEncoder.encode(tmp[1].replace("'", ""), "utf-8") + "&contExp=" + URLEncoder.encode(tmp[2].replace("'", ""), "utf-8") + "&type=" + tmp[3].replace("'", "");
        } catch (Exception ex) {
        }
        // Reached when fewer than four arguments are present or encoding fails; callers store this
        // null as the chart URL.
        return null;
    }

    /**
     * Posts the most-active-contracts request for volume or value and scrapes its rows. It returns
     * null on an empty response. A short row or a null element stops parsing, and the contracts
     * read so far are returned.
     */
    public ArrayList<ActiveContract> getActiveContract(Constants.ContractBy type) {
        String ason = "";
        ArrayList<ActiveContract> contracts = new ArrayList();
        RestClient client = new RestClient();
        initMcxReq(client);
        if (type == Constants.ContractBy.VOLUME) {
            client.addParam(PARAMS, "GetMostActiveContractsDataByVolume,Most Active Contracts(Volume),5");
        } else {
            client.addParam(PARAMS, "GetMostActiveContractsDataByValue,Most Active Contracts(Value),6");
        }
        try {
            // A failed execute is only logged; the method still goes on to read whatever
            // getResponse returns.
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (response.isEmpty()) {
            return null;
        }
        try {
            Element page = Jsoup.parse(response);
            for (Element el : page.getElementsByTag("div")) {
                // The text of the first div with class ason is copied into every contract's
                // lastupdate, and it stays empty when no such div exists.
                if (el.className().equals("ason")) {
                    ason = el.text();
                    break;
                }
            }
            for (Element el : page.getElementsByTag("tr")) {
                // tagName("th") sets the row's tag name and returns the row itself, so text()
                // covers all of its cells. Splitting that text on single spaces gives the tokens,
                // and the header row is recognised by its first token, Symbol.
                String[] sarr = el.tagName("th").text().split(" ");
                if (!sarr[0].equals("Symbol")) {
                    ActiveContract contract = new ActiveContract();
                    contract.lastupdate = ason;
                    contract.code = sarr[0] + " " + sarr[1];
                    contract.lastprice = sarr[3];
                    // Tokens 2 and 4 swap roles between the two tables. For tokens
                    // ["A","B","120","4510","9.8"], the code is "A B" and the price is 4510. By
                    // volume, the row gives volume 120 and value 9.8; by value, the same row gives
                    // volume 9.8 and value 120.
                    if (type == Constants.ContractBy.VOLUME) {
                        contract.volume = sarr[2];
                        contract.value = sarr[4];
                    } else {
                        contract.volume = sarr[4];
                        contract.value = sarr[2];
                    }
                    contracts.add(contract);
                }
            }
            return contracts;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }
        return contracts;
    }

    /**
     * Fetches the quote table for one contract, keyed as code|expiry|category, and writes the
     * values into comm in place. Each row is matched by its first token. The value is usually the
     * second token, but the % row reads the third and the Total row reads the fifth. Labels not
     * listed leave fields unchanged, and a short row stops parsing after the earlier fields are
     * already set.
     */
    public void getAllCommDetails(Commodity comm) {
        RestClient client = new RestClient();
        initMcxReq(client);
        String commcode = comm.code + "|" + comm.expiry + "|" + comm.category;
        client.addParam(PARAMS, "GetFQT,Future Commodity Price,3," + commcode);
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (!response.isEmpty()) {
            try {
                Element page = Jsoup.parse(response);
                for (Element el : page.getElementsByTag("div")) {
                    if (el.className().equals("ason")) {
                        String ason = el.text();
                        break;
                    }
                }
                for (Element el : page.getElementsByTag("tr")) {
                    String[] sarr = el.tagName("th").text().split(" ");
                    if (sarr[0].equals("LTP")) {
                        comm.lastprice = StringFormatter.toFloat(sarr[1]);
                    } else if (sarr[0].equals("Open(Rs)")) {
                        comm.open = StringFormatter.toFloat(sarr[1]);
                    } else if (sarr[0].equals("High(Rs)")) {
                        comm.dayhigh = StringFormatter.toFloat(sarr[1]);
                    } else if (sarr[0].equals("Low(Rs)")) {
                        comm.daylow = StringFormatter.toFloat(sarr[1]);
                    } else if (sarr[0].equals("PCP(Rs)")) {
                        comm.prevclose = StringFormatter.toFloat(sarr[1]);
                    } else if (sarr[0].equals("Change")) {
                        comm.change = StringFormatter.toFloat(sarr[1]);
                    } else if (sarr[0].equals("%")) {
                        comm.pchange = StringFormatter.toFloat(sarr[2]);
                    } else if (sarr[0].equals("Total")) {
                        comm.volume = StringFormatter.toInteger(sarr[4]);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Loads every expiry of comm's code within its category and replaces comm.future_list with a
     * new list of Commodity rows. The list is assigned before rows are parsed, so a parse error
     * leaves it holding only the rows read so far. An empty response leaves the old list
     * untouched.
     */
    public void getCommDetails(FutureCommodity comm) {
        String ason = "";
        RestClient client = new RestClient();
        initMcxReq(client);
        client.addParam(PARAMS, "GetPWSelectedCom," + comm.category + ",3," + comm.code);
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (!response.isEmpty()) {
            try {
                Element page = Jsoup.parse(response);
                for (Element el : page.getElementsByTag("div")) {
                    if (el.className().equals("ason")) {
                        ason = el.text();
                        break;
                    }
                }
                comm.future_list = new ArrayList();
                for (Element el : page.getElementsByTag("tr")) {
                    String[] sarr = el.tagName("th").text().split(" ");
                    if (!sarr[0].equals("Symbol")) {
                        Commodity co = new Commodity();
                        co.lastupdate = ason;
                        co.code = sarr[0];
                        co.expiry = sarr[1];
                        // Token order in each row: code, expiry, last price, previous close,
                        // percent change.
                        co.lastprice = StringFormatter.toFloat(sarr[2]);
                        co.prevclose = StringFormatter.toFloat(sarr[3]);
                        co.pchange = StringFormatter.toFloat(sarr[4]);
                        // change is derived rather than read: a last price of 4510 and a previous
                        // close of 4480 give 30.
                        co.change = co.lastprice - co.prevclose;
                        comm.future_list.add(co);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e2) {
                e2.printStackTrace();
            } catch (NumberFormatException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Sends the same request as getCommDetails but keeps only the second token of each row, the
     * expiry, in table order. It returns an empty list, not null, when the response is empty.
     */
    public ArrayList<String> getFutureList(String code, String category) {
        ArrayList<String> expiries = new ArrayList();
        RestClient client = new RestClient();
        initMcxReq(client);
        client.addParam(PARAMS, "GetPWSelectedCom," + category + ",3," + code);
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (!response.isEmpty()) {
            try {
                for (Element el : Jsoup.parse(response).getElementsByTag("tr")) {
                    String[] sarr = el.tagName("th").text().split(" ");
                    if (!sarr[0].equals("Symbol")) {
                        expiries.add(sarr[1]);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e2) {
                e2.printStackTrace();
            }
        }
        return expiries;
    }

    /**
     * Reads spot or future index rows into CommodityIndex objects, keeping the price fields as
     * displayed strings. A market other than SPOT or FUTURE sends the request without PARAMS. It
     * returns null on an empty response and the rows read so far on a parse error.
     */
    public ArrayList<CommodityIndex> getIndexDetails(Constants.MarketType market) {
        ArrayList<CommodityIndex> indexes = new ArrayList();
        RestClient client = new RestClient();
        initMcxReq(client);
        if (market == Constants.MarketType.SPOT) {
            client.addParam(PARAMS, "GetSpotMarketIndexData,Spot Indexes,2");
        } else if (market == Constants.MarketType.FUTURE) {
            client.addParam(PARAMS, "GetFutureMarketIndexData,Future Indexes,1");
        }
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (response.isEmpty()) {
            return null;
        }
        try {
            Element page = Jsoup.parse(response);
            String ason = "";
            for (Element el : page.getElementsByTag("div")) {
                if (el.className().equals("ason")) {
                    ason = el.text();
                    break;
                }
            }
            for (Element el : page.getElementsByTag("tr")) {
                el.children();
                String[] sarr = el.tagName("th").text().split(" ");
                if (!sarr[0].equals("Symbol")) {
                    CommodityIndex index = new CommodityIndex();
                    index.lastupdate = ason;
                    index.code = sarr[0];
                    index.lastprice = sarr[1];
                    index.pchange = sarr[2];
                    index.open = sarr[3];
                    index.prevclose = sarr[4];
                    // A previous close of "-" leaves change unset. Otherwise, for example,
                    // "1,234.50" minus "1,200.00" becomes "34.50", formatted in the default
                    // locale.
                    if (!index.prevclose.equals("-")) {
                        // strip thousands separators before computing the change
                        index.change = String.format("%.2f",
                                Float.parseFloat(index.lastprice.replace(",", ""))
                                        - Float.parseFloat(index.prevclose.replace(",", "")));
                    }
                    indexes.add(index);
                }
            }
            return indexes;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        } catch (NumberFormatException e3) {
            e3.printStackTrace();
        }
        return indexes;
    }

    /**
     * Builds a map from each category to the codes in it. The first request lists the categories
     * as th cells, then one request per category lists its codes the same way. Categories with an
     * empty response are left out, a repeated category keeps the last list, and a market other
     * than SPOT or FUTURE gets no PARAMS.
     */
    public HashMap<String, ArrayList<String>> getMcxCommCodes(Constants.MarketType market) {
        HashMap<String, ArrayList<String>> comdetails = new HashMap();
        RestClient client = new RestClient();
        initMcxReq(client);
        if (market == Constants.MarketType.SPOT) {
            client.addParam(PARAMS, "GetAssetInstrumentForSpot,Spot Commodity Price,4");
        } else if (market == Constants.MarketType.FUTURE) {
            client.addParam(PARAMS, "GetAssetInstrumentForFuture,Future Commodity Price,3");
        }
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (response.isEmpty()) {
            return null;
        }
        try {
            for (String category : retriveList(response)) {
                // Before each category's PARAMS is added, initMcxReq runs clearSettings again and
                // re-adds the base parameters on the shared client.
                initMcxReq(client);
                if (market == Constants.MarketType.SPOT) {
                    client.addParam(PARAMS, "GetSpotCommodity,Spot Commodity Price,4," + category);
                } else if (market == Constants.MarketType.FUTURE) {
                    client.addParam(PARAMS, "GetFutureCommodity,Future Commodity Price,3," + category);
                }
                try {
                    client.execute(RequestType.POST, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response = client.getResponse();
                if (!response.isEmpty()) {
                    comdetails.put(category, retriveList(response));
                }
            }
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        return comdetails;
    }

    /**
     * Posts to the market watch JSON endpoint and passes the body to parseFuture; returns null
     * when the body is empty.
     */
    public List<Commodity> getMcxFutureCommList() {
        RestClient client = new RestClient();
        initMcxReq2(client, MCX_GET_MARKET_WATCH, MCX_MARKET_WATCH_REFERER, MCX_COOKIE + System.currentTimeMillis());
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = client.getResponse();
        if (response.isEmpty()) {
            return null;
        }
        return this.mcxIndiaJsonParsor.parseFuture(response);
    }

    /**
     * Requests the future graph fragment for code|expiry|category and stores the src of the first
     * img without an id as comm.intra_url. If no such image exists, or the response is empty,
     * intra_url keeps its previous value.
     */
    public void getMcxGraph(Commodity comm) {
        RestClient client = new RestClient();
        initMcxReq(client);
        client.addParam(PARAMS, "GetFGraph,Future Commodity Price,3," + (comm.code + "|" + comm.expiry + "|" + comm.category));
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (!response.isEmpty()) {
            try {
                for (Element el : Jsoup.parse(response).getElementsByTag("img")) {
                    if (el.attr("id").isEmpty()) {
                        comm.intra_url = el.attr("src");
                        return;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow as getMcxFutureCommList, but reads spot prices and parses them with
     * parseSpot.
     */
    public List<Commodity> getMcxSpotCommList() {
        RestClient client = new RestClient();
        initMcxReq2(client, MCX_GET_SPOT_MARKET_PRICE, MCX_SPOT_MARKET_PRICE_REFERER, MCX_COOKIE + System.currentTimeMillis());
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = client.getResponse();
        if (response.isEmpty()) {
            return null;
        }
        return this.mcxIndiaJsonParsor.parseSpot(response);
    }

    /**
     * GAINER selects the gainers endpoint and any other value selects the losers endpoint; both
     * responses go through the same parse method.
     */
    public List<Commodity> getMovers(Constants.MoverType type) {
        RestClient client = new RestClient();
        if (type == Constants.MoverType.GAINER) {
            initMcxReq2(client, MCX_GAINER, MCX_GAINER_REFERER, MCX_COOKIE + System.currentTimeMillis());
        } else {
            initMcxReq2(client, MCX_LOSER, MCX_LOSER_REFERER, MCX_COOKIE + System.currentTimeMillis());
        }
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = client.getResponse();
        if (response.isEmpty()) {
            return null;
        }
        return this.mcxIndiaJsonParsor.parse(response);
    }

    /**
     * Delegates to the v0 reader, which downloads the chart page at url using aspxContext.
     */
    public ArrayList<ChartData> getNcdexChart(String url, Constants.ChartType type) {
        return getNcdexChartv0(url, type);
    }

    /**
     * Turns the clickable areas of the chart image map into ChartData points, each holding a price
     * and a time of day or date. It returns null on an empty download. If the map is missing, or a
     * price fails to parse, the points read before that are returned.
     */
    public ArrayList<ChartData> getNcdexChartv0(String url, Constants.ChartType type) {
        ArrayList<ChartData> records = new ArrayList();
        SimpleDateFormat df;
        int pricePos;
        // Intraday times are parsed as "HH:mm", so trade_time carries only the time of day,
        // counted from the epoch in the default time zone. Other charts use "dd-MM-yy". pricePos
        // is the token index of the price in each area's alt text: 5 for intraday and 14
        // otherwise.
        if (type == Constants.ChartType.INTRADAY) {
            df = new SimpleDateFormat("HH:mm");
            pricePos = 5;
        } else {
            df = new SimpleDateFormat("dd-MM-yy");
            pricePos = 14;
        }
        // Shared with the other .aspx downloads; the context is built once and reused by every
        // instance.
        if (aspxContext == null) {
            aspxContext = RestClient.getNcdexSslContext(NCDEX_ASPX_CERT_URL);
        }
        String response = RestClient.downloadHttpsUrl(url, null, 3000, aspxContext);
        if (response.isEmpty()) {
            return null;
        }
        try {
            Iterator iterator = Jsoup.parse(response).getElementById("FuturesChart_Chart1ImageMap").getElementsByTag("area").iterator();
            while (iterator.hasNext()) {
                Element el = (Element) iterator.next();
                ChartData cd = new ChartData();
                // For intraday charts, rect areas are skipped and the other shapes are kept; for
                // other chart types, every area is used.
                if (type != Constants.ChartType.INTRADAY || !el.attr("shape").equals("rect")) {
                    // The alt text is split on single spaces. The time token is always at index 2,
                    // and the price sits at the index chosen by pricePos.
                    String[] tmp = el.attr("alt").split(" ");
                    cd.last_price = Float.parseFloat(tmp[pricePos]);
                    try {
                        // A time that fails to parse is logged, and the point is still added with
                        // trade_time at its default value.
                        cd.trade_time = df.parse(tmp[2]).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    records.add(cd);
                }
            }
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        } catch (NumberFormatException e3) {
            e3.printStackTrace();
        }
        return records;
    }

    /**
     * Collects the names in one column of the live quote table as map keys, each mapped to
     * "GENERAL", so duplicate names collapse into one entry. Futures read the first cell of each
     * row and spot reads the second. Rows with no td cells are skipped, and a missing table yields
     * an empty map without printing an error.
     */
    public HashMap<String, String> getNcdexCommCodes(Constants.MarketType market) {
        HashMap<String, String> comdetails = new HashMap();
        RestClient client = new RestClient();
        Elements elemTds;
        int position = 0;
        String tableid = "";
        if (market == Constants.MarketType.FUTURE) {
            initNcdexReq(client, NCDEX_FUTURE_QUOTES_API, NCDEX_FUTURE_QUOTES_API);
            tableid = "ctl00_ContentPlaceHolder3_dgLiveFuturesQuotes";
        } else if (market == Constants.MarketType.SPOT) {
            initNcdexReq(client, NCDEX_SPOT_QUOTES_API, NCDEX_SPOT_QUOTES_API);
            tableid = "ctl00_ContentPlaceHolder3_gvSpotQuotes";
            position = 1;
        }
        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String response = client.getResponse();
        if (response.isEmpty()) {
            return null;
        }
        try {
            for (Element el : Jsoup.parse(response).getElementById(tableid).getElementsByTag("tr")) {
                elemTds = el.getElementsByTag("td");
                if (elemTds.size() > 0) {
                    comdetails.put(elemTds.get(position).text(), "GENERAL");
                }
            }
        } catch (NullPointerException e) {
        }
        return comdetails;
    }

    /**
     * With ncdex_api_aspx set, this delegates to the .aspx reader; otherwise it reads the .action
     * page using context. The data is null when the download is empty. Otherwise it is the list
     * built before any parse failure, and that failure is dropped without logging. In both cases
     * the status comes from RestClient.getResponseCode().
     */
    public ResultPair getNcdexFutureCommDetails() {
        if (this.ncdex_api_aspx) {
            return getNcdexFutureCommDetailsv0();
        }
        ArrayList<Commodity> comlist = new ArrayList();
        if (context == null) {
            context = RestClient.getNcdexSslContext(NCDEX_CERT_URL);
        }
        String response = RestClient.downloadHttpsUrl(NCDEX_FUTUREQUOTES_ACTION, null, 3000, context);
        if (response.isEmpty()) {
            return new ResultPair(RestClient.getResponseCode(), null);
        }
        try {
            Element page = Jsoup.parse(response);
            // The last update label is read once and copied into every row. If the label is
            // missing, the resulting null ends parsing before any row is read.
            String lastupdate = page.getElementById("ctl00_ContentPlaceHolder3_lblLastUpdate").text();
            for (Element el : page.getElementById("liveFutureQuotesTb").getElementsByTag("tr")) {
                Elements elemTds = el.getElementsByTag("td");
                // A quote row needs at least 16 cells because cell 15 holds the two chart icons;
                // shorter rows are skipped.
                if (elemTds.size() > 15) {
                    Commodity comm = new Commodity();
                    comm.code = elemTds.get(0).text();
                    comm.expiry = elemTds.get(1).text();
                    comm.open = StringFormatter.toFloat(elemTds.get(2).text());
                    comm.dayhigh = StringFormatter.toFloat(elemTds.get(3).text());
                    comm.daylow = StringFormatter.toFloat(elemTds.get(4).text());
                    comm.prevclose = StringFormatter.toFloat(elemTds.get(5).text());
                    // Only the first space-separated token of the price cell is parsed, so any
                    // text after the number is ignored.
                    comm.lastprice = StringFormatter.toFloat(elemTds.get(6).text().split(" ")[0]);
                    comm.change = StringFormatter.toFloat(elemTds.get(7).text());
                    comm.pchange = StringFormatter.toFloat(elemTds.get(8).text());
                    // Volume comes from cell 13; cells 9 to 12 and cell 14 are not read.
                    comm.volume = StringFormatter.toInteger(elemTds.get(13).text());
                    comm.lastupdate = lastupdate;
                    Elements imgs = elemTds.get(15).getElementsByTag("img");
                    // The first icon's onclick gives the intraday chart link and the second gives
                    // the since-inception link. A row with fewer than two icons throws an index
                    // error that ends parsing for the whole table.
                    comm.intra_url = extractNcdexChartUrl(imgs.get(0).attr("onclick"), Constants.ChartType.INTRADAY);
                    comm.inception_url = extractNcdexChartUrl(imgs.get(1).attr("onclick"), Constants.ChartType.SINCEINCEP);
                    comlist.add(comm);
                }
            }
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e2) {
        }
        return new ResultPair(RestClient.getResponseCode(), comlist);
    }

    /**
     * Uses the same column mapping as the .action reader, applied to the .aspx table with a 5000
     * ms timeout instead of 3000. Here the price cell is parsed whole rather than by its first
     * token. A null element is logged, while an index error ends parsing silently.
     */
    public ResultPair getNcdexFutureCommDetailsv0() {
        ArrayList<Commodity> comlist = new ArrayList();
        Commodity comm;
        if (aspxContext == null) {
            aspxContext = RestClient.getNcdexSslContext(NCDEX_ASPX_CERT_URL);
        }
        String response = RestClient.downloadHttpsUrl(NCDEX_FUTURE_QUOTES_API, null, 5000, aspxContext);
        if (response.isEmpty()) {
            return new ResultPair(RestClient.getResponseCode(), null);
        }
        try {
            Element page = Jsoup.parse(response);
            String lastupdate = page.getElementById("ctl00_ContentPlaceHolder3_lblLastUpdate").text();
            for (Element el : page.getElementById("ctl00_ContentPlaceHolder3_dgLiveFuturesQuotes").getElementsByTag("tr")) {
                Elements elemTds = el.getElementsByTag("td");
                if (elemTds.size() > 15) {
                    comm = new Commodity();
                    comm.code = elemTds.get(0).text();
                    comm.expiry = elemTds.get(1).text();
                    comm.open = StringFormatter.toFloat(elemTds.get(2).text());
                    comm.dayhigh = StringFormatter.toFloat(elemTds.get(3).text());
                    comm.daylow = StringFormatter.toFloat(elemTds.get(4).text());
                    comm.prevclose = StringFormatter.toFloat(elemTds.get(5).text());
                    comm.lastprice = StringFormatter.toFloat(elemTds.get(6).text());
                    comm.change = StringFormatter.toFloat(elemTds.get(7).text());
                    comm.pchange = StringFormatter.toFloat(elemTds.get(8).text());
                    comm.volume = StringFormatter.toInteger(elemTds.get(13).text());
                    comm.lastupdate = lastupdate;
                    Elements imgs = elemTds.get(15).getElementsByTag("img");
                    comm.intra_url = extractNcdexChartUrl(imgs.get(0).attr("onclick"), Constants.ChartType.INTRADAY);
                    comm.inception_url = extractNcdexChartUrl(imgs.get(1).attr("onclick"), Constants.ChartType.SINCEINCEP);
                    comlist.add(comm);
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
        }
        return new ResultPair(RestClient.getResponseCode(), comlist);
    }

    /**
     * Without ncdex_api_aspx, this reads the .action spot table using context; otherwise it
     * delegates to the v0 reader. After a non-empty download the status reported is always 200,
     * not the stored response code.
     */
    public ResultPair getNcdexSpotCommDetails() {
        if (!this.ncdex_api_aspx) {
            ArrayList<Commodity> comlist = new ArrayList();
            if (context == null) {
                context = RestClient.getNcdexSslContext(NCDEX_CERT_URL);
            }
            String response = RestClient.downloadHttpsUrl(NCDEX_SPOT_QUOTES_ACTION_API, null, 3000, context);
            if (response.isEmpty()) {
                return new ResultPair(RestClient.getResponseCode(), null);
            }
            try {
                for (Element el : Jsoup.parse(response).getElementById("liveSpotQuotesTb").getElementsByTag("tr")) {
                    // A Commodity is created for every row but added only when the row has more
                    // than five cells. Cells 1, 3, 4 and 5 give the code, location, last update
                    // text and price.
                    Commodity comm = new Commodity();
                    Elements elemTds = el.getElementsByTag("td");
                    if (elemTds.size() > 5) {
                        comm.code = elemTds.get(1).text();
                        comm.location = elemTds.get(3).text();
                        comm.lastupdate = elemTds.get(4).text();
                        comm.lastprice = StringFormatter.toFloat(elemTds.get(5).text().split(" ")[0]);
                        comlist.add(comm);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return new ResultPair(200, comlist);
        }
        return getNcdexSpotCommDetailsv0();
    }

    /**
     * Reads the .aspx spot table with the same cell layout, parsing the price cell whole. A
     * missing table ends parsing silently, and the list read so far is still reported with status
     * 200.
     */
    public ResultPair getNcdexSpotCommDetailsv0() {
        ArrayList<Commodity> comlist = new ArrayList();
        if (aspxContext == null) {
            aspxContext = RestClient.getNcdexSslContext(NCDEX_ASPX_CERT_URL);
        }
        String response = RestClient.downloadHttpsUrl(NCDEX_SPOT_QUOTES_API, null, 3000, aspxContext);
        if (response.isEmpty()) {
            return new ResultPair(RestClient.getResponseCode(), null);
        }
        try {
            for (Element el : Jsoup.parse(response).getElementById("ctl00_ContentPlaceHolder3_gvSpotQuotes").getElementsByTag("tr")) {
                Commodity comm = new Commodity();
                Elements elemTds = el.getElementsByTag("td");
                if (elemTds.size() > 5) {
                    comm.code = elemTds.get(1).text();
                    comm.location = elemTds.get(3).text();
                    comm.lastupdate = elemTds.get(4).text();
                    comm.lastprice = StringFormatter.toFloat(elemTds.get(5).text());
                    comlist.add(comm);
                }
            }
        } catch (NullPointerException e) {
        }
        return new ResultPair(200, comlist);
    }

    /**
     * Only source "MC" is fetched. Any other source returns an empty list, while an empty feed
     * returns null. Each item becomes one RSSNewsData, even when none of its children match.
     */
    public ArrayList<RSSNewsData> getRss(String source, Constants.RSSType type) {
        ArrayList<RSSNewsData> rssList = new ArrayList();
        if (source.compareTo("MC") == 0) {
            RestClient.Response response = RestClient.downloadUrl(MC_RSS_URL);
            if (response.data.isEmpty()) {
                return null;
            }
            // pubDate is read with its zone and English day and month names; a date that does
            // not parse leaves pub_date unset.
            SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
            Iterator iterator = Jsoup.parse(response.data).getElementsByTag("item").iterator();
            while (iterator.hasNext()) {
                Element el = (Element) iterator.next();
                RSSNewsData rss = new RSSNewsData();
                Iterator childIterator = el.children().iterator();
                while (childIterator.hasNext()) {
                    Element child = (Element) childIterator.next();
                    // Jsoup's HTML parser lowercases tag names, which is why pubDate is matched as
                    // pubdate. Matching uses contains, so a later child whose name includes the
                    // same word overwrites the earlier value.
                    if (child.tagName().contains("title")) {
                        rss.title = child.text();
                    } else if (child.tagName().contains("pubdate")) {
                        try {
                            rss.pub_date = df.parse(child.text()).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (child.tagName().contains("description")) {
                        rss.desc = child.text();
                    } else if (child.tagName().contains("guid")) {
                        // The text of guid, not of a link element, is stored as rss.link.
                        rss.link = child.text();
                    }
                }
                rssList.add(rss);
            }
        }
        return rssList;
    }

    /**
     * Returns true as soon as any entry contains key as a substring, so an entry "GOLDM" matches
     * key "GOLD". An empty list returns false.
     */
    public boolean inList(ArrayList<String> list, String key) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            if (((String) iterator.next()).contains(key)) {
                return true;
            }
        }
        return false;
    }
}
