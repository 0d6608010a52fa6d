package com.privenix.utils.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class ThreadUtils {

    public static boolean isMyServiceRunning(Class<?> serviceClass, Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sleeps about 20 ms and returns true while retryCount is below 2, so a count starting at 0
     * allows two retries. An interrupt is kept on the thread and returns false, ending the retries.
     */
    public static boolean retryDelay(int retryCount) {
        if (retryCount < 2) {
            //wait before retry
            try {
                Thread.sleep(20, 20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
            return true;
        }
        return false;
    }
}
