/*
 * A podcast show to open, with an optional episode of it.
 */
package pl.seldarel.shared.models

data class DeepLinkPodcastInfo(val showId: Long, val episodeId: Long?)
