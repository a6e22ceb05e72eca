/*
 * Robolectric tests of the podcast tab. The first test checks that shows are listed in the
 * server's order, then opens a show and plays its first episode. The second test sets the static
 * ApiStubServer.emptyPodcastOrder flag, so PodcastProvider has to fall back to its built-in order.
 * The flag is reset in finally so that later tests get the normal order.
 */
package pl.obvinia

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.obvinia.ui.podcasts.PodcastGroupFragment
import pl.obvinia.ui.podcasts.PodcastListFragment
import pl.obvinia.ui.stations.StationsFragment
import pl.seldarel.shared.adapters.PodcastListAdapter
import pl.seldarel.shared.helpers.PodcastProvider
import pl.seldarel.shared.helpers.PodcastProviderListener
import pl.seldarel.shared.helpers.TimeApp
import pl.seldarel.shared.models.spreaker.Show
import pl.seldarel.shared.network.SuperExpressApiClient
import pl.seldarel.shared.player.PlayerContent
import pl.seldarel.shared.player.PlayerState
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class PodcastsTest {
    @Test
    fun showsInTheServersOrderThenEpisodesThenPlayback() {
        val main = AppHost.start()
        val left = AppHost.openTab<PodcastListFragment>(main, R.id.navigation_podcasts)
            .requireView().findViewById<RecyclerView>(R.id.podcastListView)
        AppHost.idleUntil { left.adapter != null }
        // The adapter of the first visit is kept, so the test can later check that it was not
        // replaced.
        val leftAdapter = left.adapter
        // A list screen that was left gets no later lists.
        AppHost.openTab<StationsFragment>(main, R.id.navigation_radio)
        val list = AppHost.openTab<PodcastListFragment>(main, R.id.navigation_podcasts)
            .requireView().findViewById<RecyclerView>(R.id.podcastListView)
        AppHost.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // assertSame shows that the RecyclerView of the screen that was left still holds its first
        // adapter after the second visit loaded its lists.
        assertSame(leftAdapter, left.adapter)
        // The expected order comes from calling the API directly. mapNotNull drops entries without
        // a spreakerShowId, and those entries are expected to be absent from the list as well.
        val order = SuperExpressApiClient.INSTANCE.getSuperNovaPodcasts().execute().body()!!.mapNotNull { it.spreakerShowId }
        assertEquals(order, (list.adapter as PodcastListAdapter).dataSource.map { it.showId })

        // The click picks the second show, and its id order[1] is checked against the player's
        // parent id below.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHost.idleUntil { main.navController.currentDestination?.id == R.id.navigation_podcasts_group }
        val episodes = AppHost.currentScreen<PodcastGroupFragment>(main).requireView().findViewById<RecyclerView>(R.id.podcastGroupListView)
        AppHost.idleUntil { (episodes.adapter?.itemCount ?: 0) > 0 }
        episodes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.radio_item_played_play_button).performClick()
        val player = main.player!!
        val states = mutableListOf<PlayerState>()
        // A LiveData observer added with observeForever receives the current value at once, so
        // states also holds whatever state was already set before playback reaches PLAYING.
        player.state.observeForever { states.add(it) }
        assertEquals(PlayerContent.PODCAST, player.content)
        assertEquals(order[1].toString(), player.item!!.getParentId())
        AppHost.idleUntil { PlayerState.PLAYING in states }
    }

    @Test
    fun withoutAnOrderFromTheServerTheBuiltInOrderKeepsTheShowsThatExist() {
        // The property is read only for its effect, before the flag below changes what the server
        // answers.
        AppHost.server
        ApiStubServer.emptyPodcastOrder = true
        try {
            var shows: List<Show>? = null
            val provider = PodcastProvider()
            provider.addListener(object : PodcastProviderListener {
                override fun showListReady(list: List<Show>) { shows = list }
            })
            provider.fetchShows(TimeApp.SuperNova)
            AppHost.idleUntil { shows != null }
            // The comparison is ordered, so the fallback must give both the right shows and the
            // right sequence.
            assertEquals(listOf(5079735L, 5083786, 5417933, 4917718, 5420395, 4902045), shows!!.map { it.showId })
        } finally {
            ApiStubServer.emptyPodcastOrder = false
        }
    }
}
