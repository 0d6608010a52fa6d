// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which no
// registry here serves. Ad services are not rebuilt: starting the SDK does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
