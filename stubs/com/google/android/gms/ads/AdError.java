// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdError.
// Why: no artifact served to this build holds the Google Mobile Ads (Ad Manager interstitial)
// classes, and an ad service is not rebuilt here: this plain stand-in always answers "no ad".
// Only the members the app calls exist here.
package com.google.android.gms.ads;

/** An ad error: a numeric code, a message and the domain the code belongs to. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
