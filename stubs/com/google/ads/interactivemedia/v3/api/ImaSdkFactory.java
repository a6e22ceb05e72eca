// Stand-in for the IMA SDK type com.google.ads.interactivemedia.v3.api.ImaSdkFactory.
// Why: the real IMA SDK runs its ad engine as a web page in a WebView and needs the ad servers;
// under Robolectric no callback ever comes, so ad playback would wait for ever. An ad service is
// not rebuilt here: this plain stand-in has only the members the app uses, and every ad request
// ends with an ad error saying no ad is available.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Entry point that creates the other IMA objects. */
public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public static AdDisplayContainer createAudioAdDisplayContainer(Context context, VideoAdPlayer player) {
        return new AdDisplayContainer();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new AdsLoader();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
