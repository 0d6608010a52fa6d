/*
 * Shows the web page named by the launching intent inside a hosted fragment, with a thin
 * horizontal progress bar above the content and an optional Facebook banner ad. onCreate copies
 * the intent extras into static fields that the static NewDetailFragment reads when it builds its
 * WebView, so these fields must be set before the fragment's view is created. The WebView reports
 * load progress to the shared static progress bar. The lifecycle methods pause, resume and release
 * the ad views, and a banner that was clicked is dropped when the user returns.
 */
package com.privenix.stocktrack;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class WebViewActivity extends Activity {
    /**
     * These fields are static so that the static nested fragment can read them, and each onCreate
     * overwrites them with the current intent's extras.
     */
    static Boolean mremove_ad = false;
    private static String m_country_name = "";
    private static String mLink;
    static Boolean mscroll = false;

    // Ad views
    private AdView mAdView;
    private com.facebook.ads.AdView mFbAdView;
    static ProgressBar m_progressBar;
    /**
     * Set by the banner's click callback; onResume then destroys the banner.
     */
    boolean adClicked = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Bundle params = getIntent().getExtras();
        // The extras read are country, ad_key (true keeps the banner from loading), url, scroll
        // and an optional action bar title.
        m_country_name = params.getString("country");
        mremove_ad = params.getBoolean("ad_key");
        mLink = params.getString("url");
        mscroll = params.getBoolean("scroll");
        String title = params.getString("title");
        if (title != null) getActionBar().setTitle(title);

        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation, which avoids two stacked WebViews.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new NewDetailFragment())
                    .commit();
        }
        ///////////////////////////////////////////////////////////
        // Initialize Ad click time info
        // when an Ad is clicked, the current time is stored
        ///////////////////////////////////////////////////////////
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // Sets up the stored Facebook ad click time from the preferences file named after the app;
        // the click callback below updates it.
        Constants.initFbAdClickTime(preferences);

        AdListener fbAdListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                // set flag so the ad view is destroyed on resume
                adClicked = true;
                Constants.updateFbAdClickTime(preferences);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        ///////////////////////////////////////////////////////////
        //  Setup Facebook banner adview (if enabled)
        ///////////////////////////////////////////////////////////
        mFbAdView = com.privenix.utils.ad.Ad.setupFbBannerAd(this, mFbAdView,
                R.id.ad_view_container, R.id.ad_border, "YOUR_FB_BANNER_PLACEMENT_ID",
                (mremove_ad || !Constants.canLoadFbAd()), fbAdListener);

        //////////////////////////////////////////////
        // Progress bar added to webview
        //////////////////////////////////////////////
        m_progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar spans the full width at 24 pixels high and is added straight to the window's
        // decor frame, so it sits over the layout rather than inside it.
        m_progressBar.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 24));
        m_progressBar.setIndeterminate(false);
        final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.addView(m_progressBar);

        ViewTreeObserver observer = m_progressBar.getViewTreeObserver();
        // View positions are only known after layout, so the bar is placed on the first global
        // layout pass. For example, content at y 150 puts the bar at y 140. The listener then
        // removes itself so that later layouts don't move the bar again.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                View contentView = decorView.findViewById(android.R.id.content);
                // place the progress bar just above the content view
                m_progressBar.setY(contentView.getY() - 10);
                m_progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        //////////////////////////////////////////////

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

/*
* Fragment hosting the WebView that loads the requested link.
*/

    public static class NewDetailFragment extends Fragment {
        private WebView webView;
        View mrootView;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mrootView = inflater.inflate(R.layout.fragment_web_view, container, false);

            webView = (WebView) mrootView.findViewById(R.id.new_detail);
            // Progress runs from 0 to 100. The top bar stays visible below 100, and at 100 both
            // the top bar and the layout's own progressBar are hidden.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    m_progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        ((ProgressBar) mrootView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                        m_progressBar.setVisibility(View.GONE);
                    } else {
                        m_progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The URL comes from the static mLink set by the activity. JavaScript is enabled only
            // for scroll pages, and only after loading has begun.
            webView.loadUrl(mLink);
            if (mscroll) webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads every followed link in this same WebView and returns true, so the link
                    // is not handed to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // For scroll pages, each finished load is scrolled back to the top-left
                    // corner.
                    if (mscroll) view.scrollTo(0, 0);
                }
            });

            return mrootView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up button closes this activity, returning to the screen that launched
        // it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Releases both ad views and clears their fields before the superclass tears the activity
        // down.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        if (mFbAdView != null) {
            mFbAdView.destroy();
            mFbAdView = null;
        }

        super.onDestroy();
    }

    /**
     * Called before the activity is paused.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    /**
     * Called before the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }

        // After a banner click, returning to the activity removes the Facebook banner for the rest
        // of this activity's life.
        if (adClicked) {
            if (mFbAdView != null) {
                mFbAdView.destroy();
                mFbAdView = null;
            }
        }
    }

}
