// Stand-in for CNBC's quote web service (quote.htm) and symbol lookup (symlookup.do), computed from the data file.
package stockstub;

import static stockstub.Market.round;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class Cnbc {
    private final Market market;

    private Cnbc(Market market) {
        this.market = market;
    }

    static void register(StubServer server) {
        Cnbc c = new Cnbc(server.market);
        server.route("quote.cnbc.com/quote-html-webservice/quote.htm", c::quote);
        server.route("symlookup.cnbc.com/symlookup.do", c::lookup);
    }

    /** JSONP as the service sends it: wrapped in the callback, "null" when none is named. */
    private static StubServer.Reply wrap(StubServer.Call call, JsonElement body) {
        boolean jsonp = call.param("output", "json").equals("jsonp");
        return new StubServer.Reply(200, "application/javascript;charset=utf-8", jsonp ? call.param("callback", "null") + "(" + body + ")" : body.toString());
    }

    private static String number(double v) {
        return round(v).toPlainString();
    }

    /** Quick quotes: one symbol answers an object, several an array; unknown symbols are left out. */
    private StubServer.Reply quote(StubServer.Call call) {
        String[] symbols = call.param("symbols", "").split("\\|");
        JsonArray quotes = new JsonArray();
        for (String symbol : symbols) {
            JsonObject o = market.find("cnbc", symbol);
            if (o == null) continue;
            ZonedDateTime now = ZonedDateTime.now(market.zone(o));
            JsonObject q = new JsonObject();
            q.addProperty("symbol", symbol);
            q.addProperty("code", "0");
            q.addProperty("name", o.get("name").getAsString());
            q.addProperty("shortName", Market.text(o, "short", symbol));
            // onAirName always repeats the full name here, while CNBC can give a separate on-air
            // name.
            q.addProperty("onAirName", o.get("name").getAsString());
            q.addProperty("assetSubType", Market.text(o, "type", "stock"));
            q.addProperty("exchange", Market.text(o, "exchange", ""));
            q.addProperty("last", number(Market.last(o)));
            q.addProperty("change", number(Market.change(o)));
            q.addProperty("change_pct", number(Market.percent(o)));
            q.addProperty("open", number(Market.open(o)));
            q.addProperty("high", number(Market.high(o)));
            q.addProperty("low", number(Market.low(o)));
            q.addProperty("previous_day_closing", number(Market.prev(o)));
            q.addProperty("volume", Long.toString(Market.volume(o)));
            // reg_last_time is the present moment in the security's zone, not the time of its last
            // regular trade as CNBC reports it, so it keeps moving even while the market is
            // closed.
            q.addProperty("reg_last_time", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(now));
            q.addProperty("timeZone", DateTimeFormatter.ofPattern("z", Locale.US).format(now));
            JsonObject fundamental = new JsonObject();
            fundamental.addProperty("yrhiprice", number(Market.year(o, true)));
            fundamental.addProperty("yrloprice", number(Market.year(o, false)));
            if (o.has("pe")) fundamental.addProperty("pe", number(Market.num(o, "pe", 0)));
            if (o.has("eps")) fundamental.addProperty("eps", number(Market.num(o, "eps", 0)));
            if (o.has("div")) fundamental.addProperty("dividendyield", number(Market.num(o, "div", 0) / 100));
            q.add("FundamentalData", fundamental);
            quotes.add(q);
        }
        JsonObject result = new JsonObject();
        if (symbols.length > 1) result.add("QuickQuote", quotes);
        else if (quotes.size() == 1) result.add("QuickQuote", quotes.get(0));
        JsonObject root = new JsonObject();
        root.add("QuickQuoteResult", result);
        return wrap(call, root);
    }

    /** Symbol lookup: a header, then the listed securities whose symbol or name starts with the prefix. */
    private StubServer.Reply lookup(StubServer.Call call) {
        String prefix = call.param("prefix", "").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject o : market.select(o -> o.has("cnbc") && o.has("exchange") && !prefix.isEmpty()
                && (o.get("cnbc").getAsString().toLowerCase(Locale.ROOT).startsWith(prefix)
                || (" " + o.get("name").getAsString().toLowerCase(Locale.ROOT)).contains(" " + prefix)))) {
            JsonObject item = new JsonObject();
            item.addProperty("symbolName", o.get("cnbc").getAsString());
            item.addProperty("companyName", o.get("name").getAsString());
            item.addProperty("exchangeName", o.get("exchange").getAsString());
            item.addProperty("countryCode", Market.text(o, "country", "-").substring(1));
            list.add(item);
        }
        JsonObject header = new JsonObject();
        header.addProperty("prefix", call.param("prefix", ""));
        header.addProperty("count", list.size());
        JsonArray answer = new JsonArray();
        answer.add(header);
        answer.addAll(list);
        return wrap(call, answer);
    }
}
