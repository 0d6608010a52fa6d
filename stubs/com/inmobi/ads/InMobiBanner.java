// Stand-in for InMobi's InMobiBanner (com.inmobi.monetization:inmobi-ads), which no registry
// here serves. Ad services are not rebuilt: the view is a plain placeholder, a light grey strip
// that shows the word "Ad" once an ad is loaded.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InMobiBanner extends TextView {

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void load() {
        setText("Ad");
    }

    public void destroy() {
        setText(null);
    }
}
