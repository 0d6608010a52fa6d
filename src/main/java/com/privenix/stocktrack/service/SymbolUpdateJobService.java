package com.privenix.stocktrack.service;

import android.content.Intent;

import com.privenix.utils.common.JobIntentService;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service. All this JobServiceIntent work will be performed on a separate background thread
 *
 * <p>
 */
public class SymbolUpdateJobService extends JobIntentService {

    /**
     * Each service instance has its own SymbolData, but the state it uses is static and shared.
     */
    SymbolData symbolData = new SymbolData();

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (SymbolData.ACTION_SYMBOL_REFRESH.equals(action)) {
            // Null when the extra is missing.
            final String param1 = intent.getStringExtra(SymbolData.EXTRA_PARAM1);
            // The application context is passed, since the helper is cached statically.
            symbolData.handleActionSymbolRefresh(param1, getApplicationContext());
        }
    }
}
