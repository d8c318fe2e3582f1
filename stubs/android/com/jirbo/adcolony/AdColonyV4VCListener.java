// Plain stand-in for the AdColony SDK (legacy com.jirbo.adcolony API). No network.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
