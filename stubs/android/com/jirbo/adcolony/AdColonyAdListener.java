// Plain stand-in for the AdColony SDK (legacy com.jirbo.adcolony API). No network.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
