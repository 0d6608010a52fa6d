package com.privenix.utils.ui;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A thin horizontal bar that animates without end while work is in progress.
 */
public class ButteryProgressBar extends ProgressBar {

    public ButteryProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
