// Plain stand-in for the Facebook SDK (com.facebook): nothing to initialise, no network.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    public static void sdkInitialize(Context applicationContext) {
        Log.d(TAG, "sdkInitialize " + applicationContext.getPackageName());
    }
}
