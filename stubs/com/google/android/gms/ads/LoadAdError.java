// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.LoadAdError.
// Why: no artifact served to this build holds the Google Mobile Ads (Ad Manager interstitial)
// classes, and an ad service is not rebuilt here: this plain stand-in always answers "no ad".
// Only the members the app calls exist here.
package com.google.android.gms.ads;

/** The error an ad load ends with. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
