package com.privenix.stocktrack.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.privenix.stocktrack.StockNameProvider;
import com.privenix.stocktrack.StockTrackDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import stockstub.StubServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SymbolDataTest.KeepWork.class)
public class SymbolDataTest {

    /** Test-only: keeps the work enqueued, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeepWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static Intent work;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work = item.getIntent();
            return super.enqueue(job, item);
        }
    }

    @Test
    public void usSymbolUpdateLoadsTheServiceSymbolsForOfflineSearch() throws Exception {
        StubServerRule.ensureStarted();
        ReflectionHelpers.setStaticField(StockTrackDB.DatabaseHelper.class, "instance", null);
        SymbolData.mOpenHelper = null;
        Application app = RuntimeEnvironment.getApplication();

        SymbolData.startActionSymbolRefresh(app, "-US");
        Robolectric.buildService(SymbolUpdateJobService.class).create().get().onHandleWork(KeepWork.work);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Cursor found = app.getContentResolver().query(Uri.parse("content://" + StockNameProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[] {"c"}, null);
        List<String> codes = new ArrayList<>();
        while (found.moveToNext()) codes.add(found.getString(2));
        assertEquals(List.of("NASDAQ:AAPL", "NASDAQ:MSFT"), codes);
    }
}
