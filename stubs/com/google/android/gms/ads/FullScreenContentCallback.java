// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.FullScreenContentCallback.
// Why: no artifact served to this build holds the Google Mobile Ads (Ad Manager interstitial)
// classes, and an ad service is not rebuilt here: this plain stand-in always answers "no ad".
// Only the members the app calls exist here.
package com.google.android.gms.ads;

/** Callbacks of a full-screen ad being shown; every method does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
