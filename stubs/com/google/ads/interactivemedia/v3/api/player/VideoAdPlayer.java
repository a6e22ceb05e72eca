// Stand-in for the IMA SDK type com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.
// Why: the real IMA SDK runs its ad engine as a web page in a WebView and needs the ad servers;
// under Robolectric no callback ever comes, so ad playback would wait for ever. An ad service is
// not rebuilt here: this plain stand-in has only the members the app uses, and every ad request
// ends with an ad error saying no ad is available.
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

/** The app's ad player, driven by the SDK; the app reports playback through the callbacks. */
public interface VideoAdPlayer {
    void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo);

    void playAd(AdMediaInfo adMediaInfo);

    void pauseAd(AdMediaInfo adMediaInfo);

    void stopAd(AdMediaInfo adMediaInfo);

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    void release();

    VideoProgressUpdate getAdProgress();

    int getVolume();

    interface VideoAdPlayerCallback {
        void onPlay(AdMediaInfo adMediaInfo);

        void onResume(AdMediaInfo adMediaInfo);

        void onPause(AdMediaInfo adMediaInfo);

        void onEnded(AdMediaInfo adMediaInfo);

        void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate progress);

        void onLoaded(AdMediaInfo adMediaInfo);

        void onBuffering(AdMediaInfo adMediaInfo);
    }
}
