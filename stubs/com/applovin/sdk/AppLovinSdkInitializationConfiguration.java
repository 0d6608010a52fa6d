// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration (applovin-sdk): the SDK key and
// mediation provider, built in place. The stand-in SDK needs neither.
package com.applovin.sdk;

public class AppLovinSdkInitializationConfiguration {

    public static AppLovinSdkInitializationConfiguration builder(String sdkKey) {
        return new AppLovinSdkInitializationConfiguration();
    }

    public AppLovinSdkInitializationConfiguration setMediationProvider(String mediationProvider) {
        return this;
    }

    public AppLovinSdkInitializationConfiguration build() {
        return this;
    }
}
