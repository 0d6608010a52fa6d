/*
 * Turns JSON response strings from a market-data feed into the program's model objects: news
 * lists, futures and options quotes, equity quotes, index and stock details, recommendations and
 * valuation stats. Every method builds a JSONObject from the raw text and reads fixed keys,
 * converting numeric strings with StringFormatter. No method keeps state between calls, and the
 * one instance field is a constant URL template. Some methods return a new object and others fill
 * one the caller passes in. On a JSON error, depending on the method, they return null, return a
 * partly filled object, or leave the passed object partly updated.
 */
package com.privenix.stockdata.mc.parser;

import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockFutureDetail;
import com.privenix.stockdata.model.StockName;
import com.privenix.stockdata.model.StockNewsItem;
import com.privenix.stockdata.model.v2.EqItem;
import com.privenix.stockdata.model.v2.FoItem;
import com.privenix.utils.common.StringFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyControlParser{

	/**
	 * Template for a story's detail URL. Its single %s receives the story id in parse, so the
	 * string must keep exactly one format specifier.
	 */
	private final String DETAILS_URL = "http://appfeeds.moneycontrol.com/jsonapi/article/article" + "&format=json&story_id=%s&cat=category_name" +
			"&sc_id=stkid&t_device=androidPhone&t_app=MC&test=false&t_version=14";

	/**
	 * Converts an expiry such as two-digit day, three-letter month and four-digit year into
	 * yyyy-MM-dd. Null or unparsable input gives "". Month names are read in English.
	 * The formatters are created on every call, so none is shared between threads.
	 */
	public static String getFOExpiryFormat(String input)
	{
		DateFormat inputFormat = new SimpleDateFormat("ddMMMyyyy", Locale.US);
		DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (input != null)
		{
			try {
				return outputFormat.format(inputFormat.parse(input));
			}
			catch(ParseException e)
			{
				// A parse failure is printed and mapped to "", which then matches an expiry in
				// parseFO or parseFoShort only if that row's expiry field is itself empty.
				e.printStackTrace();
				return "";
			}
		}
		else
			return "";
	}

	/**
	 * Builds one news item per element of the "list" array, in array order, from creation time,
	 * story id and headline, and derives the detail URL from the id. An empty array gives an empty
	 * list. A missing key throws JSONException, and the call then returns null rather than the
	 * items read so far.
	 */
	public List<StockNewsItem> parse(String data)
	{
		List<StockNewsItem> newsList = new ArrayList<>();
		try
		{
			JSONObject jo = new JSONObject(data);
			JSONArray jarr = jo.getJSONArray("list");
			for (int i = 0; i < jarr.length(); i++)
			{
				StockNewsItem stockNewsItem = new StockNewsItem();
				stockNewsItem.setCreationTime(((JSONObject)jarr.get(i)).getString("creationtime"));
				stockNewsItem.setId(((JSONObject)jarr.get(i)).getString("story_id"));
				stockNewsItem.setHeadline(((JSONObject)jarr.get(i)).getString("headline"));
				// The id must be set before this line because the URL is filled from getId().
				stockNewsItem.setUrl(String.format(DETAILS_URL, stockNewsItem.getId()));
				newsList.add(stockNewsItem);
			}
			return newsList;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Copies the quote of the contract whose expiry matches the requested one into a new
	 * StockFutureDetail. The expiry is first converted to yyyy-MM-dd so it can be compared with
	 * the feed's date strings. If no row matches, or any step throws, the object is returned as
	 * filled so far rather than null.
	 */
	public StockFutureDetail parseFO(String data, String expiry, String derivativeType)
	{
		StockFutureDetail stockFutureDetail = new StockFutureDetail();
		String finalExpiry = getFOExpiryFormat(expiry);
		try
		{
			JSONObject jo = new JSONObject(data);
			JSONArray jarr = jo.getJSONObject("fno_list").getJSONArray("item");
			for (int i = 0; i < jarr.length(); i++)
			{
				JSONObject fno_details = (JSONObject)jarr.get(i);
				String fExpiry;
				// Options rows carry their expiry under "fno_exp" and futures rows under
				// "expiry_date". Any type string other than the two option names is treated as a
				// future.
				if(derivativeType.equals("STOCKOPTIONS") || derivativeType.equals("INDEXOPTIONS"))
					fExpiry = fno_details.getString("fno_exp");
				else
					fExpiry = fno_details.getString("expiry_date");
				if(fExpiry.equals(finalExpiry))
				{
					stockFutureDetail.lastprice = StringFormatter.toFloat(fno_details.getString("lastprice"));
					stockFutureDetail.pchange = StringFormatter.toFloat(fno_details.getString("percentchange"));
					stockFutureDetail.change = StringFormatter.toFloat(fno_details.getString("change"));
					stockFutureDetail.lastupdate = fno_details.getString("ent_date");
					// Open interest and volume swap places between the types. Options keep open
					// interest on the row and volume as the nested contracts count, while futures
					// do the reverse.
					if(derivativeType.equals("STOCKOPTIONS") || derivativeType.equals("INDEXOPTIONS"))
					{
						stockFutureDetail.openInterest = StringFormatter.toInteger(fno_details.getString("open_int"));
						stockFutureDetail.volume = fno_details.getJSONObject("fno_details").getString("contracts");
					}
					else {
						stockFutureDetail.openInterest = StringFormatter.toInteger(fno_details.getJSONObject("fno_details").getString("open_int"));
						stockFutureDetail.volume = fno_details.getString("volume");
					}
					// The remaining fields sit in the nested fno_details object for both types.
					stockFutureDetail.open = StringFormatter.toFloat(fno_details.getJSONObject("fno_details").getString("open"));
					stockFutureDetail.daylow = StringFormatter.toFloat(fno_details.getJSONObject("fno_details").getString("low"));
					stockFutureDetail.dayhigh = StringFormatter.toFloat(fno_details.getJSONObject("fno_details").getString("high"));
					stockFutureDetail.prevclose = StringFormatter.toFloat(fno_details.getJSONObject("fno_details").getString("prev_close"));
					stockFutureDetail.marketLot = StringFormatter.toInteger(fno_details.getJSONObject("fno_details").getString("mkt_lot"));
					stockFutureDetail.buyPrice = StringFormatter.toFloat(fno_details.getJSONObject("fno_details").getString("bidprice"));
					stockFutureDetail.buyVolume = StringFormatter.toInteger(fno_details.getJSONObject("fno_details").getString("bidqty"));
					stockFutureDetail.sellPrice = StringFormatter.toFloat(fno_details.getJSONObject("fno_details").getString("offerprice"));
					stockFutureDetail.sellVolume = StringFormatter.toInteger(fno_details.getJSONObject("fno_details").getString("offerqty"));
					// Only the first matching row is used, and later rows with the same expiry are
					// ignored.
					break;
				}
			}
			return stockFutureDetail;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return stockFutureDetail;
	}

    /**
     * Matches a row in the same way as parseFO, taking expiry and derivative type from
     * foItem.info, but reads only price, change, percent change and update time into foItem.quote.
     * When nothing matches, the quote is left untouched. A failure part way can leave it partly
     * updated.
     */
    public void parseFoShort(String data, FoItem foItem)
    {
        String finalExpiry = getFOExpiryFormat(foItem.info.expiry);
        try
        {
            JSONObject jo = new JSONObject(data);
            JSONArray jarr = jo.getJSONObject("fno_list").getJSONArray("item");
            for (int i = 0; i < jarr.length(); i++)
            {
                JSONObject fno_details = (JSONObject)jarr.get(i);
                String fExpiry;
                if(foItem.info.derivativeType.equals("STOCKOPTIONS") || foItem.info.derivativeType.equals("INDEXOPTIONS"))
                    fExpiry = fno_details.getString("fno_exp");
                else
                    fExpiry = fno_details.getString("expiry_date");
                if(fExpiry.equals(finalExpiry))
                {
                    foItem.quote.lastPrice = StringFormatter.toFloat(fno_details.getString("lastprice"));
                    foItem.quote.pChange = StringFormatter.toFloat(fno_details.getString("percentchange"));
                    foItem.quote.change = StringFormatter.toFloat(fno_details.getString("change"));
                    foItem.quote.lastupdate = fno_details.getString("ent_date");
                    break;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


	/**
	 * Updates the quotes of existing items in place from a batch response, and only when the
	 * top-level success flag equals 1. positionToIndex needs a key for every position from 0 to
	 * its size minus one, each mapped to a valid index in items. Otherwise the lookup throws and
	 * the rest of the batch is skipped, while earlier items keep their new values.
	 */
	public void parseGetLastQuoteArray(String data, final List<EqItem> items, final Map<Integer,
            Integer> positionToIndex, String exchange)
	{
		try {
			JSONObject jo = new JSONObject(data);
			if (jo.getInt("success") == 1)
			{
				JSONArray jsonArray = jo.getJSONArray("data");
				for (int position = 0, dlen = jsonArray.length(); position < dlen; position++) {
					// The data entry at each position belongs to the item whose index the map
					// holds for that position. Entries beyond the map's size are ignored.
					if(position==positionToIndex.size())
						break;
					JSONObject detailsJO = (JSONObject) jsonArray.get(position);
					EqItem item = items.get(positionToIndex.get(position));
					item.quote.lastPrice = StringFormatter.toFloat(detailsJO.getString("lastPrice"));
					item.quote.pChange = StringFormatter.toFloat(detailsJO.getString("perChange"));
					// Change and previous close are derived from only price and percent. For
					// example, lastPrice 210 and perChange 5 give change 10 and prevclose 200.
					item.quote.change = item.quote.pChange * item.quote.lastPrice / (100 + item.quote.pChange);
					item.quote.prevclose = item.quote.lastPrice - item.quote.change;

				}
			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * Refreshes the live fields of an existing StockName from the "data" object. Appending "000"
	 * turns the epoch seconds string into milliseconds, so "1234" becomes "1234000". A missing key
	 * stops the update at that point and keeps the fields already written.
	 */
	public void parseIndex(String data, StockName stockName)
	{
		try {
			JSONObject jo = new JSONObject(data);
			JSONObject detailsJO = jo.getJSONObject("data");
			stockName.lastprice = StringFormatter.toFloat(detailsJO.getString("pricecurrent"));
			stockName.change = StringFormatter.toFloat(detailsJO.getString("pricechange"));
			stockName.pchange = StringFormatter.toFloat(detailsJO.getString("pricepercentchange"));
			stockName.lastupdate = detailsJO.getString("lastupd_epoch") + "000";
		}
		catch(JSONException e){

		}
	}
	
	/**
	 * Builds a full StockName for an index, using the index key names (52wkhi, HIGH, LOW, OPEN,
	 * company) rather than those in parseStockDetails. On a JSON error the partly filled object is
	 * returned.
	 */
	public StockName parseIndexDetails(String data)
	{
		StockName stockName = new StockName();
		try{
			JSONObject jo = new JSONObject(data);
			JSONObject detailsJO = jo.getJSONObject("data");
			stockName.lastprice = StringFormatter.toFloat(detailsJO.getString("pricecurrent"));
			stockName.change = StringFormatter.toFloat(detailsJO.getString("pricechange"));
			stockName.pchange = StringFormatter.toFloat(detailsJO.getString("pricepercentchange"));
			stockName.lastupdate = detailsJO.getString("lastupd_epoch") + "000";
			stockName.prevclose = StringFormatter.toFloat(detailsJO.getString("priceprevclose"));
			stockName.high52 = StringFormatter.toFloat(detailsJO.getString("52wkhi"));
			stockName.low52 = StringFormatter.toFloat(detailsJO.getString("52wklow"));
			stockName.dayhigh = StringFormatter.toFloat(detailsJO.getString("HIGH"));
			stockName.daylow = StringFormatter.toFloat(detailsJO.getString("LOW"));
			stockName.open = StringFormatter.toFloat(detailsJO.getString("OPEN"));
			stockName.compname = detailsJO.getString("company");
			stockName.volume = detailsJO.getString("VOL");
		}
		catch (JSONException e) {

		}
		return stockName;
	}

	/**
	 * Returns the story's web URL from "storyurl", or null if the response is not JSON or lacks
	 * the key.
	 */
	public String parseNewsDetails(String response)
	{
		try {
			JSONObject jo = new JSONObject(response);
			return jo.getString("storyurl");
		}
		catch(JSONException e)
		{

		}
		return null;
	}
	
	/**
	 * Each element of "data" becomes an RSSNewsData with its heading as title and its
	 * recommend_date, a full English month name, day, comma and year, converted to epoch
	 * milliseconds. An unparsable date leaves pub_date unset but still adds the item. A JSON error
	 * anywhere returns null for the whole list.
	 */
	public List<RSSNewsData> parseReccos(String data)
	{
		List<RSSNewsData> reccos = new ArrayList<>();
		// One formatter is made per call and reused across the loop, so this non-thread-safe
		// SimpleDateFormat is never shared between calls.
		DateFormat mFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
		try
		{
			JSONObject jo = new JSONObject(data);
			JSONArray jarr = jo.getJSONArray("data");
			for (int i = 0; i < jarr.length(); i++)
			{
				RSSNewsData recco = new RSSNewsData();
				recco.title = ((JSONObject)jarr.get(i)).getString("heading");
				String recommendDate = ((JSONObject)jarr.get(i)).getString("recommend_date");
				try {
					recco.pub_date = mFormat.parse(recommendDate).getTime();
				} catch (ParseException e) {

				}
				reccos.add(recco);
			}
			return reccos;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Derives valuation ratios from the "data" object. A missing key throws JSONException, and the
	 * call then returns null instead of a partial object.
	 */
	public StockName parseStats(String data)
	{
		StockName stockName = new StockName();
		try
		{
			JSONObject jo = new JSONObject(data);
			JSONObject statsJO = jo.getJSONObject("data");
			float lastprice = StringFormatter.toFloat(statsJO.getString("pricecurrent"));
			float pe = 0f;
			float eps = 0f;
			// EPS is taken from sc_ttm_cons when that key is present and the price is nonzero, and
			// P/E is computed from it. For example, price 200 and EPS 10 give P/E 20.
			if(statsJO.has("sc_ttm_cons") && lastprice != 0)
			{
				eps = StringFormatter.toFloat(statsJO.getString("sc_ttm_cons"));
				pe = lastprice / eps;
			}
			// If EPS is still 0, because the key was absent, the price was 0 or the value parsed
			// to 0, both P/E and EPS come from the PE and SC_TTM keys instead.
			if(eps == 0)
			{
				pe = StringFormatter.toFloat(statsJO.getString("PE"));
				eps = StringFormatter.toFloat(statsJO.getString("SC_TTM"));
			}

			stockName.pe = pe;
			stockName.eps = eps;
			// Price to book is price over BV, so price 200 and BV 50 give 4.
			stockName.pb = lastprice / StringFormatter.toFloat(statsJO.getString("BV"));
			// Dividend yield in percent. DIVPR is a percent of face value, so DIVPR 150 with FV 2
			// gives a dividend of 3, which at price 200 is a yield of 1.5.
			stockName.divyield = (StringFormatter.toFloat(statsJO.getString("DIVPR"))/100) * StringFormatter.toFloat(statsJO.getString("FV")) * 100 / lastprice;
			stockName.subSector = statsJO.getString("SC_SUBSEC");
			stockName.facevalue = StringFormatter.toFloat(statsJO.getString("FV"));
			stockName.high52 = StringFormatter.toFloat(statsJO.getString("52H"));
			stockName.low52 = StringFormatter.toFloat(statsJO.getString("52L"));
			stockName.day5Avg = StringFormatter.toFloat(statsJO.getString("5DayAvg"));
			stockName.day30Avg = StringFormatter.toFloat(statsJO.getString("30DayAvg"));
			stockName.day200Avg = StringFormatter.toFloat(statsJO.getString("200DayAvg"));
		} catch (JSONException e)
		{
			return null;
		}
		return stockName;
	}

	/**
	 * Same shape as parseIndexDetails but reads the stock key names (52H, HP, LP, OPN, SC_FULLNM).
	 * On a JSON error the partly filled object is returned.
	 */
	public StockName parseStockDetails(String data)
	{
		StockName stockName = new StockName();
		try{
			JSONObject jo = new JSONObject(data);
			JSONObject detailsJO = jo.getJSONObject("data");
			stockName.lastprice = StringFormatter.toFloat(detailsJO.getString("pricecurrent"));
			stockName.change = StringFormatter.toFloat(detailsJO.getString("pricechange"));
			stockName.pchange = StringFormatter.toFloat(detailsJO.getString("pricepercentchange"));
			stockName.lastupdate = detailsJO.getString("lastupd_epoch") + "000";
			stockName.prevclose = StringFormatter.toFloat(detailsJO.getString("priceprevclose"));
			stockName.high52 = StringFormatter.toFloat(detailsJO.getString("52H"));
			stockName.low52 = StringFormatter.toFloat(detailsJO.getString("52L"));
			stockName.dayhigh = StringFormatter.toFloat(detailsJO.getString("HP"));
			stockName.daylow = StringFormatter.toFloat(detailsJO.getString("LP"));
			stockName.open = StringFormatter.toFloat(detailsJO.getString("OPN"));
			stockName.compname = detailsJO.getString("SC_FULLNM");
			stockName.volume = detailsJO.getString("VOL");
		}
		catch (JSONException e) {

		}
		return stockName;
	}
}
