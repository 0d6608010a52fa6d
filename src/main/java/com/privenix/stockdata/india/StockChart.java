/*
 * Fetches price history for stocks, indices and futures from exchange chart endpoints and turns
 * each response into a list of ChartData, or returns a chart image as a ResultPair. getStockChart
 * and getIndexChart pick the source from the exchange name. The getNSE* methods build a RestClient
 * with addNiftyHeader and createParam, POST it, and split the text reply on "~" and "|". The BSE
 * methods download a URL and either split the body on "@", "#" and "," or pass it to a JSON
 * parser. DayType with ops sets the window, and DAY with ops 1 switches to intraday URLs,
 * parameters and time formats.
 */
package com.privenix.stockdata.india;

import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.india.parser.BSEStockDetailsJSONParser;
import com.privenix.stockdata.india.parser.ChartDataParser;
import com.privenix.stockdata.model.ChartData;
import com.privenix.stockdata.model.PortfolioStock;
import com.privenix.utils.common.StringFormatter;
import com.privenix.utils.net.RequestType;
import com.privenix.utils.net.RestClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.privenix.utils.net.ResultPair;

public class StockChart {
    /**
     * addNiftyHeader sends this as the Referer header on every historical chart request.
     */
    public static final String NSE_CHART_REFERER = "https://www1.nseindia.com/ChartApp/install/charts/mainpage.jsp";
    public static final String NSE_CHART_HISTORICAL_API = "https://www1.nseindia.com/ChartApp/install/charts/data/GetHistoricalNew.jsp";
    /**
     * getGChart and getIndexGChart append the query unencoded, then "&p=" plus a range and
     * "&chs=l".
     */
    private static final String GOOGLE_CHART_API = "http://www.google.com.hk/finance/chart?cht=o&ebp=1&q=";
    /**
     * This one shared pattern builds the createParam date window, parses daily rows in the getNSE*
     * methods, and rewrites the futures expiry date. Requests and replies therefore use the same
     * day-month-year text.
     */
    private static DateFormat dddashMMdashyyyy = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * The three getNSE* methods call this right after constructing the client, before adding any
     * parameters.
     */
    private static void addNiftyHeader(RestClient net_client) {
        net_client.addHeader("User-Agent", RestClient.BROWSER_UA);
        net_client.addHeader("Accept", RestClient.ACCEPT);
        net_client.addHeader("Accept-Charset", RestClient.ACCEPT_CHARSET);
        net_client.addHeader("Accept-Language", RestClient.ACCEPT_LANGUAGE);
        net_client.addHeader("Connection", "keep-alive");

        net_client.addHeader("Referer", NSE_CHART_REFERER);
    }


    /**
     * For DAY with ops 1 this sends PeriodType "2" and no dates, which is the intraday request.
     * Every other case sends a window from ops days or months before now up to now, with
     * PeriodType "1". Example: DAY with ops 7 sets CDDate1 to seven days before today and CDDate2
     * to today. With ops 0 both dates are today.
     */
    public static void createParam(RestClient client, DayType daytype, int ops) {
        DateFormat df = dddashMMdashyyyy;
        String todatestr;
        String fromdatestr;

        if (ops == 1 && daytype == DayType.DAY) {
            client.addParam("PeriodType", "2");
            client.addParam("Periodicity", "1");
        } else {
            Calendar cal = Calendar.getInstance();
            // The end date is formatted before cal.add because add changes the calendar in place.
            // In the other order, both dates would be the start date.
            todatestr = df.format(cal.getTime());

                     /* compute start date */

            if (daytype == DayType.MONTH)
                cal.add(Calendar.MONTH, -ops);
            else
                cal.add(Calendar.DATE, -ops);


            fromdatestr = df.format(cal.getTime());

            client.addParam("CDDate1", fromdatestr);
            client.addParam("CDDate2", todatestr);
            client.addParam("PeriodType", "1");
            client.addParam("Periodicity", "1");
        }
    }

    /**
     * The Flag value is ops alone for DAY (DAY 5 gives "5") and ops plus "M" for MONTH (MONTH 3
     * gives "3M"). For intraday it is "1". Intraday times are parsed as HH:mm with no date part,
     * so trade_time holds only the time of day, counted from the epoch day.
     */
    public static ArrayList<ChartData> getBSEIndexChart(String code, DayType daytype, int ops) {

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

        String range;
        if (daytype == DayType.DAY) {
            range = Integer.toString(ops);
        } else {
            range = Integer.toString(ops) + "M";
        }

        StringBuilder url = new StringBuilder("https://www.bseindia.com/BSEGraph/Graphs/GetSensexViewData1.aspx?index=");
        url.append(code);
        url.append("&Flag=");

        if (daytype == DayType.DAY && ops == 1) {
            url.append(ops);
            mSimpleDateFormat = new SimpleDateFormat("HH:mm");

        } else {
            url.append(range);
        }


        ArrayList<ChartData> tmpChartData = new ArrayList<ChartData>();
        final RestClient.Response response = RestClient.downloadUrl(url.toString());
        String responseData;

        // An empty download returns null. A body that can't be parsed returns an empty or partial
        // list instead, so callers see two different results.
        if (response.data.isEmpty()) {
            return null;
        }
        responseData = response.data;

        String[] stockData;

        try {
            // The body should hold a header, then "@", then rows separated by "#". Segment 0 after
            // the split is skipped by the loops. With no "@", index 1 throws, the catch ends
            // parsing, and the list stays empty. A bad row later on stops the loop, and the rows
            // before it are kept.
            stockData = responseData.split("@")[1].split("#");
            int length = stockData.length;


            if (daytype == DayType.DAY && ops == 1) {

                for (int j = 1; j < length; j++) {
                    ChartData schartData = new ChartData();
                    String[] chartData = stockData[j].split(",");

                    // Intraday rows can have two fields or more. Price comes from the third field
                    // when present, otherwise the second, so a row with two fields takes its price
                    // from the second.
                    if (chartData.length > 2)
                        schartData.last_price = StringFormatter.toFloat(chartData[2]);
                    else
                        schartData.last_price = StringFormatter.toFloat(chartData[1]);

                    schartData.trade_time = mSimpleDateFormat.parse(chartData[0]).getTime();

                    tmpChartData.add(schartData);
                }


            } else {
                for (int j = 1; j < length; j++) {
                    ChartData schartData = new ChartData();
                    String[] chartData = stockData[j].split(",");

                    // Daily rows need at least three fields. A shorter row throws
                    // ArrayIndexOutOfBoundsException, which ends the loop.
                    schartData.last_price = StringFormatter.toFloat(chartData[2]);

                    schartData.trade_time = mSimpleDateFormat.parse(chartData[0]).getTime();

                    tmpChartData.add(schartData);
                }
            }
        } catch (ArrayIndexOutOfBoundsException | ParseException e) {
        }
        return tmpChartData;
    }

    /**
     * Downloads one request and hands the body, daytype and ops to
     * ChartDataParser.parseBseChartData, which builds the list. An empty body gives null.
     */
    public static ArrayList<ChartData> getBSEIndexChartv2(String code, DayType daytype, int ops) {
        ArrayList<ChartData> tmpChartData = new ArrayList<ChartData>();

        String url = String.format("https://api.bseindia.com/BseIndiaAPI/api/SensexGraphData/w?index=16&flag=1&sector=&seriesid=R&frd=null&tod=null", code, 0, Locale.getDefault());
        final RestClient.Response response = RestClient.downloadUrl(url);

        String responseData;
        if (response.data.isEmpty()) {
            return null;
        }

        responseData = response.data;


        tmpChartData = ChartDataParser.parseBseChartData(responseData,daytype, ops);


        return tmpChartData;
    }


    /**
     * Rows are read as field 0 timestamp, field 2 price and field 3 volume. The range suffix is
     * "d" for days and "M" for months. Intraday uses a different endpoint with no Flag, and its
     * times drop the seconds.
     */
    public static ArrayList<ChartData> getBSEStockChart(String code, DayType daytype, int ops) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


        String url;

        String range;
        if (daytype == DayType.DAY) {
            range = Integer.toString(ops) + "d";
        } else {
            range = Integer.toString(ops) + "M";
        }
        url = "https://www.bseindia.com/BSEGraph/Graphs/GetStockReachVolPriceData.aspx?index=" + code + "&Flag=" + range;

        if (daytype == DayType.DAY && ops == 1) {
            url = "https://www.bseindia.com/BSEGraph/Graphs/GetStockReachVolPriceDatav1.aspx?index=" + code;
            mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }

        ArrayList<ChartData> tmpChartData = new ArrayList<ChartData>();
        final RestClient.Response response = RestClient.downloadUrl(url);

        String responseData;
        if (response.data.isEmpty()) {
            return null;
        }



        responseData = response.data;




        String[] stockData;

        try {
            stockData = responseData.split("@")[1].split("#");
            int length = stockData.length;


            if (daytype == DayType.DAY && ops == 1) {

                // Walks from length-2 down to 1, so points come out in reverse response order, and
                // both segment 0 and the last segment are skipped. Example: five segments yield
                // rows 3, 2 and 1.
                for (int j = length - 2; j > 0; j--) {
                    ChartData schartData = new ChartData();

                    String[] chartData = stockData[j].split(",");

                    schartData.last_price = StringFormatter.toFloat(chartData[2]);

                    // The float-to-int cast drops the fraction. Values beyond int range saturate
                    // at Integer.MAX_VALUE or Integer.MIN_VALUE.
                    schartData.volume = (int) StringFormatter.toFloat(chartData[3]);

                    schartData.trade_time = mSimpleDateFormat.parse(chartData[0]).getTime();

                    tmpChartData.add(schartData);
                }

            } else {
                for (int j = 1; j < length; j++) {

                    ChartData schartData = new ChartData();

                    String[] chartData = stockData[j].split(",");

                    schartData.last_price = StringFormatter.toFloat(chartData[2]);

                    schartData.volume = (int) StringFormatter.toFloat(chartData[3]);

                    schartData.trade_time = mSimpleDateFormat.parse(chartData[0]).getTime();

                    tmpChartData.add(schartData);

                }

            }


        } catch (ArrayIndexOutOfBoundsException | ParseException e) {

        }

        return tmpChartData;

    }

    /**
     * The flag is ops plus "D" or "M", so DAY 5 gives "5D" and MONTH 6 gives "6M". Intraday is
     * forced to "0". Timestamps with English day and month names are parsed with Locale.US, so the
     * result does not depend on the device locale. BSEStockDetailsJSONParser does the row parsing.
     */
    public static ArrayList<ChartData> getBSEStockChartv2(String code, DayType daytype, int ops) {
        ArrayList<ChartData> tmpChartData = new ArrayList<ChartData>();

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss", Locale.US);

        String flag;

        if (daytype == DayType.DAY) {

            flag = Integer.toString(ops) + "D";

        } else {
            flag = Integer.toString(ops) + "M";
        }


        if (daytype == DayType.DAY && ops == 1) {
            flag = "0";
        }

        // Locale.getDefault() goes in as an extra format argument, not as the locale, so only code
        // and flag fill the two %s slots.
        String url = String.format("https://api.bseindia.com/BseIndiaAPI/api/StockReachGraph/w?scripcode=%s&flag=%s&fromdate=&todate=&seriesid=", code, flag, Locale.getDefault());
        final RestClient.Response response = RestClient.downloadUrl(url);

        String responseData;
        if (response.data.isEmpty()) {
            return null;
        }

        responseData = response.data;


        tmpChartData = new BSEStockDetailsJSONParser().parseStockChart(responseData,mSimpleDateFormat);


        return tmpChartData;


    }

    /**
     * When search_query equals market_code, the query is sent alone. Otherwise it is sent as
     * "market:symbol", so market "X" and query "ABC" give "X:ABC". The image result is returned as
     * is, with no empty check.
     */
    public static ResultPair getGChart(String search_query, String market_code, DayType daytype, int ops) {
        String url;
        String range;
        if (daytype == DayType.DAY) {
            range = Integer.toString(ops) + "d";
        } else {
            range = Integer.toString(ops) + "M";
        }

        if (search_query.equals(market_code)) {
            url = GOOGLE_CHART_API + search_query + "&p=" + range + "&chs=l";

        } else {
            url = GOOGLE_CHART_API + market_code + ":" + search_query + "&p=" + range + "&chs=l";
        }

        return RestClient.downloadImage(url);

    }

    public static ArrayList<ChartData> getIndexChart(String code, String exchange, DayType daytype, int ops) {

        // "NIFTY" always fetches "NIFTY 50" and "SENSEX" always asks getBSEIndexChartv2 for "16".
        // The index named in code is not passed on. Any other exchange returns null.
        if (exchange.equals("NIFTY")) {
            return getNSEIndexChart("NIFTY 50", daytype, ops);
        } else if (exchange.equals("SENSEX")) {
            String[] tmp = code.split(":");

            String market_code = tmp[0];
            String index_code = "";
            if (tmp.length > 1)
                index_code = tmp[1];

            return getBSEIndexChartv2("16", daytype, ops);

        }

        return null;

    }

    public static ResultPair getIndexGChart(String search_query, DayType daytype, int ops) {
        String url;
        String range;
        if (daytype == DayType.DAY) {
            range = Integer.toString(ops) + "d";
        } else {
            range = Integer.toString(ops) + "M";
        }
        
        // search_query is looked up in Constants.INDEX_CODE_MAP, and that mapped value forms the
        // chart query.
        url = GOOGLE_CHART_API + Constants.INDEX_CODE_MAP.get(search_query)  + "&p=" + range + "&chs=l";

        return RestClient.downloadImage(url);

    }

    /**
     * Instrument is FUTSTK for "STOCKFUTURES" and FUTIDX for "INDEXFUTURES", and any other
     * stock_type sends none. The expiry date is read as day, three-letter English month and year,
     * then rewritten as dd-MM-yyyy for both intraday expiry fields. If that parse fails, the stack
     * trace is printed and the request goes without them.
     */
    public static ArrayList<ChartData> getNSEFutureChart(PortfolioStock portfolioStock, DayType daytype, int ops) {

        RestClient client = new RestClient(NSE_CHART_HISTORICAL_API);

        addNiftyHeader(client);

        if (portfolioStock.stock_type.equals("STOCKFUTURES"))
            client.addParam("Instrument", "FUTSTK");
        else if (portfolioStock.stock_type.equals("INDEXFUTURES"))
            client.addParam("Instrument", "FUTIDX");


        client.addParam("Series", "EQ");


        client.addParam("CDSymbol", portfolioStock.code);


        client.addParam("Segment", "FO");


        client.addParam("CDExpiryMonth", "1");


        client.addParam("FOExpiryMonth", "1");


        client.addParam("IRFIntraExpiryMonth", "");

        createParam(client, daytype, ops);

        client.addParam("ct0", "g1|1|1");
        client.addParam("ct1", "g2|2|1");

        client.addParam("ctcount", "2");

        DateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy", Locale.US);

        try {
            String datestr = StockChart.dddashMMdashyyyy.format(dateFormat.parse(portfolioStock.expirydate));
            client.addParam("CDIntraExpiryMonth", datestr);
            client.addParam("FOIntraExpiryMonth", datestr);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        try {
            // A failed execute is only printed. The code still reads getResponse, and a null or
            // empty reply then returns null.
            client.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response == null || response.isEmpty()) {
            return null;

        }

        // Records are split on "~", and record 0 is skipped. Fields within a record are split on
        // "|": field 0 is the timestamp, field 4 the price and field 5 the volume.
        String[] stockData = response.split("~");
        ArrayList<ChartData> currentArray = new ArrayList<ChartData>();
        DateFormat mSimpleDateFormat = dddashMMdashyyyy;

        // The intraday request returns minute timestamps, while all other windows return bare
        // dates.
        if (ops == 1 && daytype == DayType.DAY)
            mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        int length = stockData.length;
        for (int i = 1; i < length; i++) {
            ChartData tempChartData = new ChartData();

            String[] chartvalues = stockData[i].split("\\|");


            try {
                tempChartData.last_price = StringFormatter.toFloat(chartvalues[4]);

                tempChartData.trade_time = mSimpleDateFormat.parse(chartvalues[0]).getTime();

                tempChartData.volume = (int) StringFormatter.toFloat(chartvalues[5]);
            } catch (
                    ArrayIndexOutOfBoundsException | ParseException e) {

            }
            // The record is added even when parsing threw, so it keeps default values for every
            // field set after the failure. The list always has one entry per record after the
            // first.
            currentArray.add(tempChartData);

        }

        return currentArray;

    }

    /**
     * Same request and parsing flow as getNSEFutureChart, but with Instrument fixed to FUTSTK,
     * Segment "OI" and no expiry fields.
     */
    public static ArrayList<ChartData> getNSEIndexChart(String indexCode, DayType daytype, int ops) {

        RestClient client = new RestClient(NSE_CHART_HISTORICAL_API);

        addNiftyHeader(client);

        client.addParam("Instrument", "FUTSTK");


        client.addParam("CDSymbol", indexCode);


        client.addParam("Segment", "OI");


        client.addParam("Series", "EQ");


        client.addParam("IRFIntraExpiryMonth", "");


        createParam(client, daytype, ops);
        client.addParam("ct0", "g1|1|1");
        client.addParam("ct1", "g2|2|1");
        client.addParam("ctcount", "2");


        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response == null || response.isEmpty()) {
            return null;

        }

        String[] stockData = response.split("~");
        ArrayList<ChartData> currentArray = new ArrayList<ChartData>();
        DateFormat mSimpleDateFormat = dddashMMdashyyyy;

        if (ops == 1 && daytype == DayType.DAY) {
            mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        }

        int length = stockData.length;

        for (int i = 1; i < length; i++) {
            ChartData tempChartData = new ChartData();

            String[] chartvalues = stockData[i].split("\\|");


            try {
                tempChartData.last_price = StringFormatter.toFloat(chartvalues[4]);

                tempChartData.trade_time = mSimpleDateFormat.parse(chartvalues[0]).getTime();

                tempChartData.volume = (int) StringFormatter.toFloat(chartvalues[5]);

            } catch (
                    ArrayIndexOutOfBoundsException | ParseException e

                    ) {
                // Something went wrong

            }

            // The loop carries on after a bad record, unlike the BSE row loops, which stop at the
            // first failure.
            currentArray.add(tempChartData);

        }


        return currentArray;

    }

    /**
     * Same flow as getNSEIndexChart with Segment "CM" and no Instrument parameter, for equities
     * quoted by plain symbol.
     */
    public static ArrayList<ChartData> getNSEStockChart(String stockCode, DayType daytype, int ops) {
        RestClient client = new RestClient(NSE_CHART_HISTORICAL_API);

        addNiftyHeader(client);


        client.addParam("CDSymbol", stockCode);


        client.addParam("Segment", "CM");


        client.addParam("Series", "EQ");


        client.addParam("IRFIntraExpiryMonth", "");


        createParam(client, daytype, ops);
        client.addParam("ct0", "g1|1|1");
        client.addParam("ct1", "g2|2|1");
        client.addParam("ctcount", "2");


        try {
            client.execute(RequestType.POST, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = client.getResponse();

        if (response == null || response.isEmpty()) {
            return null;

        }

        String[] stockData = response.split("~");
        ArrayList<ChartData> currentArray = new ArrayList<ChartData>();
        DateFormat mSimpleDateFormat = dddashMMdashyyyy;

        if (ops == 1 && daytype == DayType.DAY) {
            mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        }

        int length = stockData.length;
        for (int i = 1; i < length; i++) {
            ChartData tempChartData = new ChartData();

            String[] chartvalues = stockData[i].split("\\|");


            try {

                tempChartData.last_price = StringFormatter.toFloat(chartvalues[4]);

                tempChartData.trade_time = mSimpleDateFormat.parse(chartvalues[0]).getTime();

                tempChartData.volume = (int) StringFormatter.toFloat(chartvalues[5]);

            } catch (
                    ArrayIndexOutOfBoundsException | ParseException e

                    ) {
                // Something went wrong

            }

            currentArray.add(tempChartData);

        }


        return currentArray;
    }

    /**
     * "NSE" passes code unchanged. "BSE" and "BOM" use the part after ':' when there is one,
     * otherwise the whole code, so "BOM:12345" becomes "12345". Any other exchange returns null.
     */
    public static ArrayList<ChartData> getStockChart(String code, String exchange, DayType daytype, int ops) {

        if (exchange.equals("NSE"))
            return getNSEStockChart(code, daytype, ops);
        else if (exchange.equals("BSE") || exchange.equals("BOM")) {
            String tmp[] = code.split(":");

            String market_code = tmp[0];
            String scrip_code = market_code;
            if (tmp.length > 1)
                scrip_code = tmp[1];

            return getBSEStockChartv2(scrip_code, daytype, ops);


        }

        return null;


    }

    /**
     * Sets the unit of ops, with DAY counting days and MONTH counting months. DAY with ops 1
     * selects intraday mode in createParam and in each method that tests for it.
     */
    public enum DayType {
        DAY, MONTH
    }
}
