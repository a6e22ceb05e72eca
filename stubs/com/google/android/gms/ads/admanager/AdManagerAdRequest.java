// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.admanager.AdManagerAdRequest.
// Why: no artifact served to this build holds the Google Mobile Ads (Ad Manager interstitial)
// classes, and an ad service is not rebuilt here: this plain stand-in always answers "no ad".
// Only the members the app calls exist here.
package com.google.android.gms.ads.admanager;

/** An ad request; the app builds it with no options. */
public class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
