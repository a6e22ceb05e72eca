// Stand-in for the Google Mobile Ads class
// com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback.
// Why: no artifact served to this build holds the Google Mobile Ads (Ad Manager interstitial)
// classes, and an ad service is not rebuilt here: this plain stand-in always answers "no ad".
// Only the members the app calls exist here.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/** Result of AdManagerInterstitialAd.load; every method does nothing unless overridden. */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
