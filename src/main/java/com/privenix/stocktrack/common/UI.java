/*
 * Switches the refresh menu item's action view between an indeterminate progress layout and none,
 * and returns the requested state so callers can store it as their progress flag; a null menu or a
 * missing refresh item changes nothing but still returns that state.
 */
package com.privenix.stocktrack.common;

import android.view.Menu;
import android.view.MenuItem;

import com.privenix.stocktrack.R;

public class UI {

    public static boolean setRefreshActionButtonState(final Menu menu, boolean refreshing) {
        if (menu != null) {
            final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                    return refreshing;
                } else
                    refreshItem.setActionView(null);
            }
        }
        return refreshing;
    }
}
