package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.privenix.stocktrack.service.SymbolData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkShadow.class)
public class SymbolDataTest {

    @Test
    public void usSymbolUpdateLoadsTheServiceSymbolsForOfflineSearch() throws Exception {
        StubServerRule.ensureStarted();
        StockTrackDB.DatabaseHelper.instance = null;
        ReflectionHelpers.setStaticField(SymbolData.class, "mOpenHelper", null);
        Application app = RuntimeEnvironment.getApplication();

        SymbolData.startActionSymbolRefresh(app, "-US");
        WorkShadow.run(SymbolData.ACTION_SYMBOL_REFRESH);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Cursor found = app.getContentResolver().query(Uri.parse("content://" + StockNameProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[] {"c"}, null);
        List<String> codes = new ArrayList<>();
        while (found.moveToNext()) codes.add(found.getString(2));
        assertEquals(List.of("NASDAQ:AAPL", "NASDAQ:MSFT"), codes);
    }
}
