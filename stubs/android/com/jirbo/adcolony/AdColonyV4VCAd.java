// Plain stand-in for the AdColony SDK (legacy com.jirbo.adcolony API): a rewarded (V4VC) video.
// No network and no video: show() "plays" it at once and, on the main looper as the real SDK
// does, tells the ad listener it started, gives every V4VC listener registered with
// AdColony.addV4VCListener a successful reward, and tells the ad listener it finished.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdColonyV4VCAd extends AdColonyAd {

    private static final String TAG = "AdColonyV4VCAd";
    public static final String REWARD_NAME = "coins";
    public static final int REWARD_AMOUNT = 10;

    private AdColonyAdListener listener;

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Log.d(TAG, "show video in zone " + AdColony.zone);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                }
                AdColonyV4VCReward reward = new AdColonyV4VCReward(true, REWARD_NAME, REWARD_AMOUNT);
                List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners);
                for (AdColonyV4VCListener v4vcListener : listeners) {
                    v4vcListener.onAdColonyV4VCReward(reward);
                }
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
                }
            }
        });
    }
}
