/*
 * Shows a list of Show items in a RecyclerView as cards with a rounded cover image, a title and a
 * subtitle, coloured from a BasicStyle. The row layout is chosen from the app target when each
 * holder is created. Every bind looks up its views by id, so both layouts must contain the same
 * ids. Taps go through the ViewHolder to the settable onItemClick callback, which receives the
 * Show at the tapped position.
 */
package pl.seldarel.shared.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import pl.seldarel.shared.R
import pl.seldarel.shared.extensions.colorResource
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.helpers.TimeApp
import pl.seldarel.shared.models.ListViewType
import pl.seldarel.shared.models.spreaker.Show
import pl.seldarel.shared.models.style.BasicStyle

class PodcastListAdapter(val context: Context, var dataSource: List<Show>, val style: BasicStyle = BasicStyle(R.color.white, R.color.black)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken from the given context once and reused for every row.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the VibeFm target gets its own row layout; every other target uses the default one,
        // and both are bound through the same ids below.
        return if (AppAdministrator.getInstance().appTarget == TimeApp.VibeFm) {
            val layout: View = inflater.inflate(R.layout.list_item_podcast_vibe, parent, false)
            ViewHolder(layout)
        } else {
            val layout: View = inflater.inflate(R.layout.list_item_podcast, parent, false)
            ViewHolder(layout)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // dataSource holds only Show, so the cast holds for any valid position; a position outside
        // 0 until size throws from getItem.
        val item = getItem(position) as Show
        // The row itself is made transparent so that only the card shows the style colour.
        holder.itemView.setBackgroundColor(context.colorResource(R.color.transparent))

        holder.itemView.findViewById<CardView>(R.id.podcast_list_item_card).setCardBackgroundColor(context.colorResource(style.backgroundColor))
        // The subtitle only gets the font colour; its text is not set here, so it keeps what the
        // layout gives it.
        holder.itemView.findViewById<TextView>(R.id.podcast_list_item_subtitle).setTextColor(context.colorResource(style.fontColor))
        holder.itemView.findViewById<TextView>(R.id.podcast_list_item_title).apply {
            setTextColor(this@PodcastListAdapter.context.colorResource(style.fontColor))
            text = item.title
        }
        holder.itemView.findViewById<ImageView>(R.id.podcast_list_item_image).apply {
            setBackgroundColor(this@PodcastListAdapter.context.colorResource(R.color.transparent))
            val url = item.imageOriginalUrl
            // Coil is driven with the image view's own context here
            val imageLoader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                    .data(url)
                    .target(this)
                    .transformations(RoundedCornersTransformation(60f, 60f, 60f, 60f))
                    .build()
            // The request is enqueued rather than run, so the bind returns at once and the image
            // arrives later.
            imageLoader.enqueue(request)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every position reports the same view type, so all rows share one holder pool.
        return ListViewType.ITEM.ordinal
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    fun getItem(position: Int): Any? {
        return dataSource[position]
    }

    /**
     * While this is null, taps are ignored.
     */
    var onItemClick: ((Show) -> Unit)? = null

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The item is looked up at tap time by adapterPosition, so the callback gets the
                // Show now at that row rather than the one bound earlier.
                onItemClick?.invoke(getItem(adapterPosition) as Show)
            }
        }
    }
}
