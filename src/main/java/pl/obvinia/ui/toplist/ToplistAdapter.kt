/*
 * Feeds a RecyclerView from a mixed list in which each HitListItem becomes a song row and any
 * other object becomes a banner row. getItemViewType picks the row kind from the runtime type, and
 * onCreateViewHolder inflates the layout that matches that ordinal. onBindViewHolder fills only
 * song rows: the position number, title, artists, a circle-cropped cover loaded through Coil, and
 * a movement icon chosen from the sign of balance. Banner rows are inflated but never bound. The
 * adapter reads the list reference it was given, so changes to that list must be reported to it
 * from outside.
 */
package pl.obvinia.ui.toplist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import pl.obvinia.R
import pl.seldarel.shared.models.HitListItem
import pl.seldarel.shared.models.ListViewType

class ToplistAdapter(
    private val context: Context,
    private val dataSource: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken from the constructor context and used only for song rows; banner rows inflate through
     * their parent's context instead.
     */
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Carries a list_banner view with no data bound to it; from() inflates with attachToRoot false
     * because RecyclerView attaches the row itself.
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

    /**
     * Holds no view fields, so onBindViewHolder looks the child views up by id on every bind.
     */
    inner class ViewHolder(itemView: RelativeLayout) : RecyclerView.ViewHolder(itemView)

    /**
     * Every viewType other than the ITEM ordinal falls to the banner branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == ListViewType.ITEM.ordinal) {
            val view = inflater.inflate(R.layout.list_item_hitlist, parent, false) as RelativeLayout
            ViewHolder(view)
        } else {
            BannerViewHolder.from(parent)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Banner positions skip binding entirely.
        if (getItemViewType(position) == ListViewType.ITEM.ordinal) {
            // The cast holds because getItemViewType returns ITEM only for HitListItem entries.
            val hitListItem = getItem(position) as HitListItem

            val tvPosition = holder.itemView.findViewById<TextView>(R.id.hitlist_list_position)
            val tvTitle = holder.itemView.findViewById<TextView>(R.id.hitlist_list_title)
            val tvArtist = holder.itemView.findViewById<TextView>(R.id.hitlist_list_artist)
            val pbOrder = holder.itemView.findViewById<ProgressBar>(R.id.hitlist_list_progressBar)
            val ivCover = holder.itemView.findViewById<ImageView>(R.id.hitlist_list_cover)
            val ivBalance = holder.itemView.findViewById<ImageView>(R.id.hitlist_list_balance)

            tvPosition.text = hitListItem.position.toString()
            tvTitle.text = hitListItem.song.name
            tvArtist.text = hitListItem.song.artistsDescription

            // The progress bar is hidden on every bind, so a reused row never shows it.
            pbOrder.visibility = View.GONE

            val image = hitListItem.song.image
            val imageLoader = Coil.imageLoader(ivCover.context)
            val request = ImageRequest.Builder(ivCover.context)
                    .data(image)
                    .target(ivCover)
                    .transformations(CircleCropTransformation())
                    .build()
            // Loading is asynchronous; the cover appears in ivCover once Coil finishes.
            imageLoader.enqueue(request)

            // arrow icon showing how the song moved on the list
            if (hitListItem.balance < 0) {
                // A negative balance, e.g. -2, gives the down icon; 0 takes the next branch and
                // any positive value, e.g. 3, the up icon.
                val icon = R.drawable.ic_down_ico
                val balanceImageLoader = Coil.imageLoader(ivBalance.context)
                val balanceRequest = ImageRequest.Builder(ivBalance.context)
                        .data(icon)
                        .target(ivBalance)
                        .build()
                balanceImageLoader.enqueue(balanceRequest)
            } else if (hitListItem.balance == 0) {
                val icon = R.drawable.ic_stop_ico
                val balanceImageLoader = Coil.imageLoader(ivBalance.context)
                val balanceRequest = ImageRequest.Builder(ivBalance.context)
                        .data(icon)
                        .target(ivBalance)
                        .build()
                balanceImageLoader.enqueue(balanceRequest)
            } else {
                val icon = R.drawable.ic_up_ico
                val balanceImageLoader = Coil.imageLoader(ivBalance.context)
                val balanceRequest = ImageRequest.Builder(ivBalance.context)
                        .data(icon)
                        .target(ivBalance)
                        .build()
                balanceImageLoader.enqueue(balanceRequest)
            }
        }
    }

    /**
     * Decided by type on every call; both RecyclerView and onBindViewHolder rely on it to agree
     * with the cast.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is HitListItem) {
            ListViewType.ITEM.ordinal
        } else {
            ListViewType.BANNER.ordinal
        }
    }

    override fun getItemCount(): Int = dataSource.size

    /**
     * Positions outside 0 until dataSource.size throw, as list indexing does.
     */
    fun getItem(position: Int): Any = dataSource[position]
}
