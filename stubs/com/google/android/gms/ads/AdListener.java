// Stand-in for AdMob (com.google.android.gms.ads): no registry here serves it.
// A plain ad stand-in: no ad is ever loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
