package pl.seldarel.shared.helpers.playlist

import pl.seldarel.shared.models.Playlist

/** Turns a playlist into the rows of the now-playing list. */
class PlaylistHelper(val playlist: Playlist) {
    /**
     * The sections before, now and next, each a label followed by its songs; a section with no
     * songs is left out. The songs before are listed oldest first, or newest first when asked.
     */
    fun prepareSpecialPlaylist(newestFirst: Boolean, labels: PlaylistLabels): List<Any> {
        val list = mutableListOf<Any>()
        val before = playlist.previousSongs.orEmpty()
        if (before.isNotEmpty()) {
            list.add(labels.before)
            list.addAll(if (newestFirst) before.reversed() else before)
        }
        playlist.currentSong?.let {
            list.add(labels.now)
            list.add(it)
        }
        val next = playlist.nextSongs.orEmpty()
        if (next.isNotEmpty()) {
            list.add(labels.next)
            list.addAll(next)
        }
        return list
    }
}
