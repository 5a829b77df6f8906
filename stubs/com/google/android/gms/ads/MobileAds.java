// Stand-in for AdMob (com.google.android.gms.ads): no registry here serves it.
// A plain ad stand-in: no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
