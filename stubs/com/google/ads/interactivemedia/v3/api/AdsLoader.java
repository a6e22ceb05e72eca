// Stand-in for the IMA SDK type com.google.ads.interactivemedia.v3.api.AdsLoader.
// Why: the real IMA SDK runs its ad engine as a web page in a WebView and needs the ad servers;
// under Robolectric no callback ever comes, so ad playback would wait for ever. An ad service is
// not rebuilt here: this plain stand-in has only the members the app uses, and every ad request
// ends with an ad error saying no ad is available.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests ads. With no ad server in this build, every request ends, on the main looper, with an
 * AdErrorEvent saying no ad is available, sent to every AdErrorListener of this loader.
 * AdsLoadedListeners are never called.
 */
public final class AdsLoader {
    static final String NO_AD_MESSAGE = "No ad: this build has no ad server";

    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();

    AdsLoader() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        synchronized (adErrorListeners) {
            adErrorListeners.add(listener);
        }
    }

    /** Releases the loader: its listeners are dropped, so a pending request reaches none. */
    public void release() {
        synchronized (adErrorListeners) {
            adErrorListeners.clear();
        }
    }

    public void requestAds(AdsRequest request) {
        final String tag = request != null ? request.getAdTagUrl() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AdError error = new AdError(NO_AD_MESSAGE);
                AdErrorEvent event = new AdErrorEvent() {
                    @Override
                    public AdError getError() {
                        return error;
                    }

                    @Override
                    public String toString() {
                        return "AdErrorEvent{" + error.getMessage() + ", adTagUrl=" + tag + "}";
                    }
                };
                List<AdErrorEvent.AdErrorListener> listeners;
                synchronized (adErrorListeners) {
                    listeners = new ArrayList<>(adErrorListeners);
                }
                for (AdErrorEvent.AdErrorListener listener : listeners) {
                    listener.onAdError(event);
                }
            }
        });
    }
}
