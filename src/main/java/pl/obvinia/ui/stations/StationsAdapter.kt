/*
 * Binds a horizontal list of radio stations to large player cards, each with cover art, station
 * name, a song line and a play/pause button. Playback state comes from the hosting fragment's
 * player, and only the card whose station id matches the player's current item shows that state;
 * every other card renders as stopped. A button tap either starts a new stream for the card's
 * station or stops the player, while setupPlayerState turns a state into the button's selection
 * and image, the progress bar and the ad info banner.
 */
package pl.obvinia.ui.stations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import pl.obvinia.MainActivity
import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.seldarel.shared.extensions.ViewHelper
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.Song
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.player.PlayerState
import pl.seldarel.shared.player.StreamPlayerItemFactory

class StationsAdapter (
    var stations: List<Station>,
    var fragment: MainMenuFragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val itemHeight =  (ViewHelper.screenWidth*0.81).toInt();
    /**
     * Cards are sized from the screen width, e.g. 690 px wide on a 1000 px screen, and
     * setPaddingsForItem derives the side padding from the same width.
     */
    val itemWidth =  (ViewHelper.screenWidth*0.69).toInt();

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.fragment_player_big, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)
        preparePlayerView(holder.itemView, item)
        setPaddingsForItem(holder.itemView)

        // The else branch must reset visibility because holders are recycled, so a view first
        // bound at position 0 can later be bound to another station.
        if (position == 0) {
            val cardView = holder.itemView.findViewById<CardView>(R.id.showPlayedCardView)
            cardView.visibility = View.VISIBLE
            val showPlayedButton = holder.itemView.findViewById<Button>(R.id.showPlayedButton)
            showPlayedButton.setOnClickListener {
                // The activity is cast to MainActivity only once it is known to be non-null.
                if (fragment?.activity != null) {
                    (fragment?.activity as MainActivity).showWWp()
                }
            }
        } else {
            holder.itemView.findViewById<CardView>(R.id.showPlayedCardView).visibility = View.GONE
        }

        holder.itemView.layoutParams.width = itemWidth
        // The tag records the adapter position the view was last bound to.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int = stations.size

    private fun getItem(position: Int): Station {
        return stations[position]
    }

    private fun setPaddingsForItem(view: View) {
        // A quarter of the leftover width split over both sides, minus 12: on a 1000 px screen
        // (1000 - 690) / 8 = 38, so each side gets 26 px.
        val x = (ViewHelper.screenWidth - itemWidth) / 8
        val padding = x - 12
        view.setPadding(padding, 0, padding, 0)
    }

    /**
     * Passing a song shows its image and short description; with the default null the station
     * image is used and the title is cleared.
     */
    fun preparePlayerView(view: View, station: Station, song: Song? = null) {
        var state: PlayerState = PlayerState.STOPPED

        // The player's item id is a string, so the station id is converted before comparing; on a
        // match the player state must already hold a value, because of the non-null assertion.
        if (fragment?.player?.item?.itemId == station.id.toString()) {
            state = fragment?.player?.state?.value!!
        }

        val img = view.findViewById<ImageView>(R.id.playerBig_coverImageView)
            img!!.context.imageLoader.enqueue(
                ImageRequest.Builder(img.context).data(song?.image ?: station.image)
                    .target(img).build()
            )


        view.findViewById<TextView>(R.id.playerBig_streamTitle)!!.text = station.name

        view.findViewById<CardView>(R.id.playerBig_topProgress_cardView)!!.visibility = View.GONE

        if (song != null) {
            view.findViewById<TextView>(R.id.playerBig_title)!!.text = song.shortDescription
        } else {
            view.findViewById<TextView>(R.id.playerBig_title)!!.text = ""
        }

        val playPauseButton = view.findViewById<ImageButton>(R.id.playerBig_button)
        playPauseButton!!.setOnClickListener {
            // Playback can't be toggled until the interstitial ad has been shown
            if (!AppAdministrator.instance.interstitialShowed) {
                return@setOnClickListener
            } else {
                // Taps are ignored while buffering or waiting for ads to end, so a second request
                // cannot cut into one already in progress.
                when (fragment?.player?.state?.value!!) {
                    PlayerState.BUFFERING, PlayerState.WAITING_FOR_ADS_END -> {}
                    else -> {
                        // The flipped selection decides the action: newly selected means play,
                        // deselected means stop.
                        playPauseButton.isSelected = !playPauseButton.isSelected

                        if (playPauseButton.isSelected) {
                            AnalyticsManager.instance.sendEvent(
                                AnalyticsEventConst.PLAYER_STREAM_PLAY,
                                station.escapedName()
                            )
                            fragment?.player?.playNewStream(StreamPlayerItemFactory().getItem(station))
                        } else {

                            AnalyticsManager.instance.sendEvent(
                                AnalyticsEventConst.PLAYER_STREAM_PAUSE,
                                station.escapedName()
                            )

                            fragment?.player?.stop()
                        }
                    }
                }
            }
        }

        // This runs after the listener is attached and overwrites the selection, so the button
        // always starts from the state read above.
        setupPlayerState(view, state)
    }

    private fun setupPlayerState(view: View, playerState: PlayerState) {

        val playPauseButton = view.findViewById<ImageButton>(R.id.playerBig_button)
        // Every binding first resets the progress bar, selection and icon, so a recycled view
        // keeps nothing from its previous station.
        view.findViewById<ProgressBar>(R.id.playerBig_progressBar)!!.visibility = View.GONE
        playPauseButton!!.isSelected = false
        playPauseButton.setImageResource(R.drawable.play_btn)
        // The banner is hidden first so that only WAITING_FOR_ADS_END leaves it showing, unless
        // the player is waiting for ads for another card.
        if (fragment?.player?.state?.value != PlayerState.WAITING_FOR_ADS_END) fragment?.hideAdInfoBanner()

        when (playerState) {
            PlayerState.PREPARED -> {}
            PlayerState.PLAYING -> {
                playPauseButton.isSelected = true
            }
            // The gray pause image replaces the play image, and the banner shown here stays up
            // because the check above skips hiding it in this state.
            PlayerState.WAITING_FOR_ADS_END -> {
                playPauseButton.setImageResource(R.drawable.ic_pause_gray_button)
                fragment?.showAdInfoBanner("Za chwilę posłuchasz wybranej stacji")
            }
            PlayerState.STOPPED -> { }
            PlayerState.BUFFERING -> {
                playPauseButton.isSelected = true
                view.findViewById<ProgressBar>(R.id.playerBig_progressBar)!!.visibility = View.VISIBLE
            }
            PlayerState.ERROR -> { }
        }
    }
}
