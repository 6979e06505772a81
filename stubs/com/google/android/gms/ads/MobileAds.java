/*
 * Stand-in for Google Mobile Ads (AdMob, an ad service that is not served here): does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
