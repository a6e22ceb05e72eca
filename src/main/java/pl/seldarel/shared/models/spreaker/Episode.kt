/*
 * A podcast episode as the host's JSON names its fields, with Gson mapping the snake_case keys
 * onto properties. The two wrappers mirror the nesting response.items of the episodes answer.
 */
package pl.seldarel.shared.models.spreaker

import com.google.gson.annotations.SerializedName

data class Episode(
    @SerializedName("episode_id") val episodeId: Long,
    @SerializedName("show_id") val showId: Long,
    val title: String,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("image_original_url") val imageOriginalUrl: String,
    /** Milliseconds. */
    val duration: Long,
    @SerializedName("playback_url") val playbackUrl: String
) {
    /** "m:ss", or "h:mm:ss" from an hour on: 754000 ms gives "12:34". */
    fun durationDescription(): String {
        // Integer division drops leftover milliseconds, so 754999 ms still gives 754 s.
        val seconds = duration / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }
}

data class EpisodesMainResponse(val response: EpisodesResponse)

data class EpisodesResponse(val items: List<Episode>)
