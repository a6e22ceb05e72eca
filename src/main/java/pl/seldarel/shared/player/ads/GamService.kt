/*
 * Requests ads from the IMA SDK and plays them through the StreamPlayer's ExoPlayer, acting as
 * IMA's VideoAdPlayer and as its content progress provider. After initialize, startAd builds a
 * fresh loader and sends the request; onAdsManagerLoaded inits the manager and the LOADED event
 * starts it. IMA then drives playAd, pauseAd and stopAd, which steer ExoPlayer and report back to
 * every registered callback, while a timer polls progress every 250 ms on the main thread.
 * ALL_ADS_COMPLETED or an error leads to adEnd, which tears down the manager and tells the
 * listener. currentAd, the ad ExoPlayer holds, gates every callback and progress report.
 */
package pl.seldarel.shared.player.ads

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

import java.util.Timer
import java.util.TimerTask

import pl.seldarel.shared.helpers.analitics.AdInfo
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.player.StreamEventType
import pl.seldarel.shared.player.StreamPlayer

class GamService: Service(),AdsLoadedListener, AdErrorListener, AdEventListener, VideoAdPlayer, Player.Listener, ContentProgressProvider{
    var player : StreamPlayer? = null
    /**
     * Filled by IMA through addCallback; each playback change is sent to all of them.
     */
    private val videoCallbacks: MutableList<VideoAdPlayerCallback> = mutableListOf()
    /**
     * Set only by initialize, which must run before startAd, else prepareAds throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var listener: GamServiceListener? = null

    fun initialize(context: Context, player: StreamPlayer, listener: GamServiceListener?) {
        this.player = player
        this.context = context
        this.listener = listener
    }

    /**
     * The order matters: requestAd uses the loader prepareAds has just made, and if it is null the
     * request is silently skipped.
     */
    fun startAd(adTag: String) {
        AnalyticsManager.instance.sendEvent(AnalyticsEventConst.GAM_REQUEST)
        prepareAds()
        requestAd(adTag)
    }

    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null

    private fun prepareAds() {
        // The loader of an earlier ad is released before a new one replaces it.
        adsLoader?.release()
        val settings = ImaSdkFactory.getInstance().createImaSdkSettings()
        // Passing this as the VideoAdPlayer makes IMA route its play, pause and stop calls to this
        // service.
        val container = ImaSdkFactory.createAudioAdDisplayContainer(context, this)
        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context, settings, container)
        adsLoader?.addAdsLoadedListener(this)
        adsLoader?.addAdErrorListener(this)
        // Listening lets onPlaybackStateChanged relay ready, buffering and ended states to IMA;
        // adEnd removes the listener again.
        player?.exoPlayer?.apply {
            addListener(this@GamService)
        }
    }

    override fun onDestroy() {
        stopAdTracking()
        releaseManagers()
        player?.stop()
        player?.exoPlayer?.release()
        listener = null
    }

    override fun onBind(intent: Intent?): IBinder {
        return ServiceBinder(this)
    }

    /**
     * Hands the service instance to clients that bind to it.
     */
    inner class ServiceBinder(val boundService: GamService) : Binder()

    /**
     * Null whenever no ad media is loaded; set in playAd, cleared in stopAd and adEnd.
     */
    private var currentAd: AdMediaInfo? = null
    private fun releaseManagers() {
        adsManager?.apply {
            destroy()
            adsManager = null
        }
        adsLoader = null
    }

    private var timer: Timer? = null
    private val POLLING_TIME_MS: Long = 250
    private val INITIAL_DELAY_MS: Long = 250

    /**
     * Returns early when a timer already runs, so resuming through playAd never stacks timers. The
     * task posts to the main looper, so progress reads happen there rather than on the timer
     * thread.
     */
    private fun startAdTracking() {
        if (timer != null)
            return
        timer = Timer()
        val updateTimerTask = object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post { sendProgressUpdate() }
            }
        }
        // First tick after 250 ms, then every 250 ms, about four updates a second.
        timer?.schedule(updateTimerTask, INITIAL_DELAY_MS, POLLING_TIME_MS)
    }

    /**
     * The timer is nulled because a cancelled java.util.Timer cannot be scheduled again;
     * startAdTracking then makes a new one.
     */
    private fun stopAdTracking() {
        timer?.apply {
            cancel()
            timer = null
        }
    }

    /**
     * On failure sends GAM_ERROR with the message as "description", or "unknown" when there is
     * none; then destroys the manager, clears currentAd, stops listening to ExoPlayer and notifies
     * the listener.
     */
    private fun adEnd(success: Boolean, errorDescription: String? = null) {
        if (!success) {
            errorDescription?.let {
                mapOf(Pair("description", it))
            }?.let {
                AnalyticsManager.instance.sendEvent(AnalyticsEventConst.GAM_ERROR, parameters = it)
            } ?: AnalyticsManager.instance.sendEvent(AnalyticsEventConst.GAM_ERROR, parameters = mapOf(Pair("description", "unknown")))
        }
        adsManager?.apply {
            destroy()
            adsManager = null
        }
        currentAd = null
        player?.exoPlayer?.apply {
            removeListener(this@GamService)
        }
        listener?.allAdsFinished(true)
    }

    /**
     * Truncates to whole seconds, e.g. 2750 ms gives 2; gives 0 when no manager exists.
     */
    fun offset(): Int {
        val millis = adsManager?.adProgress?.currentTimeMs ?: 0L
        return (millis / 1000).toInt()
    }

    override fun onAdError(event: AdErrorEvent) {
        Log.d("GamService", "addAdErrorListener ${event.error}")
        adEnd(false, event.error.message)
    }

    /**
     * The manager is only initialised here; it starts on the LOADED event that follows.
     */
    override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
        adsManager = event.adsManager
        adsManager?.addAdEventListener(this)
        adsManager?.addAdErrorListener(this)
        adsManager?.init()
    }

    /**
     * Set on LOADED and cleared on ALL_ADS_COMPLETED.
     */
    var currentSimpleAd: AdInfo? = null

    /**
     * offset and adInfo are computed for every event before the switch; AD_PROGRESS is left out of
     * the log because it fires often.
     */
    override fun onAdEvent(event: AdEvent) {
        if (event.type != AdEvent.AdEventType.AD_PROGRESS) {
            Log.d("GamService", "onAdEvent: $event")
        }
        val offset = offset()
        val adInfo = simpleAdFromGamAd(event.ad)
        when(event.type) {
            AdEvent.AdEventType.LOADED -> {
                currentSimpleAd = adInfo
                AnalyticsManager.instance.sendEvent(
                    AnalyticsEventConst.GAM_PREROLL_AUDIO,
                    parameters = mapOf(Pair("pre_roll_event_value", "0.015"))
                )
                // Playback starts before the listener hears NEW_PROGRAM, so the listener sees the
                // ad as already running.
                adsManager?.start()
                listener?.adEvent(StreamEventType.NEW_PROGRAM, adInfo, offset)
            }
            AdEvent.AdEventType.PAUSED -> listener?.adEvent(StreamEventType.PAUSE,adInfo, offset)
            AdEvent.AdEventType.RESUMED -> listener?.adEvent(StreamEventType.PLAY, adInfo, offset)
            AdEvent.AdEventType.COMPLETED -> listener?.adEvent(StreamEventType.COMPLETE, adInfo, offset)
            // STARTED and RESUMED both reach the listener as PLAY.
            AdEvent.AdEventType.STARTED -> listener?.adEvent(StreamEventType.PLAY, adInfo, offset)
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                currentSimpleAd = null
                adEnd(true)
            }
            else -> { }
        }
    }

    /**
     * When the event carries no ad, a fixed placeholder with duration 1.0 is sent instead.
     */
    private fun simpleAdFromGamAd(gamAd: Ad?) =
        if (gamAd != null) {
            AdInfo(gamAd.adId, gamAd.title, gamAd.duration)
        } else {
            AdInfo("ZPR", "ZPR", 1.0)
        }

    private fun requestAd(adTagUrl: String) {
            val request = ImaSdkFactory.getInstance().createAdsRequest()
            request.apply {
                setAdTagUrl(adTagUrl)
                // IMA asks this service for content progress, which getContentProgress answers
                // with the ad progress.
                setContentProgressProvider(this@GamService)
            }
            adsLoader?.requestAds(request)
    }

    /**
     * Reports ExoPlayer position and duration in milliseconds only while an ad is loaded;
     * otherwise VIDEO_TIME_NOT_READY.
     */
    override fun getAdProgress(): VideoProgressUpdate {
        if (currentAd != null && player != null) {
            val currentTime = player!!.exoPlayer!!.currentPosition
            val duration = player!!.exoPlayer!!.duration
            return VideoProgressUpdate(currentTime, duration)
        }
        return VideoProgressUpdate.VIDEO_TIME_NOT_READY
    }

    /**
     * Nothing is loaded here; playAd builds and prepares the media source.
     */
    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) { }

    /**
     * A repeat of the current ad only resumes, telling callbacks onResume without preparing again;
     * a new ad sends onPlay, prepares a progressive source from its URL and replaces ExoPlayer's
     * media. Both paths end with playWhenReady set.
     */
    override fun playAd(adMediaInfo: AdMediaInfo) {
        startAdTracking()
        if (currentAd == adMediaInfo) {
            videoCallbacks.forEach {
                it.onResume(adMediaInfo)
            }
        } else {
            currentAd = adMediaInfo
            videoCallbacks.forEach {
                it.onPlay(adMediaInfo)
            }
            val factory = DefaultDataSource.Factory(context)
            val mediaSourceFactory = ProgressiveMediaSource.Factory(factory)
            val mediaItem = MediaItem.fromUri(adMediaInfo.url)
            val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)

            player?.exoPlayer?.setMediaSource(mediaSource)
            player?.exoPlayer?.prepare()
        }
        player?.exoPlayer?.playWhenReady = true
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        // Polling stops, the ExoPlayer pauses (playAd resumes it) and the callbacks are told.
        stopAdTracking()
        player?.exoPlayer?.playWhenReady = false
        videoCallbacks.forEach {
            it.onPause(adMediaInfo)
        }
    }

    /**
     * notifyAdEnded runs before currentAd is cleared because it does nothing once currentAd is
     * null.
     */
    override fun stopAd(adMediaInfo: AdMediaInfo) {
        stopAdTracking()
        // Only the ad's own playback is stopped: after adEnd the player holds the content.
        currentAd?.let { player?.exoPlayer?.stop() }
        notifyAdEnded()
        currentAd = null
    }

    override fun addCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
        videoCallbacks.add(videoAdPlayerCallback)
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
        videoCallbacks.remove(videoAdPlayerCallback)
    }

    /**
     * Left empty; teardown happens in adEnd and onDestroy.
     */
    override fun release() { }

    private fun notifyAdEnded() {
        videoCallbacks.forEach {
            currentAd?.let { ad ->
                it.onEnded(ad)
            }
        }
    }

    /**
     * Runs on the main thread via the timer post; each callback gets the same getAdProgress value,
     * and none when no ad is loaded.
     */
    fun sendProgressUpdate() {
        videoCallbacks.forEach {
            currentAd?.let { ad ->
                it.onAdProgress(ad, adProgress)
            }
        }
    }

    /**
     * Ignored while no ad is loaded; READY maps to onLoaded, BUFFERING to onBuffering, ENDED to
     * onEnded, and STATE_IDLE is dropped.
     */
    override fun onPlaybackStateChanged(state: Int) {
        currentAd ?: return
        when (state) {
            Player.STATE_READY -> {
                videoCallbacks.forEach{
                    it.onLoaded(currentAd!!)
                }
            }
            Player.STATE_BUFFERING -> {
                videoCallbacks.forEach {
                    it.onBuffering(currentAd!!)
                }
            }
            Player.STATE_ENDED ->{
                notifyAdEnded()
            }
        }
    }

    /**
     * The ad progress stands in for content progress, so both reports match.
     */
    override fun getContentProgress(): VideoProgressUpdate {
        return adProgress
    }

    /**
     * Truncates, so 0.357 gives 35; with no player it reports 100.
     */
    override fun getVolume(): Int {
        // A percentage, 0 to 100, of the ExoPlayer's 0 to 1 volume.
        return ((player?.exoPlayer?.volume ?: 1f) * 100).toInt()
    }
}
