package com.zenrazo.cartoonchallenge.app;

import android.util.Log;

/**
 * Event tracking. Not an Application: a plain singleton whose events go to the log.
 */
public class MyApplication {

    public static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication mInstance;

    private MyApplication() {
    }

    public static synchronized MyApplication getInstance() {
        if (mInstance == null) {
            mInstance = new MyApplication();
        }
        return mInstance;
    }

    public void trackEvent(String category, String action, String label) {
        Log.d(TAG, "Event: " + category + ", " + action + ", " + label);
    }
}
