/*
 * Drives the commodity and currency screens through Robolectric. Each test builds an activity with
 * a country extra, waits with StockActivityTest.waitFor until the background fetch has filled its
 * list, then reads the views the adapter produces, clicks rows and follows the intents they start.
 * Helpers lay views out at a fixed 480 by 800 so a RecyclerView creates its children, and check
 * whether every commodity row has its futures list. The currency test goes on into the detail
 * screen, records the chart's drawn text with a capturing Canvas, and switches the base currency.
 */
package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.privenix.stocktrack.StockActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenix.stockdata.model.FutureCommodity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import stockstub.StubServerRule;

/** Commodities (J7, J8) and currencies (J9), opened from the drawer as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommodityCurrencyTest {

    @Before
    public void startStandIn() throws Exception {
        // Runs before every test so the stub server is up before any screen starts loading.
        StubServerRule.ensureStarted();
    }

    private static <T extends Activity> T open(Class<T> screen, String country, boolean adRemoved) throws Exception {
        StockActivityTest.newProcess();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("country", country).putExtra("ad_key", adRemoved);
        // setup takes the activity through create, start and resume, so its loading has begun when
        // this returns. Setting ad_key to true asks for the screen without its banner.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from the row or does not belong to a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layOut(View view) {
        // Measures and places the view at exactly 480 by 800. A RecyclerView has no child views
        // until it is laid out, so getChildCount and getChildAt depend on this step.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Returns true once every commodity row has its futures list. An adapter with no rows also
     * passes.
     */
    private static boolean allFetched(ListAdapter rows) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (((FutureCommodity) rows.getItem(i)).future_list == null) return false;
        }
        return true;
    }

    @Test
    public void indiaCommoditiesShowTheMcxPricesAndRefreshFromTheMenu() throws Exception {
        CommodityActivity screen = open(CommodityActivity.class, "-IN", false);
        ListView list = screen.findViewById(R.id.lv_com);
        // Waits until each row's futures list is set, that is, until the whole fetch has come
        // back.
        waitFor(() -> allFetched(list.getAdapter()));

        View gold = list.getAdapter().getView(0, null, list);
        // The name carries a suffix after "GOLD-", so only the prefix is checked.
        assertTrue(text(gold, R.id.tv_com_name).startsWith("GOLD-"));
        assertEquals("78450.00", text(gold, R.id.tv_last_price));
        assertEquals("330.00", text(gold, R.id.tv_change));
        assertEquals("91230.00", text(list.getAdapter().getView(1, null, list), R.id.tv_last_price));
        // With ad_key false the banner view stays in the layout.
        assertNotNull(screen.findViewById(R.id.adView));

        ((FutureCommodity) list.getAdapter().getItem(5)).future_list = null;
        // Clearing row 5's futures list makes allFetched false again. The wait below therefore
        // passes only after the menu refresh has fetched that row anew.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> allFetched(list.getAdapter()));
        assertEquals("278.60", text(list.getAdapter().getView(5, null, list), R.id.tv_last_price));
    }

    @Test
    public void commodityBannerIsGoneWhenAdsAreRemoved() throws Exception {
        assertNull(open(CommodityActivity.class, "-IN", true).findViewById(R.id.adView));
    }

    @Test
    public void usCommoditiesShowInTheirSections() throws Exception {
        Commodityv2 screen = open(Commodityv2.class, "-US", false);
        // Runs the main looper's pending work before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_index);
        waitFor(() -> list.getAdapter().getCount() > 0);

        List<String> sections = new ArrayList<>();
        // Section headers are the rows whose view contains sep_name; other rows lack that view and
        // are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.sep_name) != null) sections.add(text(row, R.id.sep_name));
        }
        assertEquals(List.of("Energy Futures", "Metal Futures", "Agriculture Futures", "Live Stock Futures", "Interest Rate Futures"), sections);
        // Row 0 is the Energy Futures header, so row 1 is the first commodity under it.
        View oil = list.getAdapter().getView(1, null, list);
        assertEquals("OIL", text(oil, R.id.tv_name));
        assertEquals("69.91", text(oil, R.id.tv_lastprice));
    }

    /** The user leaves the currencies while they load and comes back: they load and the spinner stops. */
    @Test
    public void currenciesLeftWhileLoadingLoadOnReturn() throws Exception {
        StockActivityTest.newProcess();
        ActivityController<CurrencyActivity> screen = Robolectric.buildActivity(CurrencyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrencyActivity.class).putExtra("country", "-IN")).setup();
        // Leaves the screen and comes back right after setup, while the load is still running.
        screen.pause().stop().restart().start().resume();
        RecyclerView list = screen.get().findViewById(R.id.rv_curr);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Once loading has stopped, the refresh item has no action view left.
        assertNull(shadowOf(screen.get()).getOptionsMenu().findItem(R.id.action_refresh).getActionView());
    }

    @Test
    public void indiaCurrenciesQuoteAgainstTheRupeeTheDollarOpensWithItsChartAndNewsAndTheBaseCanChange() throws Exception {
        CurrencyActivity screen = open(CurrencyActivity.class, "-IN", false);
        RecyclerView list = screen.findViewById(R.id.rv_curr);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Lays out the list so its rows exist as children for the reads below.
        layOut(list);

        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) codes.add(text(list.getChildAt(i), R.id.stock_code));
        assertEquals(List.of("USD", "GBP", "CAD", "SGD", "THB", "AUD", "EUR", "JPY"), codes);
        // The list shows rates to four decimal places.
        assertEquals("84.9200", text(list.getChildAt(0), R.id.last_price));
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CurrencyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the rupee, the list's base, as its index extra.
        assertEquals("INR", detail.getStringExtra("index"));

        CurrencyDetailActivity pair = Robolectric.buildActivity(CurrencyDetailActivity.class, detail).setup().get();
        waitFor(() -> text(pair.getWindow().getDecorView(), R.id.lastprice).length() > 0);
        // The detail screen shows the same rate, 84.92, with two decimals.
        assertEquals("84.92", text(pair.getWindow().getDecorView(), R.id.lastprice));
        ViewGroup chart = pair.findViewById(R.id.stock_chart);
        // Asks for the one-month chart, then waits for its progress bar to be hidden.
        pair.findViewById(R.id.but_1m).performClick();
        waitFor(() -> pair.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        List<String> drawn = new ArrayList<>();
        // A Canvas that records each drawText call, so the chart's labels can be read in drawing
        // order without rendering anything.
        chart.getChildAt(0).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals("1 Month Chart", drawn.get(0));
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM");
        day.setTimeZone(TimeZone.getTimeZone(Constants.COUNTRY_TIMEZONE_MAP.get("-IN")));
        long monthAgo = System.currentTimeMillis() - 29 * 86400000L;
        // The first date label should fall 29 days back, formatted dd-MMM in India's time zone.
        // One day either side is accepted so the check does not depend on where the current moment
        // falls within the day.
        assertTrue(drawn.get(1), List.of(day.format(monthAgo - 86400000L), day.format(monthAgo), day.format(monthAgo + 86400000L)).contains(drawn.get(1)));

        ListView news = pair.findViewById(R.id.newslist);
        waitFor(() -> news.getAdapter().getCount() > 0);
        // Clicking the first headline opens it in WebViewActivity.
        news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
        Intent article = shadowOf(pair).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("url").startsWith("https://"));

        ((Spinner) screen.findViewById(R.id.sp_curr_type)).setSelection(1);
        // Selecting the second base reloads the list. Each poll lays the list out again so that
        // child 0 reflects the newly bound rows.
        waitFor(() -> {
            layOut(list);
            return text(list.getChildAt(0), R.id.stock_code).equals("INR");
        });
        // INR against the new base is 1 / 84.92 = 0.011776, shown to four places as 0.0118.
        assertEquals("0.0118", text(list.getChildAt(0), R.id.last_price));
    }
}
