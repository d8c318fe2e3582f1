// Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads). No network.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a shown interstitial is closed; the stand-in never shows one. */
    public void onAdClosed() {
    }
}
