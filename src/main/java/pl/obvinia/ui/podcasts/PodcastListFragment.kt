/*
 * Lists podcast shows fetched through the shared PodcastProvider and opens a show's episode group
 * when one is tapped. The fragment registers itself as the provider's listener while its view
 * exists and requests the shows with the progress bar up. It builds the adapter when showListReady
 * delivers the list. Tapping a show navigates to the group screen with the show's showId in the
 * arguments.
 */
package pl.obvinia.ui.podcasts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.seldarel.shared.adapters.PodcastListAdapter
import pl.seldarel.shared.helpers.PodcastProvider
import pl.seldarel.shared.helpers.PodcastProviderListener
import pl.seldarel.shared.helpers.TimeApp
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.ScreenName
import pl.seldarel.shared.models.spreaker.Show

class PodcastListFragment : MainMenuFragment(), PodcastProviderListener {

    private val provider = PodcastProvider.getInstance()
    private var listView: RecyclerView? = null
    private var viewAdapter: RecyclerView.Adapter<*>? = null
    private var dataSource: List<Show> = emptyList()
    private lateinit var myView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        myView = inflater.inflate(R.layout.fragment_podcasts_list, container, false)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SCREEN_PODCASTS_LIST)
        // Registering before the fetch lets a list delivered during fetchShows reach this
        // fragment. The registration is undone in onDestroyView, so later callbacks do not touch a
        // stale myView.
        provider.addListener(this)
        downloadPodcasts()
        return myView
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().sendScreen(ScreenName.PODCASTS_LIST)
    }

    override fun onDestroyView() {
        provider.removeListener(this)
        hideProgressBar()
        super.onDestroyView()
    }

    private fun downloadPodcasts() {
        showProgressBar()
        provider.fetchShows(TimeApp.SuperNova)
    }

    private fun prepareView() {
        val viewLocal: RecyclerView = myView.findViewById(R.id.podcastListView)
        viewAdapter = PodcastListAdapter(
            context = myView.context,
            dataSource = dataSource
        )
        (viewAdapter as PodcastListAdapter).onItemClick = {
            val bundle = Bundle()
            bundle.putLong("showId", it.showId)
            viewLocal.findNavController().navigate(R.id.action_navigation_podcasts_to_navigation_podcasts_group, bundle)
        }
        viewLocal.adapter = viewAdapter
        listView = viewLocal
    }

    /**
     * Each delivery replaces dataSource and builds a new adapter instead of updating the old one.
     */
    override fun showListReady(list: List<Show>) {
        hideProgressBar()
        dataSource = list
        prepareView()
    }
}
