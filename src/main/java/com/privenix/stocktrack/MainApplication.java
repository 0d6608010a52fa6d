/*
 * Initializes the Google Mobile Ads, Audience Network and AppLovin SDKs once when the application
 * process starts, before any activity runs.
 */
package com.privenix.stocktrack;

import android.app.Application;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

public class MainApplication extends Application {
    @Override

    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(this);


        // AppLovin is set up with the "max" mediation provider; its completion listener is empty,
        // so nothing waits for initialization to finish.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY" ).
                setMediationProvider("max" ).build();

        AppLovinSdk.getInstance(this ).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
            }
        });

    }
}
