/*
 * Shows the hit list screen and lets the user vote by swiping song rows. onCreateView shows a
 * progress bar and starts an asynchronous download, and the callback, if the view still exists,
 * stores the HitList and calls prepareView. prepareView numbers the items, puts the first 20 into
 * dataSource, attaches ToplistAdapter and a swipe handler, and on first show runs a hint
 * animation. A left or right swipe records a vote in the activity's private preferences, keyed by
 * hit list id and song id, shows a toast, then redraws the row. hitList and listView are set only
 * on the response path, so voting depends on prepareView having run.
 */
package pl.obvinia.ui.toplist

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator

import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.seldarel.shared.extensions.runOnUiThread
import pl.seldarel.shared.models.HitList
import pl.seldarel.shared.models.HitListItem
import pl.seldarel.shared.network.EskaApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ToplistFragment : MainMenuFragment() {
    private lateinit var myView: View
    private lateinit var listView: RecyclerView
    /**
     * Set only when a response carries a body; saveVote and checkIsVoted read it to build vote
     * keys.
     */
    private lateinit var hitList: HitList

    lateinit var viewAdapter: RecyclerView.Adapter<*>
    /**
     * This same list object is handed to ToplistAdapter, so what is added here is what the adapter
     * shows.
     */
    private val dataSource = mutableListOf<Any>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        myView = inflater.inflate(R.layout.fragment_toplist, container, false)
        showProgressBar()
        downloadHitList()

        return myView
    }

    private fun downloadHitList() {
        EskaApiClient.INSTANCE.getHitList().enqueue(object : Callback<HitList> {
            override fun onResponse(call: Call<HitList>, response: Response<HitList>) {
                // A screen left meanwhile has no view to fill.
                view ?: return
                hideProgressBar()
                // A response without a body leaves the list empty, with the progress bar already
                // hidden.
                response.body()?.let {
                    hitList = it
                    prepareView()
                }
            }

            // A failed request only hides the progress bar; nothing is retried or shown.
            override fun onFailure(call: Call<HitList>, t: Throwable) {
                hideProgressBar()
            }
        })
    }

    override fun onDestroyView() {
        // The progress bar is hidden when the view is destroyed, whatever state the request is in.
        hideProgressBar()
        super.onDestroyView()
    }

    private fun prepareDataSource() {
        // Numbering is 1-based over the whole list before it is cut, so the first item gets 1 and
        // the twentieth 20; items past 20 are numbered but not added.
        hitList.items.forEachIndexed { index, item -> item.position = index+1 }
        dataSource.addAll(hitList.items.take(20))
    }

    private fun onboarding() {
        // The listener removes itself on its first call, so the hint runs once per registration.
        val layoutListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                listView.viewTreeObserver.removeOnPreDrawListener(this) // layout is now laid out completely
                // second row on screen is swiped back and forth to hint at voting
                val listItemView = listView.getChildAt(1)

                showCustomToastAtTop(context!!.getString(R.string.vote_info))

                val row = listItemView.findViewById<RelativeLayout>(R.id.hitlist_main_view)
                // The row moves 600 px right over 600 ms after a 500 ms delay, then to -600 px
                // over 1200 ms, then back to 0 over 600 ms, 2900 ms in all.
                val animationDuration = 600L
                val animationDistance = 600f
                row.animate()
                        .translationX(animationDistance) //move your view by X px on x-axis
                        .setDuration(animationDuration) // Set the duration
                        .setStartDelay(500)
                        .withEndAction {
                            row.animate()
                                    .translationX(-animationDistance) //move your view by X px on  x-axis
                                    .setDuration(animationDuration*2)
                                    .setStartDelay(0)
                                    .withEndAction {
                                        row.animate()
                                                .translationX(0f)
                                                .setDuration(animationDuration)
                                                .setStartDelay(0)
                                                .start()
                                    }
                                    .start()
                        }.start()
                // Returning true lets the current frame draw.
                return true
            }
        }
        listView.viewTreeObserver.addOnPreDrawListener(layoutListener)
    }

    fun prepareView() {
        prepareDataSource()

        val view = myView.findViewById<RecyclerView>(R.id.topListView)
        viewAdapter = ToplistAdapter(myView.context, dataSource)

        view.apply {
            adapter = viewAdapter
        }
        listView = view

        // The flag is read here and not changed anywhere in this fragment.
        if (myApplication.administrator.isFirstShowToplistFragment) {
            onboarding()
        }

        // Drag flags of 0 disable reordering, and both swipe directions call voteAction in the
        // same way.
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT) {

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                voteAction(viewHolder.adapterPosition)
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                // Banner rows get no background or icons, only the default swipe movement drawn by
                // super.
                val isBanner = viewHolder is ToplistAdapter.BannerViewHolder

                if (!isBanner) {
                    RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                            .addBackgroundColor(ContextCompat.getColor(myView.context, R.color.eskaOrange))
                            .addSwipeRightActionIcon(R.drawable.ic_upvote)
                            .addSwipeLeftActionIcon(R.drawable.ic_downvote)
                            .setIconHorizontalMargin(TypedValue.COMPLEX_UNIT_DIP, 32)
                            .create()
                            .decorate()
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }

        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper.attachToRecyclerView(listView)
    }

    private fun voteAction(position: Int) {
        // The adapter position indexes dataSource directly, because the adapter shows this very
        // list.
        val data = dataSource[position]
        if (data is HitListItem) {
            val voted = checkIsVoted(data.song.id)
            // checkIsVoted gives 1 once a vote for this list and song has been saved, otherwise 0.
            if (voted == 1) {
                context?.let { showCustomToast(it.getString(R.string.vote_already_voted)) }
            } else {
                saveVote(data.song.id)
                context?.let { showCustomToast(it.getString(R.string.vote_thank_for_vote)) }
            }
            // redraw the swiped row after the toast is shown
            Handler().postDelayed({
                runOnUiThread() {
                    // Rebinding the swiped row after 700 ms brings it back into view once the
                    // toast is up.
                    viewAdapter.notifyItemChanged(position)
                }
            }, 700)
        } else {
            // A swiped banner row gets no vote and is brought back at once.
            viewAdapter.notifyItemChanged(position)
        }
    }

    // votes are remembered per hit list and song id
    private fun saveVote(id: String) {
        // The ids are joined with "_", e.g. list id "7" and song id "12" give the key "7_12".
        // checkIsVoted must build the key the same way.
        val voteKey = hitList.id + "_" + id

        // Without an attached activity the vote is not stored; commit writes synchronously.
        val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE) ?: return
        with (sharedPref.edit()) {
            putInt(voteKey, 1)
            commit()
        }
    }

    private fun checkIsVoted(id: String): Int {
        val voteKey = hitList.id + "_" + id
        // A missing key or a missing activity both give 0, which counts as not voted.
        return activity?.getPreferences(Context.MODE_PRIVATE) ?.getInt(voteKey, 0) ?: 0
    }

}
