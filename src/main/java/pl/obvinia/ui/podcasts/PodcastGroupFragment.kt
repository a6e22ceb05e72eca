package pl.obvinia.ui.podcasts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.seldarel.shared.helpers.PodcastProvider
import pl.seldarel.shared.helpers.PodcastProviderListener
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.spreaker.Episode
import pl.seldarel.shared.player.StreamPlayerItemFactory

/**
 * A show's episodes (argument showId). With the optional episodeId argument that episode plays
 * once the episodes are ready.
 */
class PodcastGroupFragment : MainMenuFragment(), PodcastProviderListener {
    private val provider = PodcastProvider.getInstance()
    private lateinit var myView: View
    private var showId: Long = 0
    private var episodeId: Long? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        myView = inflater.inflate(R.layout.fragment_podcast_group, container, false)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SCREEN_PODCASTS_GROUP)
        showId = requireArguments().getLong("showId")
        episodeId = requireArguments().getLong("episodeId", -1).takeIf { it >= 0 }
        provider.addListener(this)
        showProgressBar()
        provider.fetchEpisodes(showId)
        return myView
    }

    override fun onDestroyView() {
        provider.removeListener(this)
        hideProgressBar()
        super.onDestroyView()
    }

    override fun episodesReady(list: List<Episode>) {
        hideProgressBar()
        myView.findViewById<RecyclerView>(R.id.podcastGroupListView).adapter =
            PodcastGroupAdapter(myView.context, list, this)
        episodeId?.let { id ->
            episodeId = null
            provider.getEpisodeWithId(id)?.let { playStreamEpisode(it) }
        }
    }

    fun playStreamEpisode(episode: Episode) {
        val show = provider.getShowWithId(episode.showId)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.PLAYER_PODCAST_PLAY, show?.title, episode.title)
        player?.playNewStream(StreamPlayerItemFactory().getItem(episode, show?.title))
    }
}
