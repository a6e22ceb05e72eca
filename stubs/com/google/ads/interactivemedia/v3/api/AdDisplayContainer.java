// Stand-in for the IMA SDK type com.google.ads.interactivemedia.v3.api.AdDisplayContainer.
// Why: the real IMA SDK runs its ad engine as a web page in a WebView and needs the ad servers;
// under Robolectric no callback ever comes, so ad playback would wait for ever. An ad service is
// not rebuilt here: this plain stand-in has only the members the app uses, and every ad request
// ends with an ad error saying no ad is available.
package com.google.ads.interactivemedia.v3.api;

/** Where ads would be played: with no ad to play, it holds nothing here. */
public final class AdDisplayContainer {
    AdDisplayContainer() {
    }
}
