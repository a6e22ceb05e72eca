/*
 * Declares endpoints returning podcast order lists, a general one and three named variants, and
 * one lazily built shared service under the name superexpress.
 */
package pl.seldarel.shared.network

import pl.seldarel.shared.R
import pl.seldarel.shared.models.PodcastGroup
import retrofit2.Call
import retrofit2.http.GET

/** The podcast order of the group's other apps. */
interface SuperExpressApi {
    @GET("podcasts")
    fun getPodcasts(): Call<List<PodcastGroup>>

    @GET("podcasts/supernova")
    fun getSuperNovaPodcasts(): Call<List<PodcastGroup>>

    @GET("podcasts/vox")
    fun getVoxPodcasts(): Call<List<PodcastGroup>>

    @GET("podcasts/vibe")
    fun getVibePodcasts(): Call<List<PodcastGroup>>
}

class SuperExpressApiClient {
    companion object {
        /**
         * As with the other clients, the base URL is fixed at first access.
         */
        val INSTANCE: SuperExpressApi by lazy {
            ApiClientFactory.create(SuperExpressApi::class.java, "superexpress", R.string.superexpress_api_url)
        }
    }
}
