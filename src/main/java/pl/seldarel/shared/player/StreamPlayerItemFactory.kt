/*
 * Adapts stations and podcast episodes to StreamPlayerItem for StreamPlayer. Station items are
 * private live streams with no length, offset or parent. Episode items are public so StreamPlayer
 * can recognise them. They expose seconds derived from the episode's milliseconds and a position
 * that StreamPlayer's sendEvent writes.
 */
package pl.seldarel.shared.player

import pl.seldarel.shared.models.Station
import pl.seldarel.shared.models.spreaker.Episode

/** Makes the player's items from stations and episodes. */
class StreamPlayerItemFactory {
    fun getItem(station: Station): StreamPlayerItem = StationItem(station)

    fun getItem(episode: Episode, showTitle: String? = null): StreamPlayerItem = EpisodeItem(episode, showTitle)

    private class StationItem(val station: Station) : StreamPlayerItem {
        override fun getContent() = PlayerContent.STREAM
        override fun getTitle() = station.name
        override fun getSubtitle(): String? = null
        override fun getItemId() = station.id.toString()
        override fun getParentId(): String? = null
        // -1 marks a live stream, as StreamPlayerItem defines.
        override fun getLength() = -1
        override fun getOffset() = 0
        override fun getAnalyticName() = station.escapedName()
        override fun getUrl() = station.stream
    }

    /** The player keeps position up to date while the episode plays. */
    class EpisodeItem(val episode: Episode, private val showTitle: String?) : StreamPlayerItem {
        /**
         * Seconds; stays 0 until StreamPlayer sends the first event for this item.
         */
        var position = 0
        override fun getContent() = PlayerContent.PODCAST
        override fun getTitle() = episode.title
        override fun getSubtitle() = showTitle
        override fun getItemId() = episode.episodeId.toString()
        override fun getParentId() = episode.showId.toString()
        /**
         * Whole seconds: 754000 ms gives 754.
         */
        override fun getLength() = (episode.duration / 1000).toInt()
        override fun getOffset() = position
        override fun getAnalyticName() = episode.title
        override fun getUrl() = episode.playbackUrl
    }
}
