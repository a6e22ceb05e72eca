// Stand-in for the IMA SDK type com.google.ads.interactivemedia.v3.api.AdEvent.
// Why: the real IMA SDK runs its ad engine as a web page in a WebView and needs the ad servers;
// under Robolectric no callback ever comes, so ad playback would wait for ever. An ad service is
// not rebuilt here: this plain stand-in has only the members the app uses, and every ad request
// ends with an ad error saying no ad is available.
package com.google.ads.interactivemedia.v3.api;

/** An event in the life of an ad. This stand-in never raises any, as no ad is ever served. */
public interface AdEvent {
    AdEventType getType();

    /** The ad the event is about; may be null. */
    Ad getAd();

    enum AdEventType {
        LOADED,
        STARTED,
        PAUSED,
        RESUMED,
        COMPLETED,
        ALL_ADS_COMPLETED,
        AD_PROGRESS
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
