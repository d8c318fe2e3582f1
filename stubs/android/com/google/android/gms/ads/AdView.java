// Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a banner view that
// stays empty. It takes no custom layout attributes. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is fetched: the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: no ad in the stand-in");
    }
}
