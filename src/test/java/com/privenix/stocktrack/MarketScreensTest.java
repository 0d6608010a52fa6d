/*
 * Opens the drawer's market screens (gainers, news with ex-dates, world indices and the Indian
 * index watch) with Robolectric and checks what their lists show once the background loads finish.
 * Each test builds its screen through open, which first empties UIConfigParser's drawer and index
 * lists. It then waits with StockActivityTest.waitFor for the expected row count, clicks rows, and
 * checks the intent the screen started through the started helper.
 */
package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.privenix.stocktrack.StockActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privenix.stockdata.model.RSSNewsData;
import com.privenix.stockdata.model.StockExDateInfo;
import com.privenix.stockdata.model.StockName;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stockstub.StubServerRule;

/** The drawer's market screens (J10-J13), as a user opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

    @Before
    public void startStandIn() throws Exception {
        // Runs before every test so the stub server is up before any screen loads.
        StubServerRule.ensureStarted();
    }

    private static <T extends Activity> T open(Class<T> screen, String country) {
        // The parsed drawer is kept for the process; each test opens its screen for its own country.
        UIConfigParser.m_draw_menu_list.clear();
        UIConfigParser.m_draw_class_list.clear();
        UIConfigParser.m_index_list.clear();
        // Sets ad_key to false, and setup runs the activity up to resume, so its load starts here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("country", country).putExtra("ad_key", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from the row or does not belong to a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity screen, Class<?> target) {
        // Takes the next intent the screen started and fails unless it targets the given class. If
        // the screen started nothing, the intent is null and the test fails here.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void indiaGainersAreTheSensexRisersAndARowOpensTheStock() throws Exception {
        GainerLoserActivity screen = open(GainerLoserActivity.class, "-IN");
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // Three rows are expected: the BSE section header and two risers.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Lays out at 480 by 800 so the RecyclerView has children to read and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals("BSE", text(list.getChildAt(0), R.id.sep_name));
        assertEquals("RELIANCE", text(list.getChildAt(1), R.id.stock_code));
        assertEquals("INFY", text(list.getChildAt(2), R.id.stock_code));
        list.getChildAt(1).performClick();
        Intent detail = started(screen, StockDetailActivity.class);
        // The detail screen receives the code with its BSE number after the colon, along with the
        // exchange and the country.
        assertEquals("RELIANCE:500325", detail.getStringExtra("code"));
        assertEquals("BSE", detail.getStringExtra("index"));
        assertEquals("-IN", detail.getStringExtra("country"));
    }

    @Test
    public void newsListsTheBuzzingFeedAndOpensAnArticleThenTheExDates() throws Exception {
        StockNewsActivity screen = open(StockNewsActivity.class, "-IN");
        AdapterView<?> news = screen.findViewById(android.R.id.list);
        // Four news items are expected once the feed has loaded.
        waitFor(() -> news.getCount() == 4);

        assertEquals("Reliance Industries Limited shares rise 1.28%", ((RSSNewsData) news.getItemAtPosition(0)).title);
        // The click passes a null view; only the position, 1, picks the article.
        news.performItemClick(null, 1, 0);
        assertEquals("https://www.moneycontrol.com/india/stockpricequote/hdfcbank",
                started(screen, WebViewActivity.class).getStringExtra("url"));

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        // After the pager moves to page 1, the fragment manager's second fragment is the ex-dates
        // page, whose list has its own android.R.id.list.
        AdapterView<?> exDates = screen.getSupportFragmentManager().getFragments().get(1).getView().findViewById(android.R.id.list);
        waitFor(() -> exDates.getCount() == 2);
        assertEquals("TCS", ((StockExDateInfo) exDates.getItemAtPosition(0)).code);
        assertEquals("Dividend - Rs 10 Per Share", ((StockExDateInfo) exDates.getItemAtPosition(1)).purpose);
    }

    @Test
    public void worldIndicesComeUnderTheirRegions() throws Exception {
        FragmentActivity screen = open(com.privenix.stocktrack.us.IndexWatchActivity.class, "-US");
        AdapterView<?> indices = screen.findViewById(R.id.lv_index);
        // 23 rows in all, region headers included.
        waitFor(() -> indices.getCount() == 23);

        // View type 1 marks a region header, whose StockName carries the region name as its code.
        // Rows 0 and 15 are headers, so the 14 rows between them belong to US.
        assertEquals(1, indices.getAdapter().getItemViewType(0));
        assertEquals("US", ((StockName) indices.getItemAtPosition(0)).code);
        assertEquals("DOW JONES", ((StockName) indices.getItemAtPosition(1)).code);
        assertEquals(1, indices.getAdapter().getItemViewType(15));
        assertEquals("Europe", ((StockName) indices.getItemAtPosition(15)).code);
        assertEquals("FTSE 100", ((StockName) indices.getItemAtPosition(16)).code);
    }

    @Test
    public void indiaIndexWatchListsAnIndexsStocksOpensOneAndGoesBack() throws Exception {
        IndexWatchActivity screen = open(IndexWatchActivity.class, "-IN");
        AdapterView<?> indices = screen.findViewById(R.id.gridView1);
        waitFor(() -> indices.getCount() == 4);
        // The code keeps its leading space exactly as listed.
        assertEquals(" BANK", ((StockName) indices.getItemAtPosition(2)).code);
        // NIFTY IT's view reused for NIFTY 50, whose change is longer than its percent, keeps the
        // percent under the change at its own width.
        View row = ((ListAdapter) indices.getAdapter()).getView(0, ((ListAdapter) indices.getAdapter()).getView(1, null, indices), indices);
        StockActivityTest.layOut(row);
        // After layout, the percent's right edge must lie left of the change's right edge.
        assertTrue(row.findViewById(R.id.pchange).getRight() < row.findViewById(R.id.change).getRight());

        // Clicking an index replaces the grid of indices with a grid of that index's stocks.
        indices.performItemClick(null, 2, 0);
        AdapterView<?> stocks = screen.findViewById(R.id.gv_stocks);
        waitFor(() -> stocks.getCount() == 1);
        assertEquals("HDFCBANK", ((StockName) stocks.getItemAtPosition(0)).code);
        stocks.performItemClick(null, 0, 0);
        Intent detail = started(screen, StockDetailActivity.class);
        assertEquals("HDFCBANK", detail.getStringExtra("code"));
        assertEquals("NSE", detail.getStringExtra("index"));

        // Going back removes the stock grid, and the index grid loads its four rows again.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.findViewById(R.id.gv_stocks));
        AdapterView<?> again = screen.findViewById(R.id.gridView1);
        waitFor(() -> again.getCount() == 4);
    }
}
