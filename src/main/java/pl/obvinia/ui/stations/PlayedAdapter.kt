package pl.obvinia.ui.stations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.CircleCropTransformation
import pl.obvinia.R
import pl.seldarel.shared.models.Song

/** The now-playing list: section labels (strings) and songs. */
class PlayedAdapter(private val context: Context, private var dataSource: List<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setDataSource(list: List<Any>) {
        dataSource = list
    }

    override fun getItemViewType(position: Int): Int = if (dataSource[position] is Song) SONG else LABEL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == SONG) R.layout.list_item_played else R.layout.list_item_played_header
        return ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataSource[position]
        if (item !is Song) {
            holder.itemView.findViewById<TextView>(R.id.played_header_title).text = item.toString()
            return
        }
        holder.itemView.findViewById<TextView>(R.id.radio_item_played_artist).text = item.artistsDescription
        holder.itemView.findViewById<TextView>(R.id.radio_item_played_title).text = item.name
        holder.itemView.findViewById<ImageView>(R.id.radio_item_played_play_button).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.radio_item_played_cover).load(item.image ?: R.drawable.placeholder_eska2) {
            transformations(CircleCropTransformation())
        }
    }

    override fun getItemCount(): Int = dataSource.size

    private companion object {
        const val LABEL = 0
        const val SONG = 1
    }
}
