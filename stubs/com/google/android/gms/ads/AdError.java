// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdError.
// Why: no artifact served to this build holds the Google Mobile Ads (Ad Manager interstitial)
// classes, and an ad service is not rebuilt here: this plain stand-in always answers "no ad".
// Only the members the app calls exist here.
package com.google.android.gms.ads;

/** An ad error: a numeric code, a message and the domain the code belongs to. */
public class AdError {
    public AdError(int code, String message, String domain) {
    }
}
