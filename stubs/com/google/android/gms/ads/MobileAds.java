// Stand-in for Mobile Ads' MobileAds: initialization does nothing (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId, Bundle settings) {
    }
}
