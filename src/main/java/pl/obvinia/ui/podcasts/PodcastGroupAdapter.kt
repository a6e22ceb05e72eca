/*
 * Binds podcast episodes to rows of the podcast group screen, using one row type for every item.
 * Each row shows the episode duration, a scrolling title and a circle-cropped cover that Coil
 * loads asynchronously. Both the row and its play icon hand the episode back to the owning
 * PodcastGroupFragment to play.
 */
package pl.obvinia.ui.podcasts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import pl.obvinia.R
import pl.seldarel.shared.models.ListViewType
import pl.seldarel.shared.models.spreaker.Episode

class PodcastGroupAdapter(
    private val context: Context,
    var dataSource: List<Episode>,
    val fragment: PodcastGroupFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(
            R.layout.list_item_played,
            parent,
            false
        )
        // The layout's root must be a RelativeLayout, or this cast throws.
        return ViewHolder(view as RelativeLayout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val episode: Episode = getItem(position) as Episode
        val artistTextView: TextView = holder.itemView.findViewById(R.id.radio_item_played_artist)
        val titleTextView: TextView = holder.itemView.findViewById(R.id.radio_item_played_title)
        val coverImageView: ImageView = holder.itemView.findViewById(R.id.radio_item_played_cover)
        val playImageView: ImageView = holder.itemView.findViewById(R.id.radio_item_played_play_button)

        artistTextView.text = episode.durationDescription()
        artistTextView.isSelected = false

        titleTextView.text = episode.title
        // Only the title is selected, which TextView needs in order to run marquee scrolling; the
        // duration line stays still.
        titleTextView.isSelected = true
        titleTextView.textSize = 15F

        val url = episode.imageOriginalUrl
        val loader = Coil.imageLoader(coverImageView.context)
        // Coil loads the image off the main thread and sets it on coverImageView when it is ready.
        val request = ImageRequest.Builder(coverImageView.context)
            .data(url)
            .target(coverImageView)
            .transformations(CircleCropTransformation())
            .build()
        loader.enqueue(request)

        // The listeners are set again on every bind, so a recycled row always plays the episode
        // now at its position.
        holder.itemView.setOnClickListener {
            fragment.playStreamEpisode(episode)
        }
        playImageView.setOnClickListener {
            fragment.playStreamEpisode(episode)
        }
    }

    override fun getItemCount() = dataSource.size

    override fun getItemViewType(position: Int): Int {
        return ListViewType.ITEM.ordinal
    }

    /**
     * Reads straight from dataSource, so a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): Any? {
        return dataSource[position]
    }

    inner class ViewHolder(itemView: RelativeLayout) : RecyclerView.ViewHolder(itemView)
}
