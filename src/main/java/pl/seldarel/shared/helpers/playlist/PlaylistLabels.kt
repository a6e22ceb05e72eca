package pl.seldarel.shared.helpers.playlist

/** Section titles of the now-playing list. */
data class PlaylistLabels(val before: String, val now: String, val next: String)
