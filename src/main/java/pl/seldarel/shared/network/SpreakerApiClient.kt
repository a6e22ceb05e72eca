/*
 * Declares the podcast host's show and episode endpoints and one lazily built shared service under
 * the name spreaker; episodes are fetched per show id.
 */
package pl.seldarel.shared.network

import pl.seldarel.shared.R
import pl.seldarel.shared.models.spreaker.EpisodesMainResponse
import pl.seldarel.shared.models.spreaker.ShowsMainResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/** The podcast host: shows and their episodes. */
interface SpreakerApi {
    @GET("v2/shows")
    fun getAllShows(): Call<ShowsMainResponse>

    @GET("v2/shows/{showId}/episodes")
    fun getEpisodes(@Path("showId") showId: Long): Call<EpisodesMainResponse>
}

class SpreakerApiClient {
    companion object {
        /**
         * Built on first access, which fixes the base URL from then on.
         */
        val INSTANCE: SpreakerApi by lazy { ApiClientFactory.create(SpreakerApi::class.java, "spreaker", R.string.spreaker_api_url) }
    }
}
