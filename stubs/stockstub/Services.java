// Stand-in for the app's own services: the Endpoints enquiry API (customers: POST keeps an enquiry, GET lists them) and the symbol service (/version, /symbol) answering from the data file.
package stockstub;

import static stockstub.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

final class Services {
    private final Market market;
    private final JsonArray enquiries = new JsonArray();

    private Services(Market market) {
        this.market = market;
    }

    static void register(StubServer s) {
        Services v = new Services(s.market);
        s.route("service-api.example/_ah/api/service/v1/customers", v::customers);
        s.route("symbols.example/version", v::version);
        s.route("symbols.example/symbol", v::symbols);
    }

    /** POST keeps the enquiry sent (gzip or plain JSON) and answers it with its id; GET lists every one kept. */
    private synchronized StubServer.Reply customers(StubServer.Call c) throws Exception {
        if (!c.method.equals("POST")) return StubServer.json(obj("items", enquiries.deepCopy(), "kind", "service#resourcesItem").toString());
        boolean gzip = "gzip".equals(c.headers.get("content-encoding"));
        try (Reader in = new InputStreamReader(gzip ? new GZIPInputStream(new ByteArrayInputStream(c.body)) : new ByteArrayInputStream(c.body), StandardCharsets.UTF_8)) {
            JsonObject enquiry = JsonParser.parseReader(in).getAsJsonObject();
            enquiry.addProperty("id", Integer.toString(enquiries.size() + 1));
            enquiries.add(enquiry);
            return StubServer.json(enquiry.toString());
        }
    }

    /** The versions of exchange "e": its snapshot, or with "sversion" the updates to that snapshot. */
    private StubServer.Reply version(StubServer.Call c) {
        JsonArray versions = versions(c.param("e", ""));
        if (!c.params.containsKey("sversion")) return StubServer.json(obj("sversion", versions.size() == 0 ? 0 : versions.get(0).getAsLong()).toString());
        JsonArray updates = new JsonArray();
        for (int i = 1; i < versions.size() && c.param("sversion", "").equals(versions.get(0).getAsString()); i++) updates.add(versions.get(i));
        return StubServer.json(obj("uversion", updates).toString());
    }

    private JsonArray versions(String exchange) {
        JsonObject all = market.data.getAsJsonObject("symbols");
        return all.has(exchange) ? all.getAsJsonArray(exchange) : new JsonArray();
    }

    /** The symbols of exchange "e" in version "sversion": the snapshot holds those with no "sv", an update those with that "sv". */
    private StubServer.Reply symbols(StubServer.Call c) {
        String exchange = c.param("e", ""), version = c.param("sversion", "");
        JsonArray versions = versions(exchange), out = new JsonArray();
        boolean snapshot = versions.size() > 0 && versions.get(0).getAsString().equals(version);
        for (JsonObject o : market.select(o -> exchange.equals(Market.text(o, "se", "")) && (snapshot ? !o.has("sv") : Market.text(o, "sv", "").equals(version)))) {
            // The exchange's own symbol: Yahoo's without its exchange suffix, "BARC.L" giving "BARC".
            JsonElement symbol = o.has("yahoo") ? new JsonPrimitive(o.get("yahoo").getAsString().replaceFirst("\\.[A-Z]+$", "")) : o.get("name");
            out.add(obj("s", symbol, "l", o.get("name"), "se", exchange, "t", Market.text(o, "type", "stock"), "oe", new JsonArray()));
        }
        return StubServer.json(out.toString());
    }
}
