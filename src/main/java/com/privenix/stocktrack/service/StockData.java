/*
 * Holds process-wide refresh state and queues stock refresh work. startActionRefresh packs the
 * refresh type, country, sub-item and manual flag into an intent. It cancels any job under the one
 * fixed id and then enqueues the intent on a job service under that id. stopRefresh raises the
 * stop flag and cancels the same id.
 */
package com.privenix.stocktrack.service;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.privenix.stocktrack.RefreshType;
import com.privenix.utils.common.JobIntentService;

public class StockData {
    /**
     * A single id for every refresh lets a new request replace a pending one and lets stopRefresh
     * target it.
     */
    private static int jobId = 10001;
    public static String eqSource;
    /**
     * volatile so that a write on one thread is visible to a refresh loop reading it on another;
     * starts true.
     */
    public static volatile boolean m_refresh_stop = true;
    public static float total_pval;
    public static float total_cval;
    public static float total_pl;

    public static void startActionRefresh(Context context, RefreshType refreshType, String countryName, int subItemName, boolean auto_refresh) {
        Intent intent = new Intent(context, StockDataService.class);
        intent.setAction("com.privenix.stockdata.india.action.REFRESHDATA");
        intent.putExtra("com.privenix.stocktrack.refreshtype", refreshType);
        intent.putExtra("com.privenix.stocktrack.countryname", countryName);
        intent.putExtra("com.privenix.stocktrack.subitemname", subItemName);
        // refreshflag is always false here, and manual is the inverse of auto_refresh, so
        // auto_refresh=false gives manual=true.
        intent.putExtra("com.privenix.stocktrack.refreshflag", false);
        intent.putExtra("com.privenix.stocktrack.manual", !auto_refresh);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
            jobScheduler.cancel(jobId);


        // start the service
         JobIntentService.enqueueWork(context, StockDataJobService.class, jobId, intent);
    }
    /**
     * Ends a running refresh loop and cancels the job queued under jobId; the built intent is not
     * delivered.
     */
    public static void stopRefresh(Context context) {
        m_refresh_stop = true;
        Intent intent = new Intent(context, StockDataService.class);
        intent.setAction("com.privenix.stocktrack.STOPREFRESH");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
            jobScheduler.cancel(jobId);
    }

}
