package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stockstub.StubServerRule;

/** The home-screen widget (J14), with the test as its launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WorkShadow.class, WidgetHostShadow.class})
public class StockWatchWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager host;
    private int id;

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        WorkShadow.jobs.clear();
        WorkShadow.work.clear();
        // The app keeps the database helper for the life of its process; each test is a new process.
        StockTrackDB.DatabaseHelper.instance = null;
        app.getSharedPreferences("country", 0).edit().putString("name", "-IN").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("refresh_time", 0).commit();
    }

    @Test
    public void gridShowsTheWatchListAndRefreshShowsTheNewPrices() throws Exception {
        ContentValues stock = new ContentValues();
        stock.put("code", "RELIANCE");
        stock.put("market", "NSE");
        StockTrackDB.DatabaseHelper.getHelper(app).addStocktoWatch(stock);
        host = shadowOf(AppWidgetManager.getInstance(app));
        // Like a launcher, the host builds the widget's views anew on each full update.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        long workers = workers();
        id = host.createWidget(StockWatchAppWidgetProvider.class, R.layout.aw_stockwatch);
        // The provider made for this widget shares the worker thread of the one the app started with.
        assertEquals(workers, workers());
        // The host binds the grid's service and asks for its rows, which starts a refresh.
        Intent grid = new Intent(app, StockWatchWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsFactory rows =
                Robolectric.buildService(StockWatchWidgetService.class, grid).create().get().onGetViewFactory(grid);
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals("RELIANCE 0.00 0.00 0.00%", row(rows));
        assertEquals(View.VISIBLE, view(R.id.progressLayout).getVisibility());
        endRefresh(rows);
        assertEquals("RELIANCE 1286.40 16.25 1.28%", row(rows));
        assertEquals(View.GONE, view(R.id.progressLayout).getVisibility());

        view(R.id.refresh_button).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.progressLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.refresh_layout).getVisibility());
        // Told by the provider that the data changed, the host asks again, which starts a refresh.
        rows.onDataSetChanged();
        endRefresh(rows);
        assertEquals(View.GONE, view(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.refresh_layout).getVisibility());
        assertNotNull(((GridView) view(R.id.gridView1)).getAdapter());

        view(R.id.add_button).performClick();
        assertEquals(StockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the refresh job; told by the factory that it ended, the host asks for the rows again. */
    private void endRefresh(RemoteViewsFactory rows) throws Exception {
        WorkShadow.run(Constants.ACTION_REFRESH_DATA);
        idle();
        rows.onDataSetChanged();
    }

    private static long workers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("StockWatchAppWidgetProviderworker")).count();
    }

    private View view(int viewId) {
        return host.getViewFor(id).findViewById(viewId);
    }

    private String row(RemoteViewsFactory rows) {
        ViewGroup cell = (ViewGroup) rows.getViewAt(0).apply(app, new LinearLayout(app));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < cell.getChildCount(); i++) {
            text.append(i == 0 ? "" : " ").append(((TextView) cell.getChildAt(i)).getText());
        }
        return text.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
