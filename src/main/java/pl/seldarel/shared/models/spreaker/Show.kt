/*
 * A podcast show from the host's listing; Gson maps the snake_case keys, and the wrappers mirror
 * response.items.
 */
package pl.seldarel.shared.models.spreaker

import com.google.gson.annotations.SerializedName

data class Show(
    @SerializedName("show_id") val showId: Long,
    val title: String,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("image_original_url") val imageOriginalUrl: String
)

data class ShowsMainResponse(val response: ShowsResponse)

data class ShowsResponse(val items: List<Show>)
