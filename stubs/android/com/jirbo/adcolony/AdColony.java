// Plain stand-in for the AdColony SDK (legacy com.jirbo.adcolony API): no network, no real ads.
// It keeps the V4VC listeners the app registers so that AdColonyV4VCAd.show() can reward them.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdColony {

    private static final String TAG = "AdColony";

    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    static String zone;

    /**
     * Starts the stand-in for the given activity. V4VC listeners of an earlier configure (an earlier
     * activity) are dropped, so a reward reaches only the activity that configured it last.
     */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        v4vcListeners.clear();
        zone = zoneIds.length > 0 ? zoneIds[0] : null;
        Log.d(TAG, "configure " + appId + " " + clientOptions);
    }

    /**
     * The stand-in always has its video ready, so availability never changes and the listener is
     * never called.
     */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        Log.d(TAG, "availability listener " + listener.getClass().getSimpleName());
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        if (!v4vcListeners.contains(listener)) {
            v4vcListeners.add(listener);
        }
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void pause() {
        Log.d(TAG, "pause");
    }
}
