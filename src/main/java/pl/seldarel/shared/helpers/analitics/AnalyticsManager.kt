/*
 * Collects the app's analytics in one shared object that forwards to Firebase Analytics and to
 * Gemius audience and stream measurement. initialize must run first: it stores the ids, creates
 * the Firebase instance and the Gemius stream Player, and sets up audience measurement only when
 * an audience id is given. Until then, the nullable Firebase and Player references turn every send
 * into a silent no-op. Screen views pass a last-screen duplicate check, plain events go only to
 * Firebase, and player and ad events go to the Gemius Player. Stream and podcast events share one
 * last-sent record that is used to drop repeats.
 */
package pl.seldarel.shared.helpers.analitics

import android.content.Context
import android.media.AudioManager
import android.os.Bundle

import com.gemius.sdk.Config
import com.gemius.sdk.audience.AudienceConfig
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.audience.BaseEvent
import com.gemius.sdk.stream.AdData
import com.gemius.sdk.stream.EventAdData
import com.gemius.sdk.stream.EventProgramData
import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.PlayerData
import com.gemius.sdk.stream.ProgramData
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent

import java.util.Date

import pl.seldarel.shared.extensions.escapeNameForGemius
import pl.seldarel.shared.helpers.MyApplication
import pl.seldarel.shared.helpers.PodcastProvider
import pl.seldarel.shared.models.ScreenName
import pl.seldarel.shared.player.PlayerContent
import pl.seldarel.shared.player.StreamEventType
import pl.seldarel.shared.player.StreamPlayerItem

class AnalyticsManager {
    companion object {
        /**
         * instance and getInstance() return the same object, which the companion creates once.
         */
        @JvmField val instance =
            AnalyticsManager()
        fun getInstance() = instance
    }
    // Options
    private val enableFirebase = true
    private val enableGemius = true
    // App data
    private var appName = ""
    private var gemiusStreamId = ""
    private var gemiusAudienceId: String? = null
    // Firebase
    private var firebaseAnalytics: FirebaseAnalytics? = null
    // Gemius
    private var player: Player? = null
    /**
     * This value is copied into every program, program event and ad payload at send time, so a new
     * value applies to all later events. The Player itself is built with a fixed 0x0.
     */
    var playerResolution = "0x0"

    /**
     * The stream and podcast paths share this record, so an event from one path can suppress an
     * event from the other when their type and id match. NEW_PROGRAM and ad events never replace
     * it.
     */
    private var lastSendedEvent: GemiusEventData? = null

    // Cache
    private var savedScreenName: String = ""
    /**
     * Together with savedScreenName, this holds the last screen that passed checkScreenIsSended.
     */
    private var savedScreenDetails: String? = null
    private var savedScreenEventType: BaseEvent.EventType = BaseEvent.EventType.FULL_PAGEVIEW
    /**
     * Call this before any send. Setup runs in order: Firebase, then Gemius stream, then audience.
     * An empty but non-null audience id still configures audience, yet sendScreen skips audience
     * for it.
     */
    fun initialize(con: Context, appName: String, gemiusStreamId: String, gemiusAudienceId: String? = null) {
        this.gemiusStreamId = gemiusStreamId
        this.gemiusAudienceId = gemiusAudienceId
        this.appName = appName
        initFirebase(con)
        initGemiusStream(con)
        gemiusAudienceId?.let {
            initGemiusAudience()
        }
    }

    private fun initGemiusAudience() {
        AudienceConfig.getSingleton().hitCollectorHost = "https://idm.hit.gemius.pl"
        AudienceConfig.getSingleton().scriptIdentifier = gemiusAudienceId
    }

    private fun initGemiusStream(con: Context) {
        // The version name and app label are read from the package and registered as the Gemius
        // app info before the Player is built.
        val version = con.packageManager.getPackageInfo(con.packageName, 0).versionName
        val name = con.applicationInfo.loadLabel(con.packageManager).toString()
        Config.setAppInfo(name, version)
        Config.setLoggingEnabled(true)
        initGemiusPlayer(con)
        observeVolumeChanges()
    }
    private fun initGemiusPlayer(con: Context) {
        val playerData = PlayerData()
        playerData.volume = volume()
        playerData.resolution = "0x0"
        // Each call to initialize builds a new Player and replaces the previous reference.
        val player = Player(
            "Player_Grupa_ZPR_Media",
            "https://idm.hit.gemius.pl",
            gemiusStreamId,
            playerData
        )
        this.player = player
        this.player?.setContext(con)
    }

    fun sendScreen(name: ScreenName, details: String? = null, eventType: BaseEvent.EventType = BaseEvent.EventType.FULL_PAGEVIEW) {
        // A repeat of the last screen returns before anything is sent to either service.
        if (checkScreenIsSended(name, details, eventType)) {
            return
        }

        // Only full page views reach Firebase; other event types go to Gemius audience only.
        if (enableFirebase && eventType == BaseEvent.EventType.FULL_PAGEVIEW) {
            val bundle = Bundle()
            bundle.putString("screen_name", name.screenName)
            firebaseAnalytics?.logEvent("screen_view", bundle)
        }
        if (enableGemius) {
            if (!gemiusAudienceId.isNullOrEmpty()) {
                sendGemiusAudienceScreen(name, details, eventType)
            }
        }
    }

    private fun checkScreenIsSended(name: ScreenName, details: String?, eventType: BaseEvent.EventType): Boolean {
        // A screen counts as a repeat when its name matches the saved one and its details match or
        // are null. So (A, x) followed by (A, null) is dropped, while (A, null) followed by (A, x)
        // is sent. The event type is never compared. A screen that is not a repeat overwrites the
        // cache before anything is sent.
        if (savedScreenName == name.screenName && (savedScreenDetails == details || details == null)) {
            return true
        }
        savedScreenName = name.screenName
        savedScreenDetails = details
        savedScreenEventType = eventType
        return false
    }

    private fun sendGemiusAudienceScreen(name: ScreenName, details: String? = null, eventType: BaseEvent.EventType) {
        val event = AudienceEvent(MyApplication.getInstance().applicationContext)
        event.scriptIdentifier = gemiusAudienceId
        event.eventType = eventType
        // Slashes are removed from the name and the details are appended after an underscore: name
        // a/b with details x is sent as ab_x, and without details as ab.
        val screen = name.screenName.replace("/", "")
        event.addExtraParameter("screen", details?.let { "${screen}_$details" } ?: screen)
        event.sendEvent()
    }

    fun sendEvent(event: AnalyticsEventConst, detailsInfo: String? = null, param: String? = null, parameters: Map<String, String>? = null) {
        // Every key holds a slash, so parts 0 and 1 exist; for example, ustawienia/push becomes
        // ustawienia_push. This method sends nothing to Gemius.
        val keyParts = event.key.split("/")
        if (enableFirebase) {
            sendFirebaseEvent(
                id = keyParts[0],
                name = keyParts[1],
                detailsInfo = detailsInfo,
                additionalParam = param,
                parameters = parameters
            )
        }
    }

    // Player - Stream and Podcast
    fun sendPlayerEvent(event: StreamEventType, item : StreamPlayerItem) {
        // Items whose content is neither STREAM nor PODCAST are ignored.
        if (item.content == PlayerContent.STREAM) {
            sendStreamEvent(event, item)
        } else if (item.content == PlayerContent.PODCAST) {
            sendPodcastEvent(event, item)
        }
    }

    // Reklama
    fun sendAdEvent(ad : AdInfo, event: StreamEventType, offset: Int, program: String) {
        // NEW_PROGRAM registers the ad under ad.getId() with its name, duration, volume and the
        // current resolution. Later events refer to it by that id and the given program.
        if (event == StreamEventType.NEW_PROGRAM) {
            val adDetails = AdData()
            adDetails.name = ad.getName()
            adDetails.duration = ad.getDuration().toInt()
            adDetails.adType = AdData.AdType.SPOT
            adDetails.adFormat = 1
            adDetails.resolution = playerResolution
            adDetails.volume = volume()
            player?.newAd(ad.getId(), adDetails)
        } else {
            sendAdEventData(event, ad, offset, program)
        }
    }

    private fun sendAdEventData(event: StreamEventType, ad: AdInfo, offset: Int, program: String) {
        val eventData = EventAdData()
        eventData.autoPlay = true
        eventData.resolution = playerResolution
        eventData.volume = volume()
        eventData.adDuration = ad.getDuration().toInt()
        // Only PLAY, PAUSE, COMPLETE and CLOSE are forwarded for ads; STOP, SEEK and any other
        // type are dropped. Ad events bypass the last-sent duplicate check.
        when (event) {
            StreamEventType.PLAY -> player?.adEvent(program, ad.getId(), offset, Player.EventType.PLAY, eventData)
            StreamEventType.PAUSE -> player?.adEvent(program, ad.getId(), offset, Player.EventType.PAUSE, eventData)
            StreamEventType.COMPLETE -> player?.adEvent(program, ad.getId(), offset, Player.EventType.COMPLETE, eventData)
            StreamEventType.CLOSE -> player?.adEvent(program, ad.getId(), offset, Player.EventType.CLOSE, eventData)
            else -> {}
        }
    }

    // Podcast
    private fun sendPodcastEvent(event: StreamEventType, episode : StreamPlayerItem) {
        if (event == StreamEventType.NEW_PROGRAM) { /* New program */
            // The parent id is parsed as a number to look up the show. When there is no parent id
            // or no matching show, the program is sent without a series.
            val show = episode.getParentId()?.toLong()?.let { PodcastProvider.getInstance().getShowWithId(it) }
            val programData = ProgramData()
            programData.name = episode.getTitle().escapeNameForGemius()
            programData.duration = episode.getLength()
            programData.programType = ProgramData.ProgramType.AUDIO
            programData.transmissionType = 1
            programData.programGenre = 4
            programData.resolution = playerResolution
            if(show != null) {
                programData.series = show.title
            }
            programData.volume = volume()
            player?.newProgram(episode.getItemId(), programData)
        } else {
            // Only a PLAY that follows a PLAY of the same episode is dropped. Every other event is
            // sent and recorded as the last one.
            val data = GemiusEventData(event, episode.getItemId(), episode.getOffset())
            if (event == StreamEventType.PLAY && data.isEqual(lastSendedEvent)) { /* Ignore duplicate on play */
                return
            }
            lastSendedEvent = data
            sendProgramEventData(data)

        }
    }

    // Stream
    private fun sendStreamEvent(event: StreamEventType, station : StreamPlayerItem) {
        // Stream offsets are the current Unix time in seconds, not a playback position.
        val offset = (Date().time / 1000).toInt()
        val stationName = station.getTitle().escapeNameForGemius()
        if (event == StreamEventType.NEW_PROGRAM) { /* New program */
            val programData = ProgramData()
            programData.name = stationName
            programData.duration = -1
            programData.programType = ProgramData.ProgramType.AUDIO
            programData.transmissionType = 2
            programData.programGenre = 1
            programData.transmissionChannel = stationName
            programData.transmissionStartTime = currentTimeString()
            programData.resolution = playerResolution
            programData.volume = volume()
            // Stream programs are keyed by getAnalyticName, while podcasts use getItemId; the
            // program events below use the same key.
            player?.newProgram(station.getAnalyticName(), programData)
        } else { /* Program event */
            val data = GemiusEventData(event, station.getAnalyticName(), offset)
            // Unlike the podcast path, a repeat of any type is dropped here. PAUSE then PAUSE on
            // one station sends only the first, while PLAY, PAUSE, PLAY sends all three.
            if (!isEventSendedBefore(data)) {
                sendProgramEventData(data)
            }
        }
    }

    private fun isEventSendedBefore(eventData: GemiusEventData): Boolean {
        // Offsets are not compared, so the same event at a later time still counts as a duplicate
        // and does not update the record.
        if (eventData.isEqual(lastSendedEvent)) {
            return true
        }

        lastSendedEvent = eventData
        return false
    }

    private fun sendProgramEventData(eventData: GemiusEventData) {
        val programEventData = EventProgramData()
        // Program events are marked as not autoplayed, unlike ad events.
        programEventData.autoPlay = false
        programEventData.resolution = playerResolution
        programEventData.volume = volume()

        // NEW_PROGRAM and any type not listed below are ignored here.
        when (eventData.event) {
            StreamEventType.PLAY -> player?.programEvent(eventData.programId, eventData.offset, Player.EventType.PLAY, programEventData)
            StreamEventType.PAUSE -> player?.programEvent(eventData.programId, eventData.offset, Player.EventType.PAUSE, programEventData)
            StreamEventType.COMPLETE -> player?.programEvent(eventData.programId, eventData.offset, Player.EventType.COMPLETE, programEventData)
            StreamEventType.CLOSE -> player?.programEvent(eventData.programId, eventData.offset, Player.EventType.CLOSE, programEventData)
            StreamEventType.STOP -> player?.programEvent(eventData.programId, eventData.offset, Player.EventType.STOP, programEventData)
            StreamEventType.SEEK -> player?.programEvent(eventData.programId, eventData.offset, Player.EventType.SEEK, programEventData)
            else -> {}
        }
    }

    private fun currentTimeString(): String {
        // Returns seconds since the epoch as decimal text, on the same clock as the stream offset.
        return (Date().time / 1000).toString()
    }

    private fun observeVolumeChanges() { }
    private fun volume(): Int {
        // Returns 50 when the application context is null.
        if (MyApplication.getInstance().applicationContext == null) {
            return 50
        }
        val audioManager = MyApplication.getInstance().applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The float result is truncated to an integer, so a volume of 7 out of 15 gives 46.67,
        // sent as 46. A volume of 0 percent is reported as -1.
        val volumePercentage = (currentVolume.toFloat() / maxVolume.toFloat() * 100).toInt()
        return if (volumePercentage == 0) -1 else volumePercentage
    }

    private fun initFirebase(con: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(con)
    }

    private fun sendFirebaseEvent(id: String, name: String, detailsInfo: String? = null, additionalParam: String? = null, parameters: Map<String, String>? = null) {
        // For example, id ustawienia and name klik give ustawienia_klik.
        val eventName = "${id}_${name}"
        firebaseAnalytics?.logEvent(eventName) {
            // detailsInfo is always sent under the fixed key stream_name.
            detailsInfo?.let { param("stream_name", it) }
            additionalParam?.let {
                var temp = it
                // Values longer than 39 characters are cut to their first 39; shorter values pass
                // through unchanged.
                if (temp.length > 39) {
                    temp = temp.substring(0, 39)
                }
                param("param", temp)
            }
            // Map entries are added after stream_name and param, in the map's key order, and null
            // values are skipped.
            parameters?.keys?.forEach {
                val value = parameters[it]
                if (value != null) {
                    param(it, value)
                }
            }
        }
    }
}
