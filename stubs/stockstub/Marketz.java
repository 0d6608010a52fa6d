// Stand-in for the F&O feed of source "mz" (https://203.0.113.10:8080/) and the data-feed API it inherits (https://nimblerest.lisuns.com:4531/): quotes, instrument search and history, computed from the data file. Both answer over TLS only.
package stockstub;

import static stockstub.Market.last;
import static stockstub.Market.num;
import static stockstub.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

final class Marketz {
    private final Market market;

    private Marketz(Market market) {
        this.market = market;
    }

    static void register(StubServer s) {
        Marketz z = new Marketz(s.market);
        for (String host : new String[]{"203.0.113.10/", "nimblerest.lisuns.com/"}) {
            s.route(host + "lastquotes", StubServer.tlsOnly(z::quotes));
            s.route(host + "GetLastQuoteArray", StubServer.tlsOnly(z::quotes));
            s.route(host + "GetLastQuote/", StubServer.tlsOnly(z::quote));
            s.route(host + "GetInstrumentsOnSearch/", StubServer.tlsOnly(z::search));
            s.route(host + "GetHistory/", StubServer.tlsOnly(z::history));
        }
    }

    /** An instrument by its identifier: an F&O contract on NFO, else an NSE symbol or index name. */
    private JsonObject resolve(String exchange, String id) {
        if (!exchange.equals("NFO")) return market.find("nse", id);
        List<JsonObject> c = market.contracts(o -> Market.contractId(o).equalsIgnoreCase(id));
        return c.isEmpty() ? null : c.get(0);
    }

    /**
     * Fixed where a live feed is not: LASTTRADETIME is always the request time, the bid and ask
     * are always the last price less and plus 0.05, their sizes are four and three lots, and
     * OPENINTEREST is the file's "oi", else 0.
     */
    private static JsonObject quote(JsonObject o, String id, boolean full) {
        JsonObject q = obj("INSTRUMENTIDENTIFIER", id, "LASTTRADEPRICE", last(o), "LASTTRADETIME", System.currentTimeMillis());
        if (!full) return q;
        int lot = (int) num(o, "lot", 1);
        obj("CLOSE", Market.prev(o), "OPEN", Market.open(o), "HIGH", Market.high(o), "LOW", Market.low(o), "TOTALQTYTRADED", Market.volume(o),
                "QUOTATIONLOT", lot, "BUYPRICE", last(o) - 0.05, "BUYQTY", lot * 4, "SELLPRICE", last(o) + 0.05, "SELLQTY", lot * 3,
                "OPENINTEREST", (long) num(o, "oi", 0)).entrySet().forEach(e -> q.add(e.getKey(), e.getValue()));
        return q;
    }

    /** Quotes of "+"-joined identifiers (lastquotes, lastquotesshort and the array calls), each echoed as sent. */
    private StubServer.Reply quotes(StubServer.Call c) {
        String exchange = c.param("e", c.param("exchange", ""));
        JsonArray out = new JsonArray();
        for (String id : c.param("s", c.param("instrumentIdentifiers", "")).split("[+ ]")) {
            JsonObject o = resolve(exchange, id);
            if (o != null) out.add(quote(o, id, !c.path.toLowerCase(Locale.ROOT).contains("short")));
        }
        return StubServer.json(out.toString());
    }

    private StubServer.Reply quote(StubServer.Call c) {
        String id = c.param("instrumentIdentifier", "");
        JsonObject o = resolve(c.param("exchange", ""), id);
        return o == null ? new StubServer.Reply(200, "text/plain", "Data unavailable") : StubServer.json(quote(o, id, true).toString());
    }

    /** F&O contracts whose underlying or trading symbol starts with "search", of "instrumentType" if given, in expiry order. */
    private StubServer.Reply search(StubServer.Call c) {
        String q = c.param("search", "").toUpperCase(Locale.ROOT), type = c.param("instrumentType", "null");
        JsonArray rows = new JsonArray();
        if (c.param("exchange", "").equals("NFO")) {
            for (JsonObject o : market.contracts(o -> (type.equals("null") || o.get("fo").getAsString().equals(type)))) {
                String expiry = Market.expiryText(o), strike = Market.round(num(o, "strike", 0)).toPlainString();
                String symbol = o.get("u").getAsString() + expiry.substring(7) + expiry.substring(2, 5) + (o.has("opt") ? strike + o.get("opt").getAsString() : "FUT");
                if (!o.get("u").getAsString().startsWith(q) && !symbol.startsWith(q)) continue;
                rows.add(obj("EXCHANGE", "NFO", "IDENTIFIER", Market.contractId(o), "NAME", o.get("fo").getAsString(), "PRODUCT", o.get("u").getAsString(),
                        "TRADESYMBOL", symbol, "EXPIRY", expiry, "OPTIONTYPE", Market.text(o, "opt", "XX"), "STRIKEPRICE", strike, "QUOTATIONLOT", o.get("lot").getAsInt()));
            }
        }
        return StubServer.json(obj("INSTRUMENTS", rows).toString());
    }

    /** Bars of one minute, hour or day from "from" to "to" (seconds), the last at the latest close. */
    private StubServer.Reply history(StubServer.Call c) {
        // Bars come from closeAt, not from trades: open and close are interpolated closes, high
        // and low are only the larger and smaller of those two, and volume is the daily figure
        // scaled, so a minute bar gets volume × 60 / 86400.
        JsonObject o = resolve(c.param("exchange", ""), c.param("instrumentIdentifier", ""));
        long step = c.param("periodicity", "DAY").equals("MINUTE") ? 60 : c.param("periodicity", "").equals("HOUR") ? 3600 : 86400;
        long end = Math.min(Long.parseLong(c.param("to", "0")), System.currentTimeMillis() / 1000);
        JsonArray bars = new JsonArray();
        for (long i = (end - Long.parseLong(c.param("from", "0"))) / step; o != null && i >= 0; i--) {
            long t = end - i * step;
            double close = Market.closeAt(o, (end - t) / 86400.0), open = Market.closeAt(o, (end - t + step) / 86400.0);
            bars.add(obj("LASTTRADETIME", t * 1000, "OPEN", open, "HIGH", Math.max(open, close), "LOW", Math.min(open, close), "CLOSE", close,
                    "TRADEDQTY", Market.volume(o) * step / 86400, "OPENINTEREST", (long) num(o, "oi", 0)));
        }
        return StubServer.json(obj("OHLC", bars).toString());
    }
}
