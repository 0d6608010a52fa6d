// Stand-in for AppLovin's AppLovinSdkConfiguration (applovin-sdk): the state handed to the
// initialization listener, which carries nothing here.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
