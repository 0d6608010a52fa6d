// Stand-in data for the market-data server: reads stubs/market-data.json and computes quotes and series from it.
package stockstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The data file holds "instruments" (objects with a name, a country such as "-IN", the symbol
 * each source knows them by under that source's key: "yahoo", "cnbc", "bloomberg"..., and
 * last, prev, open, high, low, high52, low52, volume, eps, pe, pb, div (percent), hist
 * [[days ago, close]...] and news [[headline, url, hours ago]...]), "currencies" (code: [units
 * per US dollar now, at the previous close]), "fxnews" (code: news as above) and "zones" (country: time zone). Change, percent
 * change and every series are computed here, so editing the file changes every answer.
 * F&O contracts are instruments with an underlying "u", a type "fo" (FUTSTK, OPTSTK, FUTIDX,
 * OPTIDX), an expiry "m" months on, a lot and, for options, a "strike" and "opt" (CE or PE);
 * MCX contracts carry "mcx", "category" and "m". "symbols" holds, per exchange of the symbol
 * service, the snapshot version and then the update versions.
 */
public final class Market {
    public final JsonObject data;
    public final List<JsonObject> instruments = new ArrayList<>();

    public Market(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("instruments")) instruments.add(e.getAsJsonObject());
    }

    /** The instrument whose symbol under {@code source} is {@code symbol}, any case; else null. */
    public JsonObject find(String source, String symbol) {
        for (JsonObject o : instruments) {
            if (o.has(source) && o.get(source).getAsString().equalsIgnoreCase(symbol)) return o;
        }
        return null;
    }

    public List<JsonObject> select(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : instruments) if (test.test(o)) out.add(o);
        return out;
    }

    /** A currency pair "EURUSD=X" (US dollars per euro) made from the currency table, with the news of its first currency; else null. */
    public JsonObject pair(String symbol) {
        JsonObject fx = data.getAsJsonObject("currencies");
        if (!symbol.matches("[A-Za-z]{6}=X")) return null;
        String from = symbol.substring(0, 3).toUpperCase(), to = symbol.substring(3, 6).toUpperCase();
        if (!fx.has(from) || !fx.has(to)) return null;
        JsonArray a = fx.getAsJsonArray(from), b = fx.getAsJsonArray(to);
        JsonObject o = new JsonObject();
        o.addProperty("name", from + "/" + to);
        o.addProperty("last", b.get(0).getAsDouble() / a.get(0).getAsDouble());
        o.addProperty("prev", b.get(1).getAsDouble() / a.get(1).getAsDouble());
        if (data.has("fxnews") && data.getAsJsonObject("fxnews").has(from)) o.add("news", data.getAsJsonObject("fxnews").get(from));
        return o;
    }

    public static String text(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    public static double num(JsonObject o, String key, double fallback) {
        return o.has(key) ? o.get(key).getAsDouble() : fallback;
    }

    public static double last(JsonObject o) {
        return num(o, "last", 0);
    }

    public static double prev(JsonObject o) {
        return num(o, "prev", last(o));
    }

    public static double change(JsonObject o) {
        return last(o) - prev(o);
    }

    public static double percent(JsonObject o) {
        return prev(o) == 0 ? 0 : change(o) * 100 / prev(o);
    }

    public static double open(JsonObject o) {
        return num(o, "open", prev(o));
    }

    public static double high(JsonObject o) {
        return num(o, "high", Math.max(last(o), open(o)));
    }

    public static double low(JsonObject o) {
        return num(o, "low", Math.min(last(o), open(o)));
    }

    /** The 52-week high or low: from the file, else from the history of the last 365 days. */
    public static double year(JsonObject o, boolean high) {
        if (o.has(high ? "high52" : "low52")) return num(o, high ? "high52" : "low52", 0);
        double v = high ? Math.max(high(o), prev(o)) : Math.min(low(o), prev(o));
        for (double[] p : anchors(o)) {
            if (p[0] <= 365) v = high ? Math.max(v, p[1]) : Math.min(v, p[1]);
        }
        return v;
    }

    public static long volume(JsonObject o) {
        return o.has("volume") ? o.get("volume").getAsLong() : 0;
    }

    public ZoneId zone(JsonObject o) {
        JsonObject zones = data.getAsJsonObject("zones");
        String country = text(o, "country", "");
        return ZoneId.of(zones.has(country) ? zones.get(country).getAsString() : "UTC");
    }

    /** History points [days ago, close], oldest first, ending with prev a day ago and last now. */
    static List<double[]> anchors(JsonObject o) {
        List<double[]> points = new ArrayList<>();
        if (o.has("hist")) {
            for (JsonElement e : o.getAsJsonArray("hist")) {
                JsonArray p = e.getAsJsonArray();
                points.add(new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble()});
            }
        }
        points.sort((x, y) -> Double.compare(y[0], x[0]));
        points.add(new double[]{1, prev(o)});
        points.add(new double[]{0, last(o)});
        return points;
    }

    /** The close at {@code daysAgo}, linear between history points, flat before the oldest. */
    public static double closeAt(JsonObject o, double daysAgo) {
        List<double[]> points = anchors(o);
        double[] before = points.get(0);
        if (daysAgo >= before[0]) return before[1];
        for (double[] p : points) {
            if (daysAgo >= p[0]) {
                return p[1] + (before[1] - p[1]) * (daysAgo - p[0]) / (before[0] - p[0]);
            }
            before = p;
        }
        return last(o);
    }

    /** A contract's expiry: the last Thursday of the month "m" months after the current series'. */
    public static LocalDate expiry(JsonObject o) {
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata"));
        int m = (int) num(o, "m", 0);
        if (today.with(TemporalAdjusters.lastInMonth(DayOfWeek.THURSDAY)).isBefore(today)) m++;
        return today.plusMonths(m).with(TemporalAdjusters.lastInMonth(DayOfWeek.THURSDAY));
    }

    /** The expiry as the exchanges write it, e.g. "28JAN2027". */
    public static String expiryText(JsonObject o) {
        return DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.US).format(expiry(o)).toUpperCase(Locale.ROOT);
    }

    /** The feed's identifier of a contract: FUTSTK_RELIANCE_28JAN2027_XX_0, OPTIDX_NIFTY_28JAN2027_CE_24500. */
    public static String contractId(JsonObject o) {
        return o.get("fo").getAsString() + "_" + o.get("u").getAsString() + "_" + expiryText(o) + "_" + text(o, "opt", "XX")
                + "_" + round(num(o, "strike", 0)).toPlainString();
    }

    /** The F&O contracts in expiry, strike and option-type order. */
    public List<JsonObject> contracts(Predicate<JsonObject> test) {
        List<JsonObject> out = select(o -> o.has("fo") && test.test(o));
        out.sort(Comparator.comparingDouble((JsonObject o) -> num(o, "m", 0)).thenComparingDouble(o -> num(o, "strike", 0))
                .thenComparing(o -> text(o, "opt", "")));
        return out;
    }

    /** A number for the wire: ten significant digits, no exponent. */
    public static BigDecimal round(double v) {
        BigDecimal r = BigDecimal.valueOf(v).round(new MathContext(10)).stripTrailingZeros();
        return r.scale() < 0 ? r.setScale(0) : r;
    }
}
