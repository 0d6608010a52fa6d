// Stand-in for the world-index sources: Bloomberg's comparison data and MoneyControl's global indices listing, computed from the data file.
package stockstub;

import static stockstub.Market.round;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class World {
    private final Market market;

    private World(Market market) {
        this.market = market;
    }

    static void register(StubServer server) {
        World w = new World(server.market);
        server.route("www.bloomberg.com/markets/api/comparison/data", w::bloomberg);
        server.route("priceapi.moneycontrol.com/technicalCompanyData/globalMarket/getGlobalIndicesListingData", w::globalIndices);
    }

    /** The securities asked for ("INDU:IND,SPX:IND"), each echoed as sent; unknown ids are left out. */
    private StubServer.Reply bloomberg(StubServer.Call call) {
        JsonArray rows = new JsonArray();
        for (String id : call.param("securities", "").split(",")) {
            JsonObject o = market.find("bloomberg", id);
            if (o == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("name", o.get("name").getAsString());
            row.addProperty("price", round(Market.last(o)));
            row.addProperty("priceChange1Day", round(Market.change(o)));
            row.addProperty("percentChange1Day", round(Market.percent(o)));
            row.addProperty("country", Market.text(o, "country", "-").substring(1));
            rows.add(row);
        }
        JsonObject root = new JsonObject();
        root.add("fieldDataCollection", rows);
        root.addProperty("securityType", call.param("securityType", ""));
        return StubServer.json(root.toString());
    }

    /** Every index with a listing heading ("mc"), grouped under its heading; all cells are text. */
    private StubServer.Reply globalIndices(StubServer.Call call) {
        Map<String, JsonArray> sections = new LinkedHashMap<>();
        // Rows come in the file's order and every figure is recomputed from the file on each call,
        // so the listing never moves while the file is unchanged.
        for (JsonObject o : market.select(o -> o.has("mc"))) {
            JsonArray row = new JsonArray();
            row.add(Market.text(o, "country", "-").substring(1));
            row.add(o.get("name").getAsString());
            for (double v : new double[]{Market.last(o), Market.change(o), Market.percent(o), Market.open(o), Market.high(o), Market.low(o), Market.prev(o)}) {
                row.add(String.format(Locale.US, "%,.2f", v));
            }
            sections.computeIfAbsent(o.get("mc").getAsString(), k -> new JsonArray()).add(row);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> s : sections.entrySet()) {
            JsonObject section = new JsonObject();
            section.addProperty("heading", s.getKey());
            section.add("data", s.getValue());
            list.add(section);
        }
        JsonObject root = new JsonObject();
        root.addProperty("success", 1);
        root.add("dataList", list);
        return StubServer.json(root.toString());
    }
}
