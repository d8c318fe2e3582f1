// Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a full-screen ad
// that never loads, so isLoaded() is always false and the game goes on without it. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        Log.d(TAG, "created for " + context.getClass().getSimpleName());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd " + adUnitId + ": no ad in the stand-in");
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so there is nothing to show (as in the real SDK before a load). */
    public void show() {
        Log.d(TAG, "show " + adUnitId + ": not loaded");
    }
}
