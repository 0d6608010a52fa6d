/*
 * Turns a JSON movers response into StockName entries appended to the caller's list, reading the
 * gainers or losers array by mover type. Any exception is swallowed, so rows added before a
 * failure stay in the list.
 */
package com.privenix.stockdata.cnbc;

import com.privenix.stockdata.StockClient;
import com.privenix.stockdata.constants.Constants;
import com.privenix.stockdata.model.StockName;
import com.privenix.utils.common.StringFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses CNBC/JSON Formatted Response.
 */
public class CnbcJsonParser {
	public void parse(String json,
			ArrayList<StockName> list,
			StockClient.MoverType type) {
		JSONObject resp;
		try {
			resp = new JSONObject(json);
			// Fails fast when "symbol" is absent, so such a response adds no rows.
			resp.getString("symbol");
			JSONArray movers;
			float multiplier;
			if (type == StockClient.MoverType.GAINER) {
				movers = resp.getJSONArray("gainers");
				multiplier = 1;
			} else {
				movers = resp.getJSONArray("losers");
				// Loser changes are negated, so a change of "2.5" becomes -2.5.
				multiplier = -1;
			}
			for (int i=0; i < movers.length(); i++) {
				JSONObject row = (JSONObject) movers.get(i);
				StockName stock = new StockName();
				stock.code = row.getString("ticker");
				stock.pchange = StringFormatter.toFloat(row.getString("change")) * multiplier;
                // Every row gets the same index, derived from the response-level symbol.
                stock.index = Constants.CNBC_REVERSE_MAP.get(resp.getString("symbol"));
				list.add(stock);
			}
		} catch (Exception e) {
		}
	}
}
