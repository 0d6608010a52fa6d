/*
 * Handles each alarm broadcast by rerunning the shared alarm setup, which either backs up the
 * database or cancels the alarm.
 */
package com.privenix.stocktrack.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver {
    public OnAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OnBootReceiver.resetAlarm(null, context);
    }
}
