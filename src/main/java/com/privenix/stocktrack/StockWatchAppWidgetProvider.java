/*
 * Drives a home-screen widget whose grid of stocks is filled by StockWatchWidgetService. onUpdate
 * binds each widget's grid to that service, sets the empty view, and wires the refresh and add
 * buttons. The refresh button sends a REFRESH broadcast back to this provider. onReceive handles
 * it by swapping in the progress layout, then, on a shared worker thread, asks the manager to
 * reload the grid data of all this provider's widgets.
 */
package com.privenix.stocktrack;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.RemoteViews;

public class StockWatchAppWidgetProvider extends AppWidgetProvider {
    /**
     * Static so that the provider instances, one per broadcast, share a single worker thread and
     * queue, created by the first constructor call.
     */
    private static HandlerThread sWorkerThread;
    private static Handler sWorkerQueue;


    /**
     * The first construction starts the worker thread; the instances made later, one for each
     * broadcast, share it.
     */
    public StockWatchAppWidgetProvider() {
        // Start the worker thread
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("StockWatchAppWidgetProviderworker");
            sWorkerThread.start();
            sWorkerQueue = new Handler(sWorkerThread.getLooper());
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only the REFRESH action is handled here; every broadcast, this one included, still goes
        // to super, which dispatches the standard widget callbacks such as onUpdate.
        if (intent.getAction().equals("com.privenix.stocktrack.REFRESH")) {

            RemoteViews rv= new RemoteViews(context.getPackageName(), 
            		AppResources.layout.aw_stockwatch);
            
            rv.setViewVisibility(AppResources.id.progressLayout, View.VISIBLE);
            rv.setViewVisibility(AppResources.id.refresh_layout, View.GONE);
            
        	// Falls back to INVALID_APPWIDGET_ID when the broadcast carries no widget id.
        	int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    	// A partial update changes only the two visibilities and keeps the rest of the
	    	// widget's current views.
	    	appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
	    	
	        sWorkerQueue.removeMessages(0);
            // The reload covers every widget id of this provider, not just the tapped one, and
            // runs on the worker thread instead of the broadcast's main thread.
            sWorkerQueue.post(new Runnable() {
                @Override
                public void run() {
                	AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    ComponentName cn = new ComponentName(context, StockWatchAppWidgetProvider.class);
                    mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), AppResources.id.gridView1);
                }
            });

        }
        super.onReceive(context, intent);
    }

    @SuppressLint("NewApi")
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
        int[] appWidgetIds) {
        
    	final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this 
        // provider
        for (int i=0; i < appWidgetIds.length; i++) {
        	final Intent svcIntent = new Intent(context, StockWatchWidgetService.class);
        	// The widget id travels to the service so it can tell which widget the grid belongs
        	// to.
        	svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

        	final RemoteViews widget = new RemoteViews(context.getPackageName(),
        			AppResources.layout.aw_stockwatch);
        	widget.setRemoteAdapter(appWidgetIds[i], AppResources.id.gridView1, svcIntent);

        	widget.setEmptyView(AppResources.id.gridView1, AppResources.id.nostock);
        	

        	// An explicit intent back to this provider carrying the REFRESH action and widget id,
        	// which onReceive reads to show progress on that widget.
        	Intent intent = new Intent(context, StockWatchAppWidgetProvider.class);
        	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
        	intent.setAction("com.privenix.stocktrack.REFRESH");
        	int flags;
        	// Above API 30 a PendingIntent needs an explicit mutability flag, so FLAG_IMMUTABLE is
        	// chosen; older versions use FLAG_UPDATE_CURRENT, which replaces the extras of an
        	// existing matching intent.
        	if(Build.VERSION.SDK_INT > 30)
        		flags = PendingIntent.FLAG_IMMUTABLE;
        	else
        		flags = PendingIntent.FLAG_UPDATE_CURRENT;
        	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 
        			flags);

        	widget.setOnClickPendingIntent(AppResources.id.refresh_button, pendingIntent);

        	// The add button opens StockActivity and uses the same flags chosen above.
        	PendingIntent addIntent = PendingIntent.getActivity(context, 0,
        			new Intent(context, StockActivity.class), flags);
        	widget.setOnClickPendingIntent(AppResources.id.add_button, addIntent);

        	// Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
        }
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
