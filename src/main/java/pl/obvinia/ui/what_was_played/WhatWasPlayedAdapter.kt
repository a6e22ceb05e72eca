/*
 * Binds a mixed list to a RecyclerView: entries that are a Song become rows with artist, title and
 * a round cover, and any other entry becomes a banner row from a fixed layout. getItemViewType
 * picks the row kind from the entry's runtime type, onCreateViewHolder inflates the matching
 * layout for that kind, and onBindViewHolder fills only song rows. dataSource is the list object
 * passed in, so the owner can refill it in place and then notify the adapter.
 */
package pl.obvinia.ui.what_was_played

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
import pl.seldarel.shared.models.Song

/**
 * Adapter that is responsible for displaying history songs
 */
class WhatWasPlayedAdapter(
    private val context: Context,
    var dataSource: MutableList<Any>,
    private val fragment: WhatWasPlayedFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used only for song rows; banner rows inflate through the parent's own context instead.
     */
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType carries the ordinal produced by getItemViewType, so any value other than ITEM,
        // BANNER included, gets a banner holder.
        return if (viewType == ListViewType.ITEM.ordinal)
            ViewHolder(inflater.inflate(R.layout.list_item_played, parent, false) as RelativeLayout)
        else
            BannerViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Banner rows have nothing to bind, so the row kind is worked out again from the position
        // and only song rows are filled.
        if (getItemViewType(position) == ListViewType.ITEM.ordinal) {
            // The cast holds because getItemViewType returns ITEM only for entries that are a
            // Song.
            val item = getItem(position) as Song
            val artist = holder.itemView.findViewById<TextView>(R.id.radio_item_played_artist)
            val title = holder.itemView.findViewById<TextView>(R.id.radio_item_played_title)
            val cover = holder.itemView.findViewById<ImageView>(R.id.radio_item_played_cover)
            val playButton =
                holder.itemView.findViewById<ImageView>(R.id.radio_item_played_play_button)
            artist.text = item.artistsDescription
            title.text = item.name
            // The play button is hidden on every song row this adapter binds.
            playButton.visibility = View.GONE

            // When the song has no image, the placeholder drawable's resource id is loaded
            // instead, so a cover is always requested.
            val data = item.image ?: R.drawable.placeholder_eska2
            // Loads asynchronously and crops the image to a circle before setting it on the row's
            // ImageView.
            Coil.imageLoader(cover.context).enqueue(
                ImageRequest.Builder(cover.context)
                    .data(data)
                    .target(cover)
                    .transformations(CircleCropTransformation())
                    .build()
            )
        }
    }

    override fun getItemCount() = dataSource.size


    /**
     * Any entry that is not a Song, whatever its type, is shown as a banner.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is Song)
            ListViewType.ITEM.ordinal
        else
            ListViewType.BANNER.ordinal
    }

    fun getItem(position: Int): Any {
        return dataSource[position]
    }

    inner class ViewHolder(itemView: RelativeLayout) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds a banner row, which has no per-item data to bind.
     */
    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            fun from(parent: ViewGroup): BannerViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.list_banner, parent, false)
                return BannerViewHolder(view)
            }
        }
    }
}
