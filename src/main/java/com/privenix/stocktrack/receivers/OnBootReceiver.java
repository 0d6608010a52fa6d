/*
 * Schedules or cancels a daily database backup through AlarmManager. On boot and on each alarm,
 * resetAlarm calls setBackupAlarm with no preference, so the saved auto_backup flag decides. When
 * a preference is passed, its checked state decides instead. Turning the backup on copies the
 * database at once and registers an inexact repeating alarm that fires OnAlarmReceiver. The
 * PendingIntent is cached in a static field shared by all calls in the process.
 */
package com.privenix.stocktrack.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.privenix.utils.common.StorageUtils;

import java.util.Calendar;

public class OnBootReceiver extends BroadcastReceiver {
    public OnBootReceiver() {
    }

    public static void resetAlarm(Preference cb, Context context) {
        OnBootReceiver.setBackupAlarm(cb, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed broadcast resets the alarm; any other action is ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            OnBootReceiver.resetAlarm(null, context);
        }
    }

    /**
     * Request code 0 and the same target component make getBroadcast return a matching
     * PendingIntent, so cancel can reach an alarm set earlier.
     */
    static PendingIntent alarmIntent;
    public static void setBackupAlarm(Preference cb, Context context) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        boolean fcancel = true;
        // a preference passed in still carries its state from before the change
        if (cb != null)
            fcancel = ((SwitchPreference)cb).isChecked();
        else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as false, which means cancel.
            fcancel = !sharedPreferences.getBoolean("auto_backup", false);
        }


        // If the alarm service is unavailable, control falls to the else branch even when
        // cancelling was chosen, so a backup runs but no alarm is set.
        if (fcancel && alarmMgr != null) {
            // cancel the alarm; in a new process the same PendingIntent is looked up again
            if (alarmIntent == null) {
                // API levels above 30 get FLAG_IMMUTABLE; earlier levels pass no flags.
                alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, OnAlarmReceiver.class), Build.VERSION.SDK_INT > 30 ? PendingIntent.FLAG_IMMUTABLE : 0);
            }
            alarmMgr.cancel(alarmIntent);
        }
        else {
            if (alarmIntent == null) {
                Intent intent = new Intent(context, OnAlarmReceiver.class);
                alarmIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT > 30 ? PendingIntent.FLAG_IMMUTABLE : 0);
            }
            // Runs on every enable and on every alarm firing. Each call re-registers the same
            // PendingIntent, which replaces the earlier alarm. For example, an alarm firing at
            // 10:00 next fires around 10:00 the following day.
            StorageUtils.backupDB(context, "stocktrack.db");
            // set the alarm
            Calendar calendar = Calendar.getInstance();

            // schedule backup once a day, starting a day after this one
            if (alarmMgr != null)
                alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }
}
