package com.privenix.stocktrack.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service. All this work will be performed on a separate background thread
 *
 * <p>
 */
public class SymbolUpdateService extends IntentService {

    SymbolData symbolData = new SymbolData();

    /**
     * Creates an IntentService.
     *
     */
    public SymbolUpdateService() {
        // IntentService uses this name for its worker thread.
        super("SymbolUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent, so it is checked before the action is read.
        if (intent != null) {
            final String action = intent.getAction();
            if (SymbolData.ACTION_SYMBOL_REFRESH.equals(action)) {
                final String param1 = intent.getStringExtra(SymbolData.EXTRA_PARAM1);
                // Same handling as the job service, but with the base context.
                symbolData.handleActionSymbolRefresh(param1, getBaseContext());
            }
        }
    }
}
