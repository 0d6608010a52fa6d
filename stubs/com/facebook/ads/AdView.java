// Stand-in for Audience Network's AdView (audience-network-sdk). Ad services are not rebuilt:
// the view is a plain placeholder, a light grey strip that shows the word "Ad", and loading
// tells the listener at once that the ad loaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(size.height * getResources().getDisplayMetrics().density));
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        setText("Ad");
        config.listener.onAdLoaded(this);
    }

    public void destroy() {
        setText(null);
    }

    /** The load settings, built in place. */
    public static class LoadAdConfig {

        private AdListener listener;

        public LoadAdConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
