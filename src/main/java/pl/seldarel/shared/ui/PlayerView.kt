/*
 * A ConstraintLayout player bar that holds the item being played and reacts to player state
 * changes. The four setters keep two pairs of current items, a station with its song and a show
 * with its episode. Setting either item of one pair clears the other pair, so after any setter
 * only one pair can be non-null. updateStateButton maps the PLAYING and STOPPED states onto
 * starting and stopping progress updates.
 */
package pl.seldarel.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import pl.seldarel.shared.models.Song
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.models.spreaker.Episode
import pl.seldarel.shared.models.spreaker.Show
import pl.seldarel.shared.player.PlayerState

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var title: TextView



    private var subtitle: TextView? = null

    private var cover: ImageView? = null

    private var accessoryButton: TextView? = null

    private var progressLabel: TextView? = null

    private var skipBackward: ImageButton? = null

    private var stateButton: ImageButton? = null

    private var skipForward: ImageButton? = null

    var currentStation: Station? = null

    var currentEpisode: Episode? = null

    var currentShow: Show? = null

    var currentSong: Song? = null

    var listener: PlayerViewListener? = null

    /**
     * Connects all four edges of view to the matching edges of parentView, stretching view to fill
     * it; connect works on ids, so both views need one.
     */
    fun ConstraintSet.match(view: View, parentView: View) {
        connect(view.id, ConstraintSet.TOP, parentView.id, ConstraintSet.TOP)
        connect(view.id, ConstraintSet.START, parentView.id, ConstraintSet.START)
        connect(view.id, ConstraintSet.END, parentView.id, ConstraintSet.END)
        connect(view.id, ConstraintSet.BOTTOM, parentView.id, ConstraintSet.BOTTOM)
    }

    /**
     * Leaves currentSong untouched and clears the show and episode, so the station and song pair
     * stays together.
     */
    fun setStation(station: Station) {
        currentEpisode = null
        currentShow = null
        currentStation = station
    }

    /**
     * Mirror of setStation: keeps currentEpisode and clears the station and the song.
     */
    fun setShow(show: Show) {
        currentSong = null
        currentStation = null
        currentShow = show
    }

    fun setSong(song: Song) {
        currentEpisode = null
        currentShow = null
        currentSong = song
    }

    fun setEpisode(episode: Episode) {
        currentSong = null
        currentStation = null
        currentEpisode = episode
    }

    fun updateStateButton(state: PlayerState) {
        // Only PLAYING and STOPPED change progress updates; any other state leaves them as they
        // were.
        when (state) {
            PlayerState.PLAYING -> {
                startUpdateProgress()
            }
            PlayerState.STOPPED -> {
                stopUpdateProgress()
            }
            else -> {

            }
        }
    }

    private fun startUpdateProgress() {

    }

    private fun stopUpdateProgress() {

    }
}
