package pl.seldarel.shared.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import pl.seldarel.shared.R
import pl.seldarel.shared.models.Contest

/** The contests: a card with the picture and title, and a terms button. */
class ContestAdapter(val context: Context, var dataSource: List<Contest>) :
    RecyclerView.Adapter<ContestAdapter.ViewHolder>() {
    private var onItemClick: ((Contest) -> Unit)? = null
    private var onTermsClick: ((Contest) -> Unit)? = null

    fun setOnItemClick(listener: (Contest) -> Unit) {
        onItemClick = listener
    }

    fun setOnTermsClick(listener: (Contest) -> Unit) {
        onTermsClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_contest, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contest = dataSource[position]
        holder.itemView.findViewById<TextView>(R.id.contest_item_title).text = contest.title
        holder.itemView.findViewById<ImageView>(R.id.contest_item_image).load(contest.image)
    }

    override fun getItemCount(): Int = dataSource.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onItemClick?.invoke(dataSource[adapterPosition]) }
            itemView.findViewById<Button>(R.id.contest_item_terms).setOnClickListener {
                onTermsClick?.invoke(dataSource[adapterPosition])
            }
        }
    }
}
