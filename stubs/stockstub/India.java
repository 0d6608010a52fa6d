// Stand-in for the Indian sites: NSE quotes, index lists, index members, corporate actions and F&O quotes; BSE scrip header, 52-week range, movers and index board; MoneyControl's RSS feeds; MCX's mobile market page. Computed from the data file.
package stockstub;

import static stockstub.Market.change;
import static stockstub.Market.last;
import static stockstub.Market.num;
import static stockstub.Market.percent;
import static stockstub.Market.prev;
import static stockstub.Market.text;
import static stockstub.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class India {
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    private final Market market;

    private India(Market market) {
        this.market = market;
    }

    static void register(StubServer s) {
        India i = new India(s.market);
        String nse = "www1.nseindia.com/live_market/dynaContent/live_watch/", bse = "api.bseindia.com/BseIndiaAPI/api/";
        s.route(nse + "get_quote/ajaxGetQuoteJSON.jsp", i::quote);
        s.route(nse + "get_quote/ajaxFOGetQuoteJSON.jsp", i::foQuote);
        s.route(nse + "get_quote/ajaxFOGetQuoteDataTest.jsp", i::foLists);
        s.route(nse + "stock_watch/", i::indexStocks);
        s.route("www1.nseindia.com/ChartApp/install/charts/data/GetHistoricalNew.jsp", i::chart);
        s.route(nse + "stock_watch/liveIndexWatchData.json", i::indices);
        s.route("www.nseindia.com/corporates/corpInfo/equities/getCorpActions.jsp", i::exDates);
        s.route(bse + "getScripHeaderData/", i::bseHeader);
        s.route(bse + "HighLow/", i::bseYear);
        s.route(bse + "MktRGainerLoserData/", i::bseMovers);
        s.route(bse + "MktCapBoard/", i::bseIndices);
        s.route("www.moneycontrol.com/rss/", i::rss);
        s.route("m.mcxindia.com/Requests.aspx", i::mcx);
    }

    /** NSE's way of writing prices: "1,286.40". */
    private static String nse(double v) {
        return String.format(Locale.US, "%,.2f", v);
    }

    private static String plain(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now(String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(ZonedDateTime.now(IST));
    }

    private List<JsonObject> members(JsonObject index, String source) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement m : index.getAsJsonArray("members")) {
            JsonObject o = market.find(source, m.getAsString());
            if (o != null) out.add(o);
        }
        return out;
    }

    private static StubServer.Reply reply(Object... pairs) {
        return StubServer.json(obj(pairs).toString());
    }

    /** Equity quote: one row for the symbol, echoed as sent; none for an unknown symbol. */
    private StubServer.Reply quote(StubServer.Call c) {
        String symbol = c.param("symbol", "");
        JsonObject o = market.find("nse", symbol);
        JsonArray data = new JsonArray();
        if (o != null) data.add(obj("symbol", symbol, "series", c.param("series", "EQ"), "companyName", o.get("name").getAsString(),
                "lastPrice", nse(last(o)), "closePrice", nse(last(o)), "previousClose", nse(prev(o)), "change", nse(change(o)),
                "pChange", plain(percent(o)), "open", nse(Market.open(o)), "dayHigh", nse(Market.high(o)), "dayLow", nse(Market.low(o)),
                "high52", nse(Market.year(o, true)), "low52", nse(Market.year(o, false)),
                "totalTradedVolume", String.format(Locale.US, "%,d", Market.volume(o)), "faceValue", plain(num(o, "fv", 1))));
        return reply("lastUpdateTime", now("dd-MMM-yyyy HH:mm:ss").toUpperCase(Locale.ROOT), "data", data);
    }

    /** The NSE request's key of a contract: instrument|underlying|expiry|type|strike, "-" for a future's. */
    private static String foKey(String instrument, String underlying, String expiry, String type, String strike) {
        return String.join("|", instrument, underlying, expiry, type, strike.equals("-") ? strike : plain(Double.parseDouble(strike))).toUpperCase(Locale.ROOT);
    }

    /** F&O contract quote for underlying, instrument, expiry, type and strike. */
    private StubServer.Reply foQuote(StubServer.Call c) {
        String key = foKey(c.param("instrument", ""), c.param("underlying", ""), c.param("expiry", ""), c.param("type", "-"), c.param("strike", "-"));
        JsonArray data = new JsonArray();
        String company = "";
        for (JsonObject o : market.contracts(o -> key.equals(foKey(o.get("fo").getAsString(), o.get("u").getAsString(), Market.expiryText(o),
                text(o, "opt", "-"), o.has("strike") ? o.get("strike").getAsString() : "-")))) {
            JsonObject u = market.find("nse", o.get("u").getAsString());
            company = u == null ? o.get("u").getAsString() : u.get("name").getAsString();
            data.add(obj("instrumentType", o.get("fo").getAsString(), "expiryDate", Market.expiryText(o), "lastPrice", nse(last(o)),
                    "prevClose", nse(prev(o)), "change", nse(change(o)), "pChange", plain(percent(o)), "openPrice", nse(Market.open(o)),
                    "highPrice", nse(Market.high(o)), "lowPrice", nse(Market.low(o)), "numberOfContractsTraded", String.format(Locale.US, "%,d", Market.volume(o)),
                    "openInterest", String.format(Locale.US, "%,d", (long) num(o, "oi", 0)), "marketLot", o.get("lot").getAsInt()));
        }
        return reply("lastUpdateTime", now("dd-MMM-yyyy HH:mm:ss").toUpperCase(Locale.ROOT), "companyName", company, "data", data);
    }

    /** The expiries of an underlying's contracts of type "i", or with an expiry "e" the strikes of option type "o". */
    private StubServer.Reply foLists(StubServer.Call c) {
        String u = c.param("u", ""), i = c.param("i", ""), e = c.param("e", "");
        JsonArray out = new JsonArray();
        TreeSet<Double> strikes = new TreeSet<>();
        for (JsonObject o : market.contracts(o -> o.get("u").getAsString().equalsIgnoreCase(u) && (i.isEmpty() || o.get("fo").getAsString().equals(i)))) {
            if (e.isEmpty() && !out.contains(new JsonPrimitive(Market.expiryText(o)))) out.add(Market.expiryText(o));
            if (!e.isEmpty() && Market.expiryText(o).equalsIgnoreCase(e) && text(o, "opt", "").equals(c.param("o", ""))) strikes.add(num(o, "strike", 0));
        }
        if (e.isEmpty()) return reply("expiries", out);
        for (double k : strikes) out.add(plain(k));
        return reply("strikePrices", out);
    }

    /** Chart data, a form POST: a future (Segment FO), else a stock or index, from CDDate1 by day or today (PeriodType 2) by 5 minutes. */
    private StubServer.Reply chart(StubServer.Call c) {
        Map<String, String> f = c.form();
        String symbol = f.getOrDefault("CDSymbol", ""), type = f.getOrDefault("Instrument", "");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
        List<JsonObject> found = !"FO".equals(f.get("Segment")) ? market.select(o -> symbol.equalsIgnoreCase(text(o, "nse", "")))
                : market.contracts(o -> o.get("u").getAsString().equalsIgnoreCase(symbol) && (type.isEmpty() || o.get("fo").getAsString().equals(type))
                && day.format(Market.expiry(o)).equals(f.get("FOIntraExpiryMonth")));
        boolean intraday = "2".equals(f.get("PeriodType"));
        ZonedDateTime end = ZonedDateTime.now(IST);
        long step = intraday ? 300 : 86400, from = (intraday ? end.with(LocalTime.of(9, 15))
                : LocalDate.parse(f.getOrDefault("CDDate1", day.format(end)), day).atTime(end.toLocalTime()).atZone(IST)).toEpochSecond();
        StringBuilder out = new StringBuilder("Date|Open|High|Low|Close|Volume");
        for (long i = (end.toEpochSecond() - from) / step; !found.isEmpty() && i >= 0; i--) {
            JsonObject o = found.get(0);
            double close = Market.closeAt(o, i * step / 86400.0), open = Market.closeAt(o, (i + 1) * step / 86400.0);
            out.append('~').append(DateTimeFormatter.ofPattern(intraday ? "dd-MM-yyyy HH:mm" : "dd-MM-yyyy").format(end.minusSeconds(i * step)))
                    .append(String.format(Locale.US, "|%.2f|%.2f|%.2f|%.2f|%d", open, Math.max(open, close), Math.min(open, close), close, Market.volume(o) * step / 86400));
        }
        return new StubServer.Reply(200, "text/plain", out.toString());
    }

    /** The live index list: every NSE index. */
    private StubServer.Reply indices(StubServer.Call c) {
        JsonArray data = new JsonArray();
        for (JsonObject o : market.select(o -> o.has("nse") && "index".equals(text(o, "type", "")))) {
            data.add(obj("indexName", o.get("nse").getAsString(), "last", nse(last(o)), "previousClose", nse(prev(o)), "change", nse(change(o)),
                    "percChange", plain(percent(o)), "open", nse(Market.open(o)), "high", nse(Market.high(o)), "low", nse(Market.low(o)),
                    "timeVal", now("MMM dd, yyyy HH:mm:ss")));
        }
        return reply("data", data, "time", now("MMM dd, yyyy HH:mm:ss"));
    }

    /** The members of the index whose stock-watch file is asked for. */
    private StubServer.Reply indexStocks(StubServer.Call c) {
        String file = c.path.substring(c.path.lastIndexOf('/') + 1);
        List<JsonObject> index = market.select(o -> file.equals(text(o, "watch", "")));
        if (index.isEmpty()) return StubServer.notFound(file);
        JsonArray data = new JsonArray();
        for (JsonObject o : members(index.get(0), "nse")) {
            data.add(obj("symbol", o.get("nse").getAsString(), "open", nse(Market.open(o)), "high", nse(Market.high(o)), "low", nse(Market.low(o)),
                    "ltP", nse(last(o)), "ptsC", nse(change(o)), "per", plain(percent(o)), "previousClose", nse(prev(o))));
        }
        return reply("data", data, "time", now("MMM dd, yyyy HH:mm:ss"));
    }

    /** Corporate actions whose ex-date falls within the period asked ("Next 1 Month"), soonest first. */
    private StubServer.Reply exDates(StubServer.Call c) {
        Matcher m = Pattern.compile("Next (\\d+) (Day|Week|Month)").matcher(c.param("ExDt", ""));
        int days = m.find() ? Integer.parseInt(m.group(1)) * (m.group(2).equals("Day") ? 1 : m.group(2).equals("Week") ? 7 : 30) : Integer.MAX_VALUE;
        String symbol = c.param("symbol", "");
        JsonArray rows = new JsonArray();
        DateTimeFormatter date = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
        List<JsonArray> actions = new ArrayList<>();
        for (JsonObject o : market.select(o -> o.has("actions") && (symbol.isEmpty() || symbol.equalsIgnoreCase(text(o, "nse", ""))))) {
            for (JsonElement e : o.getAsJsonArray("actions")) {
                JsonArray a = e.getAsJsonArray().deepCopy();
                a.add(o);
                if (a.get(1).getAsInt() <= days) actions.add(a);
            }
        }
        actions.sort(Comparator.comparingInt(a -> a.get(1).getAsInt()));
        ZonedDateTime today = ZonedDateTime.now(IST);
        for (JsonArray a : actions) {
            JsonObject o = a.get(3).getAsJsonObject();
            rows.add(obj("sym", o.get("nse").getAsString(), "comp", o.get("name").getAsString(), "series", "EQ", "sub", a.get(0).getAsString(),
                    "exDt", date.format(today.plusDays(a.get(1).getAsInt())), "recordDt", date.format(today.plusDays(a.get(2).getAsInt()))));
        }
        return reply("success", true, "results", rows.size(), "rows", rows);
    }

    /** BSE scrip header: prices, change and name of the scrip code; empty parts for an unknown code. */
    private StubServer.Reply bseHeader(StubServer.Call c) {
        JsonObject o = market.find("bse", c.param("scripcode", ""));
        if (o == null) return reply("Header", null, "CurrRate", null, "Cmpname", null);
        return reply("Header", obj("PrevClose", plain(prev(o)), "Open", plain(Market.open(o)), "High", plain(Market.high(o)), "Low", plain(Market.low(o)),
                        "LTP", plain(last(o)), "Ason", now("dd MMM yy | hh:mm a"), "RI", ""),
                "CurrRate", obj("LTP", plain(last(o)), "Chg", plain(change(o)), "PcChg", plain(percent(o))),
                "Cmpname", obj("FullN", o.get("name").getAsString(), "ShortN", text(o, "nse", "")));
    }

    /** BSE 52-week range of the scrip code. */
    private StubServer.Reply bseYear(StubServer.Call c) {
        JsonObject o = market.find("bse", c.param("scripcode", ""));
        if (o == null) return reply("Fifty2WkHigh_adj", "", "Fifty2WkLow_adj", "");
        return reply("Fifty2WkHigh_adj", plain(Market.year(o, true)), "Fifty2WkLow_adj", plain(Market.year(o, false)));
    }

    /** Gainers (rising most first) or losers (falling most first) among the members of the index named. */
    private StubServer.Reply bseMovers(StubServer.Call c) {
        boolean gainer = c.param("GLtype", "gainer").equals("gainer");
        JsonArray table = new JsonArray();
        JsonObject index = market.find("bse", c.param("IndxGrpval", ""));
        if (index != null) {
            List<JsonObject> stocks = members(index, "bse");
            stocks.removeIf(o -> gainer ? change(o) <= 0 : change(o) >= 0);
            stocks.sort(Comparator.comparingDouble(o -> gainer ? -percent(o) : percent(o)));
            for (JsonObject o : stocks) {
                table.add(obj("scrip_cd", o.get("bse").getAsString(), "scripname", text(o, "nse", o.get("name").getAsString()), "ltradert", plain(last(o)),
                        "change_val", plain(change(o)), "change_percent", plain(percent(o)), "prevdayclose", plain(prev(o))));
            }
        }
        return reply("Table", table);
    }

    /** BSE index board: every BSE index. */
    private StubServer.Reply bseIndices(StubServer.Call c) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : market.select(o -> o.has("bse") && "index".equals(text(o, "type", "")))) {
            rows.add(obj("IndexName", o.get("bse").getAsString(), "Curvalue", plain(last(o)), "Prev_Close", plain(prev(o)),
                    "Chg", plain(change(o)), "ChgPer", plain(percent(o))));
        }
        return reply("RealTime", rows);
    }

    /** MoneyControl feeds: buzzing stocks (the NSE stocks moving most) and brokerage calls (newest first). */
    private StubServer.Reply rss(StubServer.Call c) {
        boolean recos = c.path.endsWith("brokeragerecos.xml");
        if (!recos && !c.path.endsWith("buzzingstocks.xml")) return StubServer.notFound(c.path);
        List<JsonObject> stocks = market.select(o -> o.has("nse") && !"index".equals(text(o, "type", "")) && (!recos || o.has("reco")));
        stocks.sort(Comparator.comparingDouble(o -> recos ? o.getAsJsonArray("reco").get(3).getAsDouble() : -Math.abs(percent(o))));
        DateTimeFormatter rfc = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Moneycontrol ")
                .append(recos ? "Brokerage Recommendations" : "Buzzing Stocks").append("</title><link>https://www.moneycontrol.com/</link>");
        for (JsonObject o : stocks) {
            String name = o.get("name").getAsString(), sym = o.get("nse").getAsString().toLowerCase(Locale.ROOT), title, desc, link;
            ZonedDateTime at = ZonedDateTime.now(IST);
            if (recos) {
                JsonArray r = o.getAsJsonArray("reco");
                double target = r.get(2).getAsDouble();
                at = at.minusHours(r.get(3).getAsLong());
                title = r.get(1).getAsString() + " " + name + "; target of Rs " + round(target) + ": " + r.get(0).getAsString();
                desc = r.get(0).getAsString() + " recommends " + r.get(1).getAsString().toLowerCase(Locale.ROOT) + " on " + name + " with a target price of Rs "
                        + round(target) + "; the stock last traded at Rs " + nse(last(o)) + String.format(Locale.US, ", %+.1f%% from the target.", (last(o) - target) * 100 / target);
                link = "https://www.moneycontrol.com/news/business/stocks/" + r.get(1).getAsString().toLowerCase(Locale.ROOT) + "-" + sym + ".html";
            } else {
                title = name + String.format(Locale.US, " shares %s %.2f%%", change(o) < 0 ? "fall" : "rise", Math.abs(percent(o)));
                desc = name + " is trading at Rs " + nse(last(o)) + String.format(Locale.US, ", %+.2f (%+.2f%%) from its previous close of Rs ", change(o), percent(o)) + nse(prev(o)) + ".";
                link = "https://www.moneycontrol.com/india/stockpricequote/" + sym;
            }
            rss.append("<item><title>").append(Yahoo.xml(title)).append("</title><link>").append(link).append("</link><description>").append(Yahoo.xml(desc))
                    .append("</description><pubDate>").append(rfc.format(at)).append("</pubDate><guid>").append(link).append("</guid></item>");
        }
        return new StubServer.Reply(200, "application/rss+xml;charset=utf-8", rss.append("</channel></rss>").toString());
    }

    private static String round(double v) {
        return Market.round(v).toPlainString();
    }

    /** MCX mobile page: GetPWSelectedCom,<category>,<n>,<code> lists that commodity's contracts, nearest expiry first. */
    private StubServer.Reply mcx(StubServer.Call c) {
        String[] p = c.form().getOrDefault("PARAMS", "").split(",");
        StringBuilder html = new StringBuilder("<html><body><div class=\"ason\">As on ").append(now("dd MMM yyyy HH:mm:ss"))
                .append("</div><table><tr><th>Symbol</th><th>Expiry</th><th>LTP</th><th>PCP</th><th>%Chg</th></tr>");
        List<JsonObject> rows = market.select(o -> p.length > 3 && p[0].equals("GetPWSelectedCom") && o.has("mcx")
                && o.get("mcx").getAsString().equalsIgnoreCase(p[3]) && o.get("category").getAsString().equalsIgnoreCase(p[1]));
        rows.sort(Comparator.comparingDouble(o -> num(o, "m", 0)));
        for (JsonObject o : rows) {
            html.append("<tr><td>").append(o.get("mcx").getAsString()).append("</td><td>").append(Market.expiryText(o)).append("</td><td>")
                    .append(nse(last(o))).append("</td><td>").append(nse(prev(o))).append("</td><td>").append(plain(percent(o))).append("</td></tr>");
        }
        return new StubServer.Reply(200, "text/html;charset=utf-8", html.append("</table></body></html>").toString());
    }
}
