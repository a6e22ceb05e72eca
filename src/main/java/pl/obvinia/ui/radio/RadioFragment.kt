/*
 * Runs the radio screen: a horizontal carousel with one large player page per station from the
 * administrator's main model, above a list of earlier, current and next songs. Once a StreamPlayer
 * is available, run() builds the carousel and starts watching player state. The player may already
 * exist when the view is made, or it may arrive later through playerBinded. The page the carousel
 * settles on becomes currentPlayerView: its play/pause button is wired and the now-playing service
 * is pointed at its station. Playlist callbacks then refresh that page's song text and cover, and
 * the played list. currentRadioPlayedPosition ties the page that started playback to the button
 * state shown on whichever page is current.
 */
package pl.obvinia.ui.radio

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.gemius.sdk.audience.BaseEvent
import com.jama.carouselview.CarouselScrollListener
import com.jama.carouselview.CarouselView

import pl.obvinia.MainActivity
import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.obvinia.ui.stations.PlayedAdapter
import pl.seldarel.shared.helpers.AppAdministratorListener
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.helpers.changePlaceholders
import pl.seldarel.shared.helpers.playlist.PlaylistLabels
import pl.seldarel.shared.helpers.playlist.StationPlaylistServiceListener
import pl.seldarel.shared.extensions.runOnUiThread
import pl.seldarel.shared.models.Playlist
import pl.seldarel.shared.models.ScreenName
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.player.PlayerContent
import pl.seldarel.shared.player.PlayerState
import pl.seldarel.shared.player.StreamPlayer
import pl.seldarel.shared.player.StreamPlayerItemFactory

class RadioFragment : MainMenuFragment(), AppAdministratorListener, CarouselScrollListener, StationPlaylistServiceListener {

    private lateinit var myView: View
    private lateinit var playedView: LinearLayout
    private lateinit var carouselView: CarouselView
    private lateinit var listView: RecyclerView
    /**
     * Rows for the played list as returned by prepareSpecialPlaylist. It stays null while no
     * player or now-playing service exists, and the played section then stays GONE.
     */
    private var playlistDataSource: List<Any>? = null

    private var viewAdapter: RecyclerView.Adapter<*>? = null
    private var needRefreshFirstCarouselElement = false
    /**
     * Carousel page whose widgets receive every update. The first binding in setupCarousel sets
     * it, and it is replaced each time scrolling comes to rest. Several methods dereference it
     * with !!, so they must run only after it is set.
     */
    internal var currentPlayerView: View? = null
    /**
     * Carousel index of the station started with this screen's play button, or -1 when none is. A
     * page shows as playing only when its index equals this and the player content is STREAM.
     * setupCarousel also scrolls back to this index when it rebuilds the carousel.
     */
    private var currentRadioPlayedPosition = -1
    /**
     * True from onStop until 600 ms after the next onResume.
     */
    private var backFromBackground = false



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        myView = inflater.inflate(R.layout.fragment_radio, container, false)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SCREEN_RADIO)
        // Without a player, the fragment registers itself as the activity's fragmentListener, and
        // playerBinded calls run() once the view exists.
        if (player != null) {
            run()
        } else
            (activity as MainActivity).fragmentListener = this


        playedView = myView.findViewById(R.id.radio_played_main)
        playedView.visibility = View.GONE

        // Registers for administrator callbacks such as needRefreshStationList. onDestroyView
        // removes it, so the two calls must stay paired.
        myApplication.administrator.addListener(this)

        // This runs even without a player. In that case it yields null and the list stays hidden
        // until updatePlayedList retries from a playlist callback.
        preparePlayedList()

        return myView
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().sendScreen(ScreenName.RADIO)
        Handler().postDelayed({ backFromBackground = false }, 600)
    }

    override fun onStop() {
        super.onStop()
        backFromBackground = true
    }

    /**
     * Unregisters from the administrator so station-list callbacks no longer reach a fragment
     * whose view is gone.
     */
    override fun onDestroyView() {
        hideProgressBar()
        myApplication.administrator.removeListener(this)
        super.onDestroyView()
    }

    override fun playerBinded(player: StreamPlayer) {
        super.playerBinded(player)
        // A view made later runs this from onCreateView.
        if (view != null) run()
    }

    fun run() {
        setupCarousel()
        observePlayer()
    }

    private fun setupCarousel() {
        carouselView = myView.findViewById(R.id.carouselView)

        // Filled with the display size in pixels. If there is no activity it stays 0 x 0, and
        // every page is sized to zero.
        var screenSize = Point()
        this.activity?.windowManager?.defaultDisplay?.getSize(screenSize)

        // Stays 0 when the model or its station list is missing, which gives an empty carousel.
        var stationCount = 0
        myApplication.administrator.mainModel?.stations?.also {
            stationCount = it.size
        }
        carouselView.apply {
            size = stationCount
            resource = R.layout.fragment_player_big
            setCarouselViewListener { view, position ->
                runOnUiThread(this@RadioFragment) {

                    // Only the first binding becomes current without a scroll. Later bindings only
                    // size and fill their page, and onScrollStateChanged makes them current.
                    if (currentPlayerView == null) {
                        currentPlayerView = view
                        prepareCarouselItem(position)
                        // The first page the carousel binds becomes the current view. Its button
                        // shows as playing only when the saved played position is that page's.
                        updatePlayerView(player!!.state.value!!, position)
                    }

                    // Page and cover sizes follow the screen width
                    view.apply {
                        // Example: on a screen 1080 px wide, a page is 756 x 982 (982.8 truncated)
                        // and its cover is 594 x 594.
                        layoutParams.width = (screenSize.x * 0.7).toInt()
                        layoutParams.height = (screenSize.x * 0.91).toInt()

                        findViewById<CardView>(R.id.coverCardView).apply {
                            layoutParams.width = (screenSize.x * 0.55).toInt()
                            layoutParams.height = (screenSize.x * 0.55).toInt()
                        }


                        // Reports the page size just computed, for example "756x982", and this is
                        // repeated on every binding.
                        AnalyticsManager.getInstance()
                            .playerResolution = "${layoutParams.width}x${layoutParams.height}"

                    }

                    var station : Station? = null
                    myApplication.administrator.mainModel?.also {
                        it.stations.also {
                            // The index has no bounds check. It relies on size having been set to
                            // the same list's length above.
                            station =it[position]
                        }
                    }

                    station?.also {
                        view.findViewById<TextView>(R.id.playerBig_titleTextView).text = it.name

                        it.image?. also {
                            view.findViewById<ImageView>(R.id.playerBig_coverImageView).load(it.changePlaceholders(400, 400))
                        }

                        view.findViewById<Button>(R.id.playerBig_showPlayed).also {
                            it.setOnClickListener {
                                AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.PLAYER_STREAM_SHOW_ALL)
                                scrollToPlayedList()
                            }
                        }
                    }
                }
            }

            setCarouselScrollListener(this@RadioFragment)
            hideIndicator(true)
            show()
            // After a rebuild, the carousel returns to the station that was started from here.
            if (currentRadioPlayedPosition > -1) {
                currentItem = currentRadioPlayedPosition
            }
        }
    }

    /**
     * The service gets this fragment as its listener and follows only the given station. Each
     * settled page switches it to that page's station.
     */
    private fun observePlaylist(station: Station) {
        player?.nowPlayingService?.also {
            it.setStationPlaylistListener(this)

        }
        player?.nowPlayingService?.observeStation(station)
    }

    /**
     * The callback is marshalled onto the UI thread before touching views. Only currentPlayerView
     * changes. The cover comes from the song image, else the station image, else the app logo.
     */
    override fun playlistDidChange(playlist: Playlist?) {
        runOnUiThread(this) {
            updatePlayedList()

            if(currentPlayerView != null) {

               playlist?.currentSong?.also {currentSong ->
                   currentPlayerView!!.apply {
                       findViewById<TextView>(R.id.playerBig_songTextView).text = "${currentSong.name}\n${currentSong.artistsDescription}"

                       if (currentSong.image != null) {
                           currentSong.image?.also {
                               findViewById<ImageView>(R.id.playerBig_coverImageView)?.apply {
                                   load(it.changePlaceholders(500,500))
                               }
                           }
                       } else{
                           playlist.station?.image?.also {
                               findViewById<ImageView>(R.id.playerBig_coverImageView)?.apply {
                                   load(it.changePlaceholders(500,500))
                               }
                           } ?: findViewById<ImageView>(R.id.playerBig_coverImageView)?.apply {
                               load(R.drawable.logo)
                           }
                       }
                   }
               }
            }
        }
    }




    private fun hidePlayedList() {

    }


    internal fun prepareCarouselItem(position: Int) {
        // The !! throws if the main model has no station list when a page is prepared.
        var station = myApplication.administrator.mainModel?.stations!![position]
        observePlaylist(station)

        currentPlayerView!!.findViewById<TextView>(R.id.playerBig_titleTextView).text = station.name

        currentPlayerView!!.findViewById<ImageButton>(R.id.playerBig_playPause).also{ playstop ->
            playstop.setOnClickListener {
                runOnUiThread(this@RadioFragment) {
                    // The pending intent is refreshed on every tap, before the state check.
                    player!!.setContentPendingIntent(radioPendingItem())

                    // While the player is buffering or waiting for ads to end, taps are ignored.
                    // The button keeps its state and no stream is started or stopped.
                    if (player!!.state.value !== PlayerState.BUFFERING &&
                        player!!.state.value !== PlayerState.WAITING_FOR_ADS_END){

                                        // Selection is flipped locally first and then decides play
                                        // or stop. Later state updates reconcile it through
                                        // updatePlayerView.
                                        playstop.isSelected = !playstop.isSelected

                                        if (playstop.isSelected) {
                                            AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.PLAYER_STREAM_PLAY,station.escapedName())

                                            // The position is stored before playNewStream, so the
                                            // state changes that follow already match this page.
                                            currentRadioPlayedPosition = position
                                            player!!.playNewStream(StreamPlayerItemFactory().getItem(station))

                                        } else {
                                            AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.PLAYER_STREAM_PAUSE,station.escapedName())


                                            // Stopping clears the played position to -1.
                                            currentRadioPlayedPosition = -1

                                            player!!.stop()
                        }
                    }
                }
            }
        }


        // The link to the played list is shown only on the first page, which
        // needRefreshStationList fills with the suggested station.
        if (position == 0){
            // INVISIBLE rather than GONE keeps the card's space, so page layout does not shift
            // between stations.
            currentPlayerView!!.findViewById<CardView>(R.id.playerBig_showPlayedCardView).visibility = View.VISIBLE
        }
        else {
            currentPlayerView!!.findViewById<CardView>(R.id.playerBig_showPlayedCardView).visibility = View.INVISIBLE
        }
    }

    private fun observePlayer(){
        activity?.apply {
            // The observer is tied to the fragment view's lifecycle. Updates are for the page on
            // screen, which shows as playing only when it is the saved played position.
            player!!.state.observe(viewLifecycleOwner) {
                if(currentPlayerView != null)
                    // Uses the carousel's current page, not the page that started playback. This
                    // matches currentPlayerView after a settled scroll.
                    updatePlayerView(it, carouselView.currentItem)

            }
        }
    }

    /**
     * Example: if the played position is 2, position is 2, content is STREAM and the state is
     * BUFFERING, the button is selected and the progress bar shown. On position 3 the button is
     * only deselected, and the progress bar keeps whatever visibility it had.
     */
    internal fun updatePlayerView(state: PlayerState, position: Int) {
        if (state == PlayerState.WAITING_FOR_ADS_END) {
            // The ad banner depends only on state, so it shows whichever page is on screen.
            showAdInfoBanner("Za chwilę usłyszysz wybraną stację")
        } else {
            hideAdInfoBanner()
        }

        // The matching branch posts to the UI thread; the other branch writes directly on the
        // calling thread.
        if (currentRadioPlayedPosition == position && player!!.content == PlayerContent.STREAM) {
            runOnUiThread(this@RadioFragment) {
                currentPlayerView!!.findViewById<ImageButton>(R.id.playerBig_playPause).apply {
                    setSelected(state === PlayerState.PLAYING || state === PlayerState.BUFFERING)
                }

                if (state === PlayerState.BUFFERING)
                    currentPlayerView!!.findViewById<ProgressBar>(R.id.titlesProgressBar).visibility = View.VISIBLE
                else
                    currentPlayerView!!.findViewById<ProgressBar>(R.id.titlesProgressBar).visibility = View.GONE
            }

        } else{
            currentPlayerView!!.findViewById<ImageButton>(R.id.playerBig_playPause).apply {
                setSelected(false)
            }
        }
    }

    /**
     * Only the idle state acts. The page at rest becomes current, gets its button wiring and
     * station subscription, has its button synced, and a partial page-view is sent with the
     * station's escaped name.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int, position: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.PLAYER_STREAM_SWIPE)
            // The page view is taken from the layout manager for the settled adapter position.
            currentPlayerView = recyclerView.getLayoutManager()?.findViewByPosition(position);
            prepareCarouselItem(position)
            updatePlayerView(player!!.state.value!!, position)
            myApplication.administrator.mainModel?.stations?.get(position)?.also {
                AnalyticsManager.getInstance()
                    .sendScreen(ScreenName.RADIO,it.escapedName(), BaseEvent.EventType.PARTIAL_PAGEVIEW)
            }
        }
    }

    /**
     * Per-pixel scrolling is ignored; only scroll-state changes matter here.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }

    private fun preparePlayedList() {
        // The same call and labels are used by updatePlayedList, so the two list builds stay
        // consistent.
        playlistDataSource = player?.nowPlayingService?.observedPlaylistHelper?.prepareSpecialPlaylist(
            false,
            PlaylistLabels(
                getString(R.string.playlist_before),
                getString(R.string.playlist_now),
                getString(R.string.playlist_next)
            )
        )

        playlistDataSource?.also {
            playedView.visibility = View.VISIBLE

            myView.findViewById<RecyclerView>(R.id.radio_played_list).apply {
                // The adapter is created once here. Later updates replace its data instead of
                // creating a new adapter.
                viewAdapter = PlayedAdapter(myView.context, playlistDataSource!!)

                adapter = viewAdapter

                listView = this

            }

        }

    }

     /**
      * Falls back to preparePlayedList when no adapter exists, so a list missing at view creation
      * appears on the first playlist callback.
      */
     private fun updatePlayedList() {
         if (viewAdapter != null) {
             playlistDataSource =
                 player?.nowPlayingService?.observedPlaylistHelper!!.prepareSpecialPlaylist(
                     false,
                     PlaylistLabels(
                         getString(R.string.playlist_before),
                         getString(R.string.playlist_now),
                         getString(R.string.playlist_next)
                     )
                 )
             playlistDataSource?.also {
                 (viewAdapter as PlayedAdapter).setDataSource(it)
                 // The whole list is rebound on every playlist change.
                 viewAdapter!!.notifyDataSetChanged()
             }
         } else
             preparePlayedList()
     }


    /**
     * Delegates to MainActivity.showWWp. The cast fails if the fragment is hosted by another
     * activity.
     */
    internal fun scrollToPlayedList() {
        activity?.also {
            (it as MainActivity).showWWp()
        }
    }

    /**
     * When the station at position 0 is the one playing, playback is restarted with the new first
     * station, so the stream follows what page 0 shows.
     */
    override fun needRefreshStationList() {
        myApplication.administrator.mainModel?.stations?.firstOrNull()?.also {
            // Page 0 holds the suggested station. If it is on screen, its title changes now;
            // otherwise (or before the carousel is set up) a flag is set for later.
            if (::carouselView.isInitialized && carouselView.currentItem == 0) {
                currentPlayerView?.findViewById<TextView>(R.id.playerBig_titleTextView)?.text = it.name
            }
            else
                needRefreshFirstCarouselElement = true

            if (currentRadioPlayedPosition == 0){
                player!!.playNewStream(StreamPlayerItemFactory().getItem(it))
            }
        }
    }
}
