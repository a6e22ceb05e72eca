/*
 * Shows a horizontally snapping carousel of radio stations, with a list of previous, current and
 * next songs below it. onCreateView sets up both views. If a player is already bound, it builds
 * the carousel at once; otherwise it registers the fragment as MainActivity's fragmentListener.
 * When a scroll settles on a new card, the fragment asks the player's now-playing service to
 * observe that station, and playlistDidChange then refreshes the song list and the centred card.
 * Player state changes and administrator callbacks (cast restore, a refreshed first station)
 * redraw or replace cards in place.
 */
package pl.obvinia.ui.stations

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.gemius.sdk.audience.BaseEvent
import pl.obvinia.MainActivity
import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.seldarel.shared.extensions.ViewHelper
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.helpers.AppAdministratorListener
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.helpers.playlist.PlaylistLabels
import pl.seldarel.shared.helpers.playlist.StationPlaylistServiceListener
import pl.seldarel.shared.models.Playlist
import pl.seldarel.shared.models.ScreenName
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.player.PlayerState
import pl.seldarel.shared.player.StreamPlayer
import pl.seldarel.shared.player.StreamPlayerItemFactory
import pl.seldarel.shared.recyclerView.CarouselLinearLayoutManager

class StationsFragment : MainMenuFragment(), StationPlaylistServiceListener, AppAdministratorListener {
    private lateinit var myView: View
    private lateinit var carousel: RecyclerView
    private var currentPlayerView: View? = null
    private var playlist: Playlist? = null
    private var playlistDataSource: List<Any>? = null
    private var currentStation: Station? = null

    private var playlistAdapter: PlayedAdapter? = null

    private lateinit var stationsAdapter: StationsAdapter
    private lateinit var stations: MutableList<Station>

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        myView = inflater.inflate(R.layout.fragment_stations, container, false)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SCREEN_RADIO)

        myApplication.administrator.addListener(this)
        carousel = myView.findViewById(R.id.carousel_view)

        carousel.layoutManager = CarouselLinearLayoutManager(myView.context, RecyclerView.HORIZONTAL, false)

        setupPlaylistView()
        checkPlayer()
        carousel.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // A fresh, unattached PagerSnapHelper is used only to ask the layout
                            // manager which child sits closest to the carousel's centre.
                            val newPlayerView = PagerSnapHelper().findSnapView(carousel.layoutManager)
                            // Landing on the same card means the scroll ended where it started, so
                            // the observation and analytics below are not repeated.
                            if (newPlayerView == currentPlayerView)
                                return

                            currentPlayerView = newPlayerView

                            // The card's tag is read as its index into stations.
                            val stationPos = currentPlayerView?.tag as Int
                            currentPlayerView?.let {
                                currentStation = stations[stationPos]

                                observePlaylist(currentStation!!)
                                // Each settled swipe sends a swipe event and a partial page view,
                                // both carrying the station's escaped name.
                                AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.PLAYER_STREAM_SWIPE, currentStation!!.escapedName())
                                AnalyticsManager.getInstance().sendScreen(ScreenName.RADIO, currentStation!!.escapedName(), BaseEvent.EventType.PARTIAL_PAGEVIEW)
                            }
                        }
                    }
                })

        // The lambda after the elvis operator is invoked immediately, so `this` inside it is the
        // fragment being registered on MainActivity.
        player?.run { run(); observePlayer() } ?: { (activity as MainActivity).fragmentListener = this }()
        return myView
    }

    override
    fun onDestroyView() {
        // This pairs with addListener in onCreateView, so administrator callbacks stop once the
        // view is gone.
        myApplication.administrator.removeListener(this)
        super.onDestroyView()
    }

    override
    fun onResume() {
        super.onResume()
        // currentStation is null until run has built the list, so the first full page view can
        // carry a null name.
        AnalyticsManager.getInstance().sendScreen(ScreenName.RADIO, currentStation?.escapedName(), BaseEvent.EventType.FULL_PAGEVIEW)
        // The current station is observed again on resume so the playlist keeps updating.
        currentStation?.run {
            player?.nowPlayingService?.observeStation(this)
        }
    }

    override
    fun playerBinded(player: StreamPlayer) {
        super.playerBinded(player)
        run()
        // A view made later observes from onCreateView.
        if (view != null) observePlayer()
    }

    /**
     * A pending station id is used once: scroll to it, then clear it so a later rebuild does not
     * scroll again.
     */
    private fun checkHandledStation() {
        AppAdministrator.getInstance().handledStationId?.let {
            scrollToStation(it)
            AppAdministrator.getInstance().handledStationId = null
        }
    }

    private fun scrollToStation(stationId: Int) {
        indexForStation(stationId).let {
            if (it < 0)
                return
            carousel.smoothScrollToPosition(it)
        }
    }

    /**
     * Linear scan returning the first match, or -1. For ids [5, 9, 12], id 9 gives 1, while id 7
     * gives -1 and scrollToStation does nothing.
     */
    private fun indexForStation(stationId: Int): Int {
        stations.forEachIndexed { index, station ->
            if (station.id == stationId)
                return index
        }
        return -1
    }

    /**
     * Does nothing unless mainModel has stations. The stations are copied into a new mutable list,
     * so needRefreshStationList can replace index 0 without changing the model's list.
     */
    private fun run() {
        myApplication.administrator.mainModel?.stations?.let {
            stations = mutableListOf()
            stations.addAll(myApplication.administrator.mainModel?.stations!!)
            stationsAdapter = StationsAdapter(stations, this)
            carousel.adapter = stationsAdapter
            // Reported as width x height, e.g. "300x200".
            AnalyticsManager.getInstance().playerResolution = stationsAdapter.itemWidth.toString() + 'x' + stationsAdapter.itemHeight

            setupCarouselLayout()
            // A station chosen before a rebuild is kept; otherwise the first station is used.
            currentStation = currentStation ?: stations.first()

            // Waits for the first layout pass so a snapped card exists when the playlist callback
            // arrives. The listener then removes itself, so it fires once.
            carousel.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    observePlaylist(currentStation!!)
                    carousel.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            player?.setContentPendingIntent(radioPendingItem())
            checkHandledStation()
        }
    }

    /**
     * The carousel's height is set to one card. Side padding centres a card: with a 1080 px screen
     * and 600 px cards, the padding is 240 px on each side, so the first and last cards can reach
     * the centre.
     */
    private fun setupCarouselLayout() {
        val lp = carousel.layoutParams
        lp.height = stationsAdapter.itemHeight

        val screenWidth = ViewHelper.getScreenWidth()
        val padding = (screenWidth - stationsAdapter.itemWidth) / 2

        // Attaching the helper makes flings stop on exactly one card.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(carousel)

        carousel.setPadding(padding, 0, padding, 0)
    }

    private fun setupPlaylistView() {
        val playlist: RecyclerView = myView.findViewById(R.id.radio_playlist)
        // The adapter starts empty; updatePlayedList fills it.
        playlistAdapter = PlayedAdapter(myView.context, mutableListOf())
        playlist.adapter = playlistAdapter
    }

    private fun updatePlayedList() {
        // The before/now/next labels come from string resources. If the player, service or helper
        // is missing, the result is null and the shown list stays unchanged.
        playlistDataSource = player?.nowPlayingService?.observedPlaylistHelper?.prepareSpecialPlaylist(
            false, PlaylistLabels(
                myApplication.applicationContext.getString(R.string.playlist_before),
                myApplication.applicationContext.getString(R.string.playlist_now),
                myApplication.applicationContext.getString(R.string.playlist_next)
            )
        )

        playlistDataSource?.let {
            playlistAdapter?.setDataSource(it)
            playlistAdapter?.notifyDataSetChanged()
        }
    }

    private fun observePlayer() {
        activity?.let {
            // Tied to viewLifecycleOwner, so observation ends with the view. Each state change
            // redraws only the centred card, using the last known song.
            player!!.state.observe(viewLifecycleOwner) {
                currentPlayerView?.let {
                    if (currentPlayerView != null && currentStation != null) {
                        stationsAdapter.preparePlayerView(currentPlayerView!!, currentStation!!, playlist?.currentSong)

                    }
                }
            }
        }
    }

    private fun observePlaylist(station: Station) {
        // The listener is set before observing, so the first playlistDidChange for this station
        // reaches this fragment.
        player?.nowPlayingService?.setStationPlaylistListener(this)
        player?.nowPlayingService?.observeStation(station)
    }

    override
    fun playlistDidChange(playlist: Playlist?) {
        this.playlist = playlist
        updatePlayedList()
        // The centred card is read again here because this callback can arrive before any scroll
        // has set currentPlayerView.
        currentPlayerView = PagerSnapHelper().findSnapView(carousel.layoutManager)
        // The card is redrawn only once a current song is known; the song list above is updated
        // regardless.
        if (currentPlayerView != null && this.playlist != null && this.playlist?.currentSong != null && currentStation != null) {
            stationsAdapter.preparePlayerView(currentPlayerView!!, currentStation!!, playlist?.currentSong!!)
        }
    }

    override
    fun castRestored() {
        // Uses the cast item's id when one exists, else the first station's id. That card is
        // refreshed, then the carousel scrolls to it.
        val stationId = player?.item?.getItemId()?.toInt() ?: stations.first().id
        val index = indexForStation(stationId)
        stationsAdapter.notifyItemChanged(index)
        scrollToStation(stationId)
    }

    /**
     * Only the first station is replaced by the model's new first station.
     */
    override fun needRefreshStationList() {
        val station = myApplication.administrator.mainModel?.stations?.first()
        Log.d("StreamPlayer", "needRefreshStationList, new station: ${station?.name}")
        station?.let {
            // If the centred card is index 0, the selection follows the replacement.
            if (currentPlayerView?.getTag() == 0) {
                currentStation = station
            }
            // If the old first station is the one playing, its stream is restarted with the new
            // station's item; otherwise only the card is redrawn.
            if (player?.item?.getItemId() == stations[0].id.toString() && player?.state?.value == PlayerState.PLAYING) {
                stations[0] = station
                stationsAdapter.notifyItemChanged(0)
                player?.playNewStream(StreamPlayerItemFactory().getItem(station))
            } else {
                stations[0] = station
                stationsAdapter.notifyItemChanged(0)
            }
        }
    }
}
