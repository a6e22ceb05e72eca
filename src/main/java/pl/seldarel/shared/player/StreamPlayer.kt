/*
 * Plays station streams and podcast episodes as a bound service around one ExoPlayer, exposing its
 * state as LiveData for observers. playNewStream halts whatever plays and records the new item. It
 * reports NEW_PROGRAM and sets the lock screen metadata, then either waits for a pre-roll through
 * the bound GamService or starts the content at once. allAdsFinished resumes the content only if
 * the player is still waiting. ExoPlayer callbacks are ignored while the player waits for ads or
 * is stopped; otherwise they become states and listener events.
 */
package pl.seldarel.shared.player

import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import pl.seldarel.shared.R
import pl.seldarel.shared.helpers.analitics.AdInfo
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.helpers.analitics.PlayerEventHandler
import pl.seldarel.shared.helpers.playlist.StationPlaylistService
import pl.seldarel.shared.player.ads.AdCappingManager
import pl.seldarel.shared.player.ads.GamService
import pl.seldarel.shared.player.ads.GamServiceListener

/**
 * The app's player, a bound service. It plays stations and episodes through ExoPlayer; before a
 * station it asks GamService for a pre-roll when the capping allows one. Player events go to the
 * PlayerEventListener, ad events to the analytics.
 */
class StreamPlayer : Service(), Player.Listener, GamServiceListener {
    companion object {
        /** Set once the app has shown its main screen: from then on the notification shows. */
        var showNotification = false
        private const val CHANNEL_ID = "player"
        private const val NOTIFICATION_ID = 1
    }

    inner class PlayerBinder : Binder() {
        val service: StreamPlayer
            get() = this@StreamPlayer
    }

    /**
     * Starts STOPPED, so the first halt returns at once and ExoPlayer state callbacks before any
     * item are ignored.
     */
    private val mutableState = MutableLiveData(PlayerState.STOPPED)
    val state: LiveData<PlayerState> = mutableState
    /**
     * Set by playNewStream and kept after a stop; events, analytics and allAdsFinished read it.
     */
    var item: StreamPlayerItem? = null
        private set
    var content: PlayerContent = PlayerContent.STREAM
        private set
    var exoPlayer: ExoPlayer? = null
        private set
    val nowPlayingService = StationPlaylistService()
    var eventListener: PlayerEventListener = PlayerEventHandler()

    /**
     * Decides per stream url whether a pre-roll may play; stop marks user stops on it, and
     * allAdsFinished records the capping time and stream.
     */
    private val adCappingManager = AdCappingManager()
    /**
     * Null until the connection arrives and after it drops; playNewStream then plays without an
     * ad.
     */
    private var gamService: GamService? = null
    private var contentIntent: PendingIntent? = null
    private lateinit var mediaSession: MediaSessionCompat

    private val gamConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // An unexpected binder type casts to null and leaves no ad service; otherwise this
            // player is passed for all three parameters of initialize.
            gamService = (binder as? GamService.ServiceBinder)?.boundService?.also {
                it.initialize(this@StreamPlayer, this@StreamPlayer, this@StreamPlayer)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            gamService = null
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The player listens to its own ExoPlayer, which feeds onPlaybackStateChanged and
        // onPlayerError.
        exoPlayer = ExoPlayer.Builder(this).build().also { it.addListener(this) }
        mediaSession = MediaSessionCompat(this, "StreamPlayer")
        // The connection arrives asynchronously, so a playNewStream call made earlier finds
        // gamService null and skips the ad.
        bindService(Intent(this, GamService::class.java), gamConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Each bind gets a new binder, and every binder returns this same service.
     */
    override fun onBind(intent: Intent?): IBinder = PlayerBinder()

    override fun onDestroy() {
        nowPlayingService.stopObserving()
        unbindService(gamConnection)
        exoPlayer?.release()
        // Nulled so that later ?. calls on it do nothing.
        exoPlayer = null
        mediaSession.release()
        super.onDestroy()
    }

    fun playNewStream(item: StreamPlayerItem) {
        // Halting before item is replaced means any STOP event still carries the previous item.
        halt()
        this.item = item
        content = item.content
        eventListener.newEvent(item, StreamEventType.NEW_PROGRAM)
        // A null subtitle becomes empty; no artwork or duration is known yet.
        updateLockScreenPlayer(item.title, item.subtitle ?: "", null, null)
        val gam = gamService
        // A pre-roll needs a stream item, a bound ad service and the capping's consent for this
        // url; otherwise content starts directly.
        if (item.content == PlayerContent.STREAM && gam != null && adCappingManager.playAd(item.url)) {
            // Must precede startAd: allAdsFinished checks this state, and onPlayerError ignores
            // errors while it holds.
            setState(PlayerState.WAITING_FOR_ADS_END)
            gam.startAd(getString(R.string.gam_preroll_tag))
        } else {
            startContent()
        }
    }

    /** Stops at the user's wish. */
    fun stop() {
        // The flag goes on the capping manager before halting, for its later decisions.
        adCappingManager.stoppedByUser = true
        halt()
    }

    fun setContentPendingIntent(intent: PendingIntent?) {
        contentIntent = intent
        // The same intent is also the activity the media session opens.
        mediaSession.setSessionActivity(intent)
    }

    /** Shows the item on the lock screen and, once allowed, in the player's notification. */
    fun updateLockScreenPlayer(title: String?, subtitle: String, image: Bitmap?, duration: Long?) {
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
        // Artwork and duration are added only when given; playNewStream passes neither.
        image?.let { metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, it) }
        duration?.let { metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it) }
        mediaSession.setMetadata(metadata.build())
        mediaSession.isActive = true
        // Until showNotification is set, only the media session is updated.
        if (!showNotification) return
        val manager = NotificationManagerCompat.from(this)
        // Creating a channel that already exists with the same id updates it rather than adding
        // another.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.player_channel_name)).build()
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setLargeIcon(image)
            .setContentIntent(contentIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
        // With notifications disabled, the built notification is dropped.
        if (manager.areNotificationsEnabled()) manager.notify(NOTIFICATION_ID, notification)
    }

    override fun adEvent(type: StreamEventType, ad: AdInfo, offset: Int) {
        // Ads with no item report an empty analytic name.
        AnalyticsManager.instance.sendAdEvent(ad, type, offset, item?.analyticName ?: "")
    }

    override fun allAdsFinished(success: Boolean) {
        // A stop or another item during the ad leaves the player no longer waiting.
        if (state.value != PlayerState.WAITING_FOR_ADS_END) return
        // The capping time and stream are recorded only for ads that end while still wanted, and
        // the content then starts whatever success says.
        adCappingManager.setCappingNow()
        adCappingManager.lastStreamPlayedWithAd = item?.url
        startContent()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // While an ad plays the same ExoPlayer reports the ad's states.
        if (state.value == PlayerState.WAITING_FOR_ADS_END || state.value == PlayerState.STOPPED) return
        // Other playback states, such as idle, leave the state unchanged.
        when (playbackState) {
            Player.STATE_BUFFERING -> setState(PlayerState.BUFFERING)
            Player.STATE_READY -> {
                // READY counts as PLAYING because startContent sets playWhenReady.
                setState(PlayerState.PLAYING)
                sendEvent(StreamEventType.PLAY)
            }
            Player.STATE_ENDED -> {
                // The final position is read from ExoPlayer before the state turns STOPPED.
                sendEvent(StreamEventType.COMPLETE)
                setState(PlayerState.STOPPED)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Errors while waiting for ads are not reported as content errors.
        if (state.value == PlayerState.WAITING_FOR_ADS_END) return
        // Falls back to errorCodeName when the exception has no message.
        item?.let { eventListener.error(it, error.message ?: error.errorCodeName) }
        setState(PlayerState.ERROR)
    }

    private fun startContent() {
        val item = item ?: return
        // BUFFERING is set before ExoPlayer reports anything, so a stop made now still sends STOP.
        setState(PlayerState.BUFFERING)
        exoPlayer?.apply {
            setMediaItem(MediaItem.fromUri(item.url))
            prepare()
            playWhenReady = true
        }
    }

    /**
     * Returns early when already stopped, so repeated stops emit nothing; STOP is sent only from
     * PLAYING or BUFFERING, not from WAITING_FOR_ADS_END or ERROR.
     */
    private fun halt() {
        val current = state.value
        if (current == PlayerState.STOPPED) return
        exoPlayer?.stop()
        if (current == PlayerState.PLAYING || current == PlayerState.BUFFERING) sendEvent(StreamEventType.STOP)
        setState(PlayerState.STOPPED)
    }

    private fun sendEvent(type: StreamEventType) {
        val item = item ?: return
        if (item is StreamPlayerItemFactory.EpisodeItem) {
            // Position in whole seconds: 125400 ms gives 125; with no player it is 0.
            item.position = ((exoPlayer?.currentPosition ?: 0L) / 1000).toInt()
        }
        eventListener.newEvent(item, type)
    }

    private fun setState(newState: PlayerState) {
        // LiveData's value setter requires the main thread, so every caller must run there.
        mutableState.value = newState
    }
}
