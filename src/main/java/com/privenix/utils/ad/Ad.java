/*
 * Static helpers create, attach, load and tear down ad views from several ad SDKs inside a
 * container view of the calling Activity. Most banner helpers share one pattern: they look up a
 * FrameLayout container and a LinearLayout progress view by id. Then they either destroy and
 * detach the caller's existing view, hide both views and return null, or show both, add a new view
 * and return it. The caller keeps the returned view and passes it back with removeBanner true to
 * release it, while the interstitial helper shows its ad as soon as it loads.
 */
package com.privenix.utils.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiBanner;
import com.mopub.mobileads.MoPubView;

import com.google.android.gms.ads.AdRequest;

public class Ad {
    /**
     * Sizes in dp that toPixelUnits converts for the InMobi banner; for example, at density 2.0
     * the banner becomes 640 by 100 px.
     */
    public static final int BANNER_HEIGHT = 50;
    public static final int BANNER_WIDTH = 320;

    /**
     * Passing removeBanner true with the view from an earlier call destroys it and removes it from
     * the container, and passing null there only hides the two views. Otherwise a new BANNER-size
     * view is created, added and loaded, and mAdView is not touched, so any view from an earlier
     * call stays in the container.
     */
    public static AdView loadAdmobBanner(Activity activity, final AdView mAdView,
                                         final int adComtainer,
                                         final int progress, final String ad_id,
                                         boolean removeBanner) {

        // The id must name a FrameLayout in the current layout, or the cast throws; likewise
        // progress must name a LinearLayout.
        final FrameLayout baseContainer = (FrameLayout) activity.findViewById(adComtainer);
        LinearLayout progress_bar = (LinearLayout) activity.findViewById(progress);
        if (removeBanner) {
            if (mAdView != null) {
                mAdView.destroy();
                baseContainer.removeView(mAdView);
            }
            baseContainer.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);

            return null;
        }

        // The progress view is made visible here, but this method attaches no listener and never
        // hides it again.
        baseContainer.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.VISIBLE);

        final AdView adView = new AdView(activity);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        // The ad unit id is set before loadAd, as the SDK requires it to be in place when a
        // request is made.
        adView.setAdUnitId(ad_id);
        baseContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return adView;

    }

    /**
     * Follows the same flow as loadAdmobBanner, and only the size differs: SMART_BANNER, which
     * sizes the ad to the screen width.
     */
    public static AdView loadAdmobSmartBanner(Activity activity, final AdView mAdView,
                                              final int adComtainer,
                                              final int progress, final String ad_id,
                                              boolean removeBanner) {

        final FrameLayout baseContainer = (FrameLayout) activity.findViewById(adComtainer);
        LinearLayout progress_bar = (LinearLayout) activity.findViewById(progress);
        if (removeBanner) {
            if (mAdView != null) {
                mAdView.destroy();
                baseContainer.removeView(mAdView);
            }
            baseContainer.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);

            return null;
        }

        baseContainer.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.VISIBLE);

        final AdView adView = new AdView(activity);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(ad_id);
        baseContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return adView;

    }

    /**
     * Works on a view the caller already has rather than creating one. With removeBanner true it
     * destroys mAdView and detaches it from its parent, which must be a FrameLayout. Otherwise it
     * loads a fresh request into mAdView, which must be non-null, and returns the same instance.
     */
    public static AdView setupBannerAd(final AdView mAdView, boolean removeBanner) {

        if (removeBanner) {
            if (mAdView != null) {
                mAdView.destroy();
                ((FrameLayout) mAdView.getParent()).removeView(mAdView);
            }
            return null;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return mAdView;
    }

    /**
     * Creates nothing and returns null when adPermision is false, and a null Boolean throws on
     * unboxing. Otherwise it starts an asynchronous load and returns at once. The listener calls
     * show from onAdLoaded, so the ad appears as soon as loading succeeds, and onError does
     * nothing.
     */
    public static InterstitialAd loadFbInterstialAd(Activity activity, String interstial_placementId, Boolean adPermision) {
        if (adPermision) {
            final InterstitialAd interstitialAd = new InterstitialAd(activity, interstial_placementId);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            };

            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
            return interstitialAd;
        } else {
            return null;
        }


    }

    /**
     * Multiplies dp by the display density and rounds to the nearest pixel; for example, 50 at
     * density 1.5 gives 75.
     */
    private static int toPixelUnits(int dipUnit, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * scale);
    }

    /**
     * Shares the remove and show flow of the other banners but only creates and attaches the
     * MaxAdView. It never calls loadAd, so loading has to be started on the returned view.
     */
    public static MaxAdView setupAppLovBannerAd(Activity activity, MaxAdView mAdView, int adComtainer, int progress, String mId, boolean removeBanner) {

        final FrameLayout baseContainer = (FrameLayout) activity.findViewById(adComtainer);
        LinearLayout progress_bar = (LinearLayout) activity.findViewById(progress);
        if (removeBanner) {
            if (mAdView != null) {
                mAdView.destroy();
                baseContainer.removeView(mAdView);
            }
            baseContainer.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);

            return null;
        }

        baseContainer.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.VISIBLE);
        final MaxAdView adView = new MaxAdView(mId, activity);
        baseContainer.addView(adView);
        return adView;
    }

    /**
     * Follows the same flow with a MoPub banner of height 50, which is loaded right after it is
     * added.
     */
    public static MoPubView setupMopubBannerAd(Activity activity, MoPubView mAdView, int adComtainer, int progress, String mId, boolean removeBanner) {
        final FrameLayout baseContainer = (FrameLayout) activity.findViewById(adComtainer);
        LinearLayout progress_bar = (LinearLayout) activity.findViewById(progress);
        if (removeBanner) {
            if (mAdView != null) {
                mAdView.destroy();
                baseContainer.removeView(mAdView);
            }
            baseContainer.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);

            return null;
        }

        baseContainer.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.VISIBLE);
        final MoPubView adView = new MoPubView(activity);
        adView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        adView.setAdUnitId(mId);
        baseContainer.addView(adView);
        adView.loadAd();

        return adView;
    }

    /**
     * Takes the placement as a Long and uses no progress view. Removal detaches the view from its
     * own parent, which must be a FrameLayout, and leaves container visibility unchanged. Creation
     * gives the banner explicit 320 by 50 dp layout params converted to pixels.
     */
    public static InMobiBanner setupInMobiBannerAd(Activity activity, InMobiBanner mAdView, int adComtainer, Long mId, boolean removeBanner) {

        if (removeBanner) {
            if (mAdView != null) {
                mAdView.destroy();
                ((FrameLayout) mAdView.getParent()).removeView(mAdView);
            }
            return null;
        }

        FrameLayout baseContainer = (FrameLayout) activity.findViewById(adComtainer);

        final InMobiBanner adView = new InMobiBanner(activity, mId);
        adView.setLayoutParams(new FrameLayout.LayoutParams(toPixelUnits(BANNER_WIDTH, activity),
                toPixelUnits(BANNER_HEIGHT, activity)));

        baseContainer.addView(adView);
        adView.load();

        return adView;
    }

    /**
     * The caller's AdListener is attached to the load config, so load success and failure are
     * reported to it, and this method leaves the progress view visible.
     */
    public static com.facebook.ads.AdView setupFbBannerAd(final Activity activity, com.facebook.ads.AdView mAdView, int adComtainer, int progress, String mId, boolean removeBanner, AdListener adListener) {

        final FrameLayout baseContainer = (FrameLayout) activity.findViewById(adComtainer);
        LinearLayout progress_bar = (LinearLayout) activity.findViewById(progress);
        if (removeBanner) {
            if (mAdView != null) {
                mAdView.destroy();
                baseContainer.removeView(mAdView);
            }
            baseContainer.setVisibility(View.GONE);
            progress_bar.setVisibility(View.GONE);

            return null;
        }


        baseContainer.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.VISIBLE);

        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, mId, AdSize.BANNER_HEIGHT_50);
        baseContainer.addView(adView);
        // Request an ad

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

        return adView;

    }
}
