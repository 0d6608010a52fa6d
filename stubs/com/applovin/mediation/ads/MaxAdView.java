// Stand-in for AppLovin MAX's MaxAdView (applovin-sdk). Ad services are not rebuilt: the view is
// a plain light grey placeholder.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MaxAdView extends View {

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void destroy() {
    }
}
