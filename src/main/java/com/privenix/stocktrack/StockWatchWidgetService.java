/*
 * Hands each widget request a new remote views factory built from the application context and the
 * request's intent.
 */
package com.privenix.stocktrack;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StockWatchWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StockWatchRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
