/*
 * Loads every Spreaker show once, then picks and orders a per-app subset of them and pushes that
 * subset to registered listeners. fetchShows downloads all shows, retrying every 3 seconds on
 * network failure, then fetchPodcastOrder asks an app-specific API for the show order. Whether
 * that request succeeds, returns an error or fails, prepareList resolves the ids against allShows
 * and notifies listeners. Episodes are fetched per show, cached for lookup by id and also
 * broadcast. All state lives in one shared instance, and fetchShows must run first because the
 * later steps read app.
 */
package pl.seldarel.shared.helpers

import android.os.Handler
import android.os.Looper
import pl.seldarel.shared.models.PodcastGroup
import pl.seldarel.shared.models.spreaker.Episode
import pl.seldarel.shared.models.spreaker.EpisodesMainResponse
import pl.seldarel.shared.models.spreaker.Show
import pl.seldarel.shared.models.spreaker.ShowsMainResponse
import pl.seldarel.shared.network.EskaApiClient
import pl.seldarel.shared.network.SpreakerApiClient
import pl.seldarel.shared.network.SuperExpressApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PodcastProvider {
    companion object {
        @JvmField val instance = PodcastProvider()
        fun getInstance() = instance
    }

    /**
     * Set by fetchShows and read by fetchPodcastOrder, getIdsForApp and the retry; reading it
     * before the first fetchShows throws UninitializedPropertyAccessException.
     */
    private lateinit var app: TimeApp

    /**
     * Once this is non-empty, fetchShows skips the download and only rebuilds the list.
     */
    private var allShows: List<Show> = listOf()

    /**
     * Show ids in display order, taken from the order API or from the hard-coded fallback; shows
     * is allShows filtered and ordered by them.
     */
    private var ids: List<Long> = listOf()
    private var shows: List<Show> = listOf()

    private val listeners: MutableSet<PodcastProviderListener> = mutableSetOf()

    private var episodes: List<Episode> = listOf()

    /**
     * A 200 reply replaces ids with the groups' non-null spreakerShowId values; every outcome
     * rebuilds and broadcasts, so listeners hear back even when ordering fails. An empty reply
     * leaves ids empty, which triggers the fallback ids.
     */
    private val podcastOrderResponse = object: Callback<List<PodcastGroup>> {
        override fun onResponse(call: Call<List<PodcastGroup>>, response: Response<List<PodcastGroup>>) {
            if (response.body() != null && response.code() == 200) {
                ids = response.body()!!.mapNotNull { it.spreakerShowId }
                prepareList()
            } else {
                prepareList()
            }
        }

        override fun onFailure(call: Call<List<PodcastGroup>>, t: Throwable) {
            prepareList()
        }
    }

    /**
     * A late listener gets the built list at once; an empty list is not replayed.
     */
    fun addListener(listener: PodcastProviderListener) {
        listeners.add(listener)
        if (shows.isNotEmpty()) {
            listener.showListReady(shows)
        }
    }

    fun removeListener(listener: PodcastProviderListener) {
        listeners.remove(listener)
    }

    /**
     * Searches only the result of the latest fetchEpisodes callback.
     */
    fun getEpisodeWithId(id: Long): Episode? {
        return episodes.firstOrNull { it.episodeId == id }
    }

    /**
     * When shows are already loaded, the app argument is ignored and the earlier app is kept.
     */
    fun fetchShows(app: TimeApp) {
        if (allShows.isNotEmpty()) {
            prepareList()
            return
        }

        this.app = app
        val apiCall = SpreakerApiClient.INSTANCE.getAllShows()
        apiCall.enqueue(object: Callback<ShowsMainResponse> {
            override fun onResponse(call: Call<ShowsMainResponse>, response: Response<ShowsMainResponse>) {
                // A reply without a body leaves allShows unchanged but still moves on to ordering.
                response.body()?.let {
                    allShows = it.response.items
                }
                fetchPodcastOrder()
            }

            // Only transport failures retry; an HTTP error response continues above instead.
            override fun onFailure(call: Call<ShowsMainResponse>, t: Throwable) {
                waitAndTryDownload()
            }
        })
    }

    /**
     * Overlapping calls are not matched to showId, so episodes holds whichever reply arrives last;
     * a missing body or a failure broadcasts an empty list.
     */
    fun fetchEpisodes(showId: Long) {
        val apiCall = SpreakerApiClient.INSTANCE.getEpisodes(showId)
        apiCall.enqueue(object: Callback<EpisodesMainResponse> {
            override fun onResponse(call: Call<EpisodesMainResponse>, response: Response<EpisodesMainResponse>) {
                response.body()?.let {
                    episodesReady(it.response.items)
                } ?: run {
                    episodesReady(listOf())
                }
            }

            override fun onFailure(call: Call<EpisodesMainResponse>, t: Throwable) {
                episodesReady(listOf())
            }
        })
    }

    /**
     * Searches the full download, not only the app's selected shows.
     */
    fun getShowWithId(showId: Long): Show? = allShows.firstOrNull { showId == it.showId }

    private fun showListReady(list: List<Show>) {
        listeners.forEach {
            it.showListReady(list)
        }
    }

    private fun episodesReady(list: List<Episode>) {
        episodes = list
        listeners.forEach {
            it.episodesReady(list)
        }
    }

    private fun fetchPodcastOrder() {
        // Every TimeApp has a branch, so each call enqueues one order request.
        when (app) {
            TimeApp.RadioEska -> {
                val apiCall = EskaApiClient.INSTANCE.getPodcasts()
                apiCall.enqueue(podcastOrderResponse)
            }
            TimeApp.EskaRock -> {
                val apiCall = SuperExpressApiClient.INSTANCE.getPodcasts()
                apiCall.enqueue(podcastOrderResponse)
            }
            TimeApp.SuperNova -> {
                val apiCall = SuperExpressApiClient.INSTANCE.getSuperNovaPodcasts()
                apiCall.enqueue(podcastOrderResponse)
            }
            TimeApp.VoxFm -> {
                val apiCall = SuperExpressApiClient.INSTANCE.getVoxPodcasts()
                apiCall.enqueue(podcastOrderResponse)
            }
            TimeApp.VibeFm -> {
                val apiCall = SuperExpressApiClient.INSTANCE.getVibePodcasts()
                apiCall.enqueue(podcastOrderResponse)
            }
        }
    }

    /**
     * The rebuild must come first because showListReady sends the new shows.
     */
    private fun prepareList() {
        prepareShowList()
        showListReady(shows)
    }

    /**
     * Runs on the main looper after 3000 ms with the same app, with no limit on attempts.
     */
    private fun waitAndTryDownload() {
        Handler(Looper.getMainLooper()).postDelayed({
            fetchShows(app)
        }, 3000)
    }

    /**
     * Fallback order, used only when ids is still empty.
     */
    private fun getIdsForApp() {
        ids = when (app) {
            TimeApp.RadioEska -> listOf(5024463, 5067802, 5024465, 5503801, 554305)
            TimeApp.EskaRock -> listOf(4672025, 5527485, 5284488, 4968074)
            TimeApp.SuperNova -> listOf(5079735, 5083786, 5417933, 4917718, 5420395, 4902045, 4903616, 4912102, 5482087, 4902041, 4910489)
            TimeApp.VoxFm -> listOf(5581202, 5002100, 4995881, 4991860, 4979098, 5317448, 4994765, 4995704, 4995732, 5425765)
            TimeApp.VibeFm -> listOf(4995881, 4912102, 5067802)
        }
    }

    /**
     * Keeps the order of ids and drops ids missing from allShows: ids [5, 9, 7] with shows 7 and 9
     * loaded gives [9, 7]. The fallback written into ids stays for later rebuilds.
     */
    private fun prepareShowList() {
        val array = mutableListOf<Show>()

        if (ids.isEmpty()) {
            getIdsForApp()
        }

        ids.forEach {
            getShowWithId(it)?.let { show ->
                array.add(show)
            }
        }

        shows = array
    }
}
