// Stand-in for the IMA SDK type com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate.
// Why: the real IMA SDK runs its ad engine as a web page in a WebView and needs the ad servers;
// under Robolectric no callback ever comes, so ad playback would wait for ever. An ad service is
// not rebuilt here: this plain stand-in has only the members the app uses, and every ad request
// ends with an ad error saying no ad is available.
package com.google.ads.interactivemedia.v3.api.player;

/** A playback position and duration, in milliseconds. */
public class VideoProgressUpdate {
    /** Reported while the time is not known yet. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }
}
