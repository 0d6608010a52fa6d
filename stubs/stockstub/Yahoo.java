// Stand-in for Yahoo Finance's crumb, quote, chart, search, headline-feed and movers pages, computed from the data file.
package stockstub;

import static stockstub.Market.round;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class Yahoo {
    private final Market market;

    private Yahoo(Market market) {
        this.market = market;
    }

    static void register(StubServer server) {
        Yahoo y = new Yahoo(server.market);
        for (String host : new String[]{"query1.finance.yahoo.com", "query2.finance.yahoo.com"}) {
            // The crumb is a random 11-character string and the cookie a random UUID, and no route
            // here reads either back, unlike Yahoo, whose v7 quote endpoint answers 401 unless the
            // crumb matches the cookie.
            server.route(host + "/v1/test/getcrumb", c -> new StubServer.Reply(200, "text/plain", UUID.randomUUID().toString().substring(0, 11))
                    .header("Set-Cookie", "A3=" + UUID.randomUUID() + "; Path=/; Domain=.yahoo.com"));
            server.route(host + "/v7/finance/quote", y::quote);
            server.route(host + "/v8/finance/chart/", y::chart);
            server.route(host + "/v1/finance/search", y::search);
        }
        server.route("feeds.finance.yahoo.com/rss/2.0/headline", y::news);
        for (String site : new String[]{"", "sg.", "au.", "ca."}) {
            server.route(site + "finance.yahoo.com/markets/stocks/", y::movers);
        }
    }

    /** A listed symbol (a BSE one, ".BO", as its NSE listing ".NS"), else a currency pair. */
    private JsonObject resolve(String symbol) {
        JsonObject o = market.find("yahoo", symbol.replaceFirst("\\.BO$", ".NS"));
        return o != null ? o : market.pair(symbol);
    }

    private static JsonObject value(double raw, String fmt) {
        JsonObject v = new JsonObject();
        v.addProperty("raw", round(raw));
        v.addProperty("fmt", fmt);
        return v;
    }

    private static JsonObject value(double raw) {
        return value(raw, String.format(Locale.US, "%,.2f", raw));
    }

    /** v7 quote: one result per known symbol, echoed as sent; unknown symbols are left out. */
    private StubServer.Reply quote(StubServer.Call call) {
        JsonArray result = new JsonArray();
        for (String symbol : call.param("symbols", "").split(",")) {
            JsonObject o = resolve(symbol);
            if (o == null) continue;
            JsonObject q = new JsonObject();
            q.addProperty("symbol", symbol);
            q.addProperty("longName", Market.text(o, "name", symbol));
            q.addProperty("shortName", Market.text(o, "name", symbol));
            // regularMarketTime is always the moment of the request in this stub, unlike Yahoo,
            // which reports the time of the last regular-session trade and so stops changing once
            // the market closes.
            long now = Instant.now().getEpochSecond();
            q.add("regularMarketTime", value(now, DateTimeFormatter.ofPattern("h:mma z", Locale.US)
                    .format(Instant.ofEpochSecond(now).atZone(market.zone(o)))));
            q.add("regularMarketPrice", value(Market.last(o)));
            q.add("regularMarketChange", value(Market.change(o)));
            q.add("regularMarketChangePercent", value(Market.percent(o), String.format(Locale.US, "%.2f%%", Market.percent(o))));
            q.add("regularMarketPreviousClose", value(Market.prev(o)));
            q.add("regularMarketOpen", value(Market.open(o)));
            q.add("regularMarketDayLow", value(Market.low(o)));
            q.add("regularMarketDayHigh", value(Market.high(o)));
            q.add("fiftyTwoWeekHigh", value(Market.year(o, true)));
            q.add("fiftyTwoWeekLow", value(Market.year(o, false)));
            q.add("regularMarketVolume", value(Market.volume(o), String.format(Locale.US, "%,d", Market.volume(o))));
            if (o.has("eps")) q.add("epsTrailingTwelveMonths", value(Market.num(o, "eps", 0)));
            if (o.has("div")) q.add("trailingAnnualDividendYield", value(Market.num(o, "div", 0) / 100));
            if (o.has("pb")) q.add("priceToBook", value(Market.num(o, "pb", 0)));
            if (o.has("pe")) q.add("trailingPE", value(Market.num(o, "pe", 0)));
            result.add(q);
        }
        JsonObject response = new JsonObject();
        response.add("result", result);
        response.add("error", null);
        JsonObject root = new JsonObject();
        root.add("quoteResponse", response);
        return StubServer.json(root.toString());
    }

    /** Seconds in a range or interval such as "2m", "1h", "5d", "1wk", "3mo", "1y"; 0 if unknown. */
    private static long seconds(String span) {
        String[][] units = {{"mo", "2592000"}, {"wk", "604800"}, {"m", "60"}, {"h", "3600"}, {"d", "86400"}, {"y", "31536000"}};
        for (String[] u : units) {
            if (span.matches("\\d+" + u[0])) return Long.parseLong(span.replace(u[0], "")) * Long.parseLong(u[1]);
        }
        return 0;
    }

    /** v8 chart: one bar per interval over the range asked, ending now, closes from the history. */
    private StubServer.Reply chart(StubServer.Call call) {
        String symbol = StubServer.decode(call.path.substring(call.path.lastIndexOf('/') + 1));
        JsonObject o = resolve(symbol);
        long range = seconds(call.param("range", "1mo")), step = seconds(call.param("interval", "1d"));
        if (o == null || range == 0 || step == 0 || step > range) {
            return new StubServer.Reply(404, "application/json", "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\",\"description\":\"No data found: " + symbol + "\"}}}");
        }
        long end = Instant.now().getEpochSecond();
        JsonArray time = new JsonArray(), open = new JsonArray(), high = new JsonArray(), low = new JsonArray(), close = new JsonArray(), volume = new JsonArray();
        for (long t = end - range + step; t <= end; t += step) {
            double c = Market.closeAt(o, (end - t) / 86400.0), p = Market.closeAt(o, (end - t + step) / 86400.0);
            time.add(t);
            open.add(round(p));
            close.add(round(c));
            high.add(round(Math.max(p, c)));
            low.add(round(Math.min(p, c)));
            volume.add(Market.volume(o) * Math.min(step, 86400) / 86400);
        }
        JsonObject quote = new JsonObject();
        quote.add("open", open);
        quote.add("high", high);
        quote.add("low", low);
        quote.add("close", close);
        quote.add("volume", volume);
        JsonArray quotes = new JsonArray();
        quotes.add(quote);
        JsonObject indicators = new JsonObject();
        indicators.add("quote", quotes);
        JsonObject meta = new JsonObject();
        meta.addProperty("symbol", symbol);
        meta.addProperty("regularMarketPrice", round(Market.last(o)));
        meta.addProperty("previousClose", round(Market.prev(o)));
        meta.addProperty("dataGranularity", call.param("interval", "1d"));
        meta.addProperty("range", call.param("range", "1mo"));
        JsonObject result = new JsonObject();
        result.add("meta", meta);
        result.add("timestamp", time);
        result.add("indicators", indicators);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject chart = new JsonObject();
        chart.add("result", results);
        chart.add("error", null);
        JsonObject root = new JsonObject();
        root.add("chart", chart);
        return StubServer.json(root.toString());
    }

    /** v1 search: listed securities whose symbol starts with, or whose name holds, the query. */
    private StubServer.Reply search(StubServer.Call call) {
        String q = call.param("q", "").toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(call.param("quotesCount", "10"));
        JsonArray quotes = new JsonArray();
        for (JsonObject o : market.select(o -> o.has("yahoo") && o.has("exchange") && !q.isEmpty()
                && (o.get("yahoo").getAsString().toLowerCase(Locale.ROOT).startsWith(q)
                || o.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)))) {
            if (quotes.size() == limit) break;
            JsonObject item = new JsonObject();
            item.addProperty("exchange", o.get("exchange").getAsString());
            item.addProperty("shortname", o.get("name").getAsString());
            item.addProperty("quoteType", "EQUITY");
            item.addProperty("symbol", o.get("yahoo").getAsString());
            item.addProperty("index", "quotes");
            item.addProperty("typeDisp", "Equity");
            item.addProperty("longname", o.get("name").getAsString());
            item.addProperty("exchDisp", o.get("exchange").getAsString());
            item.addProperty("isYahooFinance", true);
            quotes.add(item);
        }
        JsonObject root = new JsonObject();
        root.addProperty("count", quotes.size());
        root.add("quotes", quotes);
        root.add("news", new JsonArray());
        return StubServer.json(root.toString());
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** RSS headline feed: the news items of each symbol in "s", dated hours before now. */
    private StubServer.Reply news(StubServer.Call call) {
        String symbols = call.param("s", "");
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Yahoo! Finance: ")
                .append(xml(symbols)).append(" News</title><link>https://finance.yahoo.com/</link><description>Latest news for ").append(xml(symbols)).append("</description>");
        for (String symbol : symbols.split(",")) {
            JsonObject o = resolve(symbol);
            if (o == null || !o.has("news")) continue;
            for (JsonElement e : o.getAsJsonArray("news")) {
                JsonArray n = e.getAsJsonArray();
                ZonedDateTime at = ZonedDateTime.now(ZoneOffset.UTC).minusHours(n.get(2).getAsLong());
                rss.append("<item><title>").append(xml(n.get(0).getAsString())).append("</title><link>").append(xml(n.get(1).getAsString()))
                        .append("</link><guid>").append(xml(n.get(1).getAsString())).append("</guid><pubDate>")
                        .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(at)).append("</pubDate></item>");
            }
        }
        return new StubServer.Reply(200, "application/rss+xml;charset=utf-8", rss.append("</channel></rss>").toString());
    }

    /** Gainers (rising most first), losers (falling most first) or most active, of the site's country. */
    private StubServer.Reply movers(StubServer.Call call) {
        String site = call.host.substring(0, call.host.indexOf("finance")), kind = call.path.substring("/markets/stocks/".length()).replace("/", "");
        String country = site.isEmpty() ? "-US" : "-" + site.substring(0, 2).toUpperCase(Locale.ROOT);
        List<JsonObject> stocks = market.select(o -> o.has("yahoo") && o.has("exchange") && country.equals(Market.text(o, "country", ""))
                && (kind.equals("gainers") ? Market.change(o) > 0 : !kind.equals("losers") || Market.change(o) < 0));
        Comparator<JsonObject> order = kind.equals("most-active") ? Comparator.comparingLong(o -> -Market.volume(o))
                : Comparator.comparingDouble(o -> kind.equals("gainers") ? -Market.percent(o) : Market.percent(o));
        stocks.sort(order);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(kind).append("</title></head><body><table><thead><tr><th>Symbol</th><th>Name</th><th></th><th>Price</th><th>Change</th><th>Change %</th><th>Volume</th></tr></thead><tbody>");
        for (JsonObject o : stocks) {
            html.append("<tr class=\"row yf-1m4mc7b\"><td>").append(xml(o.get("yahoo").getAsString())).append("</td><td>").append(xml(o.get("name").getAsString()))
                    .append("</td><td></td><td>").append(String.format(Locale.US, "%,.2f</td><td>%+.2f</td><td>%+.2f%%</td><td>%,d</td></tr>",
                            Market.last(o), Market.change(o), Market.percent(o), Market.volume(o)));
        }
        return new StubServer.Reply(200, "text/html;charset=utf-8", html.append("</tbody></table></body></html>").toString());
    }
}
