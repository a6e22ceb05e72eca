/*
 * Plays ads through the shared ExoPlayer, acting as the player for the IMA SDK's ads. startAd
 * builds a new AdsLoader over uiContainer and requests the tag. onAdsManagerLoaded initialises the
 * returned manager, and the LOADED event starts it. IMA then drives playAd, pauseAd and stopAd,
 * which control the ExoPlayer and report back through the registered VideoAdPlayerCallbacks, as do
 * the player's own state changes. Ad events are mapped to StreamEventType and passed to listener
 * with the offset in seconds. Two Timers post to the main thread: one sends progress while an ad
 * plays, and the other checks once whether the ad has ended in case no COMPLETED event arrives.
 */
package pl.seldarel.shared.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.internal.model.ImmutableList

import java.util.Timer
import java.util.TimerTask

import pl.seldarel.shared.extensions.getAppName
import pl.seldarel.shared.helpers.analitics.AdInfo
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.helpers.analitics.StreamEventType

class GamService(
    val context: Context,
    val player: ExoPlayer,
    var listener: AdPlayerInterface?
) : AdErrorEvent.AdErrorListener,
    AdEvent.AdEventListener, AdsLoader.AdsLoadedListener,
    VideoAdPlayer,
    Player.Listener, ContentProgressProvider {

    /**
     * Progress polling first fires 250 ms after tracking starts, then repeats every 250 ms.
     */
    private val POLLING_TIME_MS: Long = 250
    private val INITIAL_DELAY_MS: Long = 250
    private lateinit var adsLoader: AdsLoader
    private var adsManager: AdsManager? = null
    private var currentAd: AdMediaInfo? = null
    /**
     * Set on LOADED and cleared on ALL_ADS_COMPLETED, so callers can read which ad is currently in
     * progress.
     */
    var currentSimpleAd: AdInfo? = null
    /**
     * Filled by IMA through addCallback; every playback change is broadcast to each entry in
     * order.
     */
    private val videoCallbacks = mutableListOf<VideoAdPlayer.VideoAdPlayerCallback>()
    private var timer: Timer? = null
    private var adEndCheckTimer: Timer? = null
    /**
     * Read only in prepareAds, for both the display container and the companion slot, so it must
     * hold its value before startAd is called.
     */
    var uiContainer: ViewGroup? = null

    /**
     * prepareAds has to run before requestAd, because requestAd uses the lateinit adsLoader that
     * prepareAds creates.
     */
    fun startAd(adTag: String) {
        AnalyticsManager.instance.sendEvent(AnalyticsEventConst.Companion.GAM_REQUEST)
        prepareAds()
        requestAd(adTag)
    }

    private fun prepareAds() {
        // The loader of an earlier ad is released before a new one replaces it.
        if (this::adsLoader.isInitialized) adsLoader.release()
        val settings = ImaSdkFactory.getInstance().createImaSdkSettings()
        val displayContainer =
            ImaSdkFactory.createAdDisplayContainer(uiContainer, this)

        val companionSlot = ImaSdkFactory.getInstance().createCompanionAdSlot()
        companionSlot.container = uiContainer
        // The companion slot shares the ad's container and is fixed at 300 by 250.
        companionSlot.setSize(300, 250)
        displayContainer.companionSlots = ImmutableList.from(companionSlot)

        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(
            context,
            settings,
            displayContainer,
        )
        adsLoader.addAdsLoadedListener(this)
        adsLoader.addAdErrorListener(this)

        // Added on every prepareAds and removed again in adEnd, so player state reaches
        // onPlayerStateChanged only while ads are being handled.
        player.addListener(this)
    }

    fun onDestroy() {
        stopAdTracking()
        adEndCheckTimer?.cancel()
        adEndCheckTimer = null
        adsManager?.destroy()
        adsManager = null
        // The player passed in is released here, so neither this object nor the player can be used
        // for playback afterwards.
        player.stop()
        player.release()
        listener = null
    }

    private fun startAdTracking() {
        // playAd calls this again on every resume; the guard keeps a single polling timer.
        if (timer != null) return
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the update is posted to the main
                // looper, where ExoPlayer and the callbacks are used.
                Handler(Looper.getMainLooper()).post { sendProgressUpdate() }
            }
        }, INITIAL_DELAY_MS, POLLING_TIME_MS)
    }

    private fun stopAdTracking() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * Every path that finishes the ads ends here: failures go to analytics first, then the pending
     * end check, the manager and the player listener are dropped.
     */
    private fun adEnd(success: Boolean, errorDescription: String? = null) {
        if (!success) {
            if (errorDescription != null) {
                AnalyticsManager.instance.sendEvent(AnalyticsEventConst.Companion.GAM_ERROR, additionalParams = mapOf("description" to errorDescription))
            } else {
                AnalyticsManager.instance.sendEvent(AnalyticsEventConst.Companion.GAM_ERROR, additionalParams = mapOf("description" to "unknown"))
            }
        }

        adEndCheckTimer?.cancel()
        adEndCheckTimer = null
        adsManager?.destroy()
        adsManager = null

        currentAd = null
        player.removeListener(this)

        listener?.allAdsFinished(true)
    }

    fun offset(): Int {
        // Integer division truncates, so 12 900 ms of ad progress gives 12; with no manager the
        // result is 0.
        return ((adsManager?.adProgress?.currentTimeMs ?: 0L) / 1000).toInt()
    }

    // AdErrorListener
    override fun onAdError(p0: AdErrorEvent?) {
        Log.d("GamService", "addAdErrorListener ${p0!!.error}")
        adEnd(false, p0.error.message)
    }

    // AdsLoadedListener
    override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent?) {
        // The manager is stored before init so that the LOADED branch of onAdEvent can start it.
        adsManager = event?.adsManager

        adsManager?.addAdEventListener(this)
        adsManager?.addAdErrorListener(this)
        adsManager?.init()
    }

    // AdEventListener
    override fun onAdEvent(event: AdEvent?) {
        if (event == null) return
        if (event.type != AdEvent.AdEventType.AD_PROGRESS) Log.d("GamService", "onAdEvent: $event")
        // The offset is read before the branches run, so ALL_ADS_COMPLETED uses the value from
        // before adEnd destroys the manager.
        val offset = offset()
        val simpleAd = simpleAdFromGamAd(event.ad)
        when (event.type) {
            AdEvent.AdEventType.COMPLETED -> {
                listener?.adEvent(StreamEventType.COMPLETE, simpleAd, offset)
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                currentSimpleAd = null
                // currentSimpleAd is cleared first, so it is already null when adEnd notifies the
                // listener.
                adEnd(true)
            }
            AdEvent.AdEventType.LOADED -> {
                currentSimpleAd = simpleAd
                AnalyticsManager.instance.sendEvent(AnalyticsEventConst.Companion.GAM_PREROLL_AUDIO, additionalParams = mapOf(
                    "pre_roll_event_value" to "0.015")
                )
                // Playback does not begin here; it starts when IMA responds by calling playAd.
                adsManager?.start()
                listener?.adEvent(StreamEventType.NEW_PROGRAM, simpleAd, offset)
            }
            AdEvent.AdEventType.PAUSED -> {
                listener?.adEvent(StreamEventType.PAUSE, simpleAd, offset)
            }
            AdEvent.AdEventType.RESUMED -> {
                listener?.adEvent(StreamEventType.PLAY, simpleAd, offset)
            }
            AdEvent.AdEventType.STARTED -> {
                listener?.adEvent(StreamEventType.PLAY, simpleAd, offset)
                // The end check is the fallback path that finishes the ads if IMA sends no
                // completion event.
                scheduleAdEndCheck(simpleAd)
            }
            else -> {}
        }
    }

    private fun simpleAdFromGamAd(gamAd: Ad?): AdInfo {
        // With no ad on the event, an AdInfo built from fixed values with a 1.0 s duration is
        // used.
        return if (gamAd != null) AdInfo(gamAd.adId, gamAd.title, gamAd.duration) else AdInfo("ZPR", "ZPR", 1.0)
    }

    private fun requestAd(adTagUrl: String) {
        val request = ImaSdkFactory.getInstance().createAdsRequest()
        request.adTagUrl = adTagUrl
        // IMA reads content progress from getContentProgress, which returns the ad's own progress.
        request.contentProgressProvider = this
        adsLoader.requestAds(request)
    }

    // VideoAdPlayer
    override fun getAdProgress(): VideoProgressUpdate {
        // Before the first playAd and after stopAd, IMA is told that the time is not ready yet.
        return if (currentAd == null) VideoProgressUpdate.VIDEO_TIME_NOT_READY
        else VideoProgressUpdate(player.currentPosition, player.duration)
    }

    override fun getVolume(): Int {
        // A percentage, 0 to 100, of the ExoPlayer's 0 to 1 volume.
        return (player.volume * 100).toInt()
    }

    /**
     * Nothing is loaded here; the media source is built and prepared in playAd.
     */
    override fun loadAd(p0: AdMediaInfo?, p1: AdPodInfo?) {
    }

    override fun playAd(p0: AdMediaInfo?) {
        if (p0 == null) return
        startAdTracking()
        // The same AdMediaInfo as the current one means resuming after pauseAd, so only onResume
        // is sent and the loaded media is kept.
        if (currentAd == p0) {
            for (callback in videoCallbacks) {
                callback.onResume(p0)
            }
        } else {
            currentAd = p0
            for (callback in videoCallbacks) {
                callback.onPlay(p0)
            }

            val userAgent = Util.getUserAgent(context, context.getAppName())
            val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
            val mediaSource =
                MediaItem.fromUri(p0.url).let { ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(it) }
            player.setMediaSource(mediaSource)
            player.prepare()
        }
        // Set in both branches, so a paused ad continues from its position and a new ad starts
        // once it is prepared.
        player.playWhenReady = true
    }

    override fun pauseAd(p0: AdMediaInfo?) {
        if (p0 == null) return
        stopAdTracking()
        // The player pauses too; playAd resumes it.
        player.playWhenReady = false
        for (callback in videoCallbacks) {
            callback.onPause(p0)
        }
    }

    override fun stopAd(p0: AdMediaInfo?) {
        stopAdTracking()
        // Only the ad's own playback is stopped: after adEnd the player holds the content.
        if (currentAd != null) player.stop()
        // The callbacks are notified before currentAd is cleared, so onEnded receives the ad that
        // is ending rather than null.
        notifyAdEnded()
        currentAd = null
    }

    override fun release() {
    }

    override fun addCallback(p0: VideoAdPlayer.VideoAdPlayerCallback?) {
        p0?.let { videoCallbacks.add(it) }
    }

    override fun removeCallback(p0: VideoAdPlayer.VideoAdPlayerCallback?) {
        p0?.let { videoCallbacks.remove(it) }
    }

    private fun notifyAdEnded() {
        for (callack in videoCallbacks) {
            callack.onEnded(currentAd)
        }
    }

    fun sendProgressUpdate() {
        for (callback in videoCallbacks) {
            // adProgress gives VIDEO_TIME_NOT_READY while currentAd is null.
            callback.onAdProgress(currentAd, adProgress)
        }
    }

    // Player.Listener
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // State changes during content playback, when no ad is current, are not reported to IMA.
        if (currentAd == null) return
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                for (callback in videoCallbacks) {
                    callback.onBuffering(currentAd)
                }
            }
            Player.STATE_READY -> {
                for (callback in videoCallbacks) {
                    callback.onLoaded(currentAd)
                }
            }
            // The natural end of the media is reported as onEnded, in the same way that stopAd
            // reports it.
            Player.STATE_ENDED -> {
                notifyAdEnded()
            }
            Player.STATE_IDLE -> {
            }
        }
    }

    // ContentProgressProvider
    override fun getContentProgress(): VideoProgressUpdate {
        return adProgress
    }

    private fun scheduleAdEndCheck(simpleAd: AdInfo) {
        // Only one check can be pending; it is cleared in checkAdIsEnded, adEnd and onDestroy.
        if (adEndCheckTimer != null) return
        adEndCheckTimer = Timer("adEndCheckTimer")
        // toLong truncates the fractional seconds: a duration of 15.7 gives 15 × 1000 + 500 = 15
        // 500 ms.
        val delay = simpleAd.duration.toLong() * 1000 + 500
        adEndCheckTimer?.schedule(object: TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post { checkAdIsEnded(simpleAd) }
            }
        }, delay)
    }

    internal fun checkAdIsEnded(simpleAd: AdInfo) {
        adEndCheckTimer?.cancel()
        adEndCheckTimer = null
        // The comparison uses the player's position and duration, not the ad's duration; if the
        // end has not been reached, no further check is scheduled.
        if (player.currentPosition >= player.duration) {
            // wygląda na to że GAM nie wysłał zdarzenia o zakończeniu reklamy
            listener?.adEvent(StreamEventType.COMPLETE, simpleAd, offset())
            adEnd(true)
        }
    }
}
