/*
 * Callback for anything that needs to react when a station's playlist changes or is cleared.
 */
package pl.seldarel.shared.helpers.playlist

import pl.seldarel.shared.models.Playlist

interface StationPlaylistServiceListener {
    fun playlistDidChange(playlist: Playlist?)
}
