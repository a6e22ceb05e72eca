package pl.seldarel.shared.helpers

import pl.seldarel.shared.models.spreaker.Episode
import pl.seldarel.shared.models.spreaker.Show

interface PodcastProviderListener {
    fun showListReady(list: List<Show>) {}
    fun episodesReady(list: List<Episode>) {}
}
