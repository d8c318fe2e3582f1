// Plain stand-in for the AdColony SDK (legacy com.jirbo.adcolony API). No network.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
