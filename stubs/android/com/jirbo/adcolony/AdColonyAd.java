// Plain stand-in for the AdColony SDK (legacy com.jirbo.adcolony API): an ad as handed to
// AdColonyAdListener. No network.
package com.jirbo.adcolony;

public class AdColonyAd {
}
