// Stand-in for the Google Mobile Ads class
// com.google.android.gms.ads.admanager.AdManagerInterstitialAd.
// Why: no artifact served to this build holds the Google Mobile Ads (Ad Manager interstitial)
// classes, and an ad service is not rebuilt here: this plain stand-in always answers "no ad".
// Only the members the app calls exist here.
// load() therefore never yields an ad: it posts onAdFailedToLoad with code 3 ("No fill") on the
// main looper, as a real load with no matching ad would.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAd {
    /** Error code of a load that found no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    AdManagerInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            final AdManagerInterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(
                        new LoadAdError(ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
