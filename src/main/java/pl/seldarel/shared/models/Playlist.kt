package pl.seldarel.shared.models

/**
 * What a station plays: the songs before, the current one and the songs announced next.
 */
data class Playlist(
    val station: Station? = null,
    val currentSong: Song? = null,
    val previousSongs: List<Song>? = null,
    val nextSongs: List<Song>? = null
)
