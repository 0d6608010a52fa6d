/*
 * Drives the settings screen, opened from the last row of the currency screen's drawer, through
 * two journeys. The refresh interval chosen in a number-picker dialog must be saved in preferences
 * and reach a refresh service that was already running. Turning on daily backup must schedule a
 * repeating alarm whose firing writes the database to external storage. Restore must bring back a
 * deleted watch entry and report failure when the backup path is a directory. Each test first
 * clears the app's process-wide state through StockActivityTest.newProcess.
 */
package com.privenix.stocktrack;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.privenix.stocktrack.service.StockDataJobService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stockstub.StubServerRule;

/** Settings (J15) reached from the drawer: refresh interval, daily backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        // Runs after the server is up, so the helper and clients rebuilt later in the test start
        // from nothing.
        StockActivityTest.newProcess();
    }

    @Test
    public void intervalSetInSettingsIsTheOneTheRefreshUses() throws Exception {
        // Created before the setting changes, so the last assertion shows the new value reaching a
        // running service, not one read at creation.
        StockDataJobService refresh = Robolectric.buildService(StockDataJobService.class).create().get();

        ListView prefs = openSettings(0);
        prefs.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        MyNumberPicker picker = dialog.findViewById(R.id.np_secs);
        // The picker's lowest choice is 5; 10 is within range.
        assertEquals(5, picker.getMinValue());
        picker.setValue(10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run on the main looper before the checks.
        idle();

        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("refresh_time", 0));
        Field interval = StockDataJobService.class.getDeclaredField("m_refresh_interval");
        interval.setAccessible(true);
        // 10 seconds in preferences becomes 10000 milliseconds in the service field.
        assertEquals(10000L, ((Number) interval.get(refresh)).longValue());
    }

    @Test
    public void dailyBackupThenRestoreBringsBackTheWatchList() {
        // Backup and restore need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues stock = new ContentValues();
        stock.put("code", "RELIANCE");
        stock.put("market", "NSE");
        StockTrackDB.DatabaseHelper.getHelper(app).addStocktoWatch(stock);

        ListView prefs = openSettings(1);
        prefs.performItemClick(null, 0, 0);
        // Row 0 of the backup header turns auto_backup on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_backup", false));
        File backup = new File(Environment.getExternalStorageDirectory(), "stocktrack/stocktrack.db");
        // Turning backup on writes a backup at once; deleting it lets the alarm check below prove
        // the alarm writes it again.
        assertTrue(backup.delete());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // The first trigger lies more than half a day ahead, so the backup is not run again right
        // away.
        assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_DAY / 2);
        alarms.fireAlarm(daily);
        idle();
        assertTrue(backup.exists());

        StockTrackDB.DatabaseHelper.getHelper(app).deleteStockRec("RELIANCE", "NSE");
        assertEquals(asList(), watchList());
        // Row 1 is restore, which asks for confirmation before it runs.
        prefs.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Restored successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("RELIANCE"), watchList());

        // A backup that can't be read is reported as a failure.
        assertTrue(backup.delete() && backup.mkdir());
        prefs.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A directory at the backup path makes the restore fail, and the toast says so.
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
    }

    /** Opens settings from the drawer, then the header at the given row; returns its preference list. */
    private ListView openSettings(int header) {
        // Opens the screen for India with ad_key false.
        Intent intent = new Intent(app, CurrencyActivity.class).putExtra("country", "-IN").putExtra("ad_key", false);
        CurrencyActivity screen = Robolectric.buildActivity(CurrencyActivity.class, intent).setup().get();
        ListView drawer = screen.findViewById(R.id.left_drawer);
        // The last drawer row opens settings.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
        SettingsActivity settings =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settings.getListView().performItemClick(null, header, header);
        idle();
        // The opened header's fragment is the first one; android.R.id.list is its preference list.
        return settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
    }

    private List<String> watchList() {
        List<String> codes = new ArrayList<>();
        Cursor cursor = StockTrackDB.DatabaseHelper.getHelper(app).getStockWatchRec(null);
        while (cursor.moveToNext()) codes.add(cursor.getString(cursor.getColumnIndex("code")));
        cursor.close();
        return codes;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
