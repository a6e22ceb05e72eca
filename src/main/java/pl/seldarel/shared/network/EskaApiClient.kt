/*
 * Declares the radio API's endpoints as Retrofit calls and exposes one shared service, built on
 * first use through ApiClientFactory under the name eska. Each method returns an unstarted Call
 * that the caller enqueues or executes.
 */
package pl.seldarel.shared.network

import pl.seldarel.shared.R
import pl.seldarel.shared.models.ContestResponse
import pl.seldarel.shared.models.HitList
import pl.seldarel.shared.models.Playlist
import pl.seldarel.shared.models.PodcastGroup
import pl.seldarel.shared.models.Song
import pl.seldarel.shared.models.Station
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The radio API: stations, now playing, played history, contests, hit list, podcast order. */
interface EskaApi {
    @GET("stations/{groupId}")
    fun getStations(@Path("groupId") groupId: Int): Call<List<Station>>

    @GET("playlist/{stationId}")
    fun getPlaylist(@Path("stationId") stationId: Int): Call<Playlist>

    /**
     * Hour and date travel as query parameters beside the station id in the path.
     */
    @GET("played/{stationId}")
    fun getWasPlayed(@Path("stationId") stationId: Int, @Query("hour") hour: Int, @Query("date") date: String): Call<List<Song>>

    @GET("contests/{id}")
    fun getContest(@Path("id") id: Int): Call<ContestResponse>

    @GET("hitlist")
    fun getHitList(): Call<HitList>

    @GET("podcasts")
    fun getPodcasts(): Call<List<PodcastGroup>>
}

class EskaApiClient {
    companion object {
        /**
         * Created on first access, so the api.base.url property takes effect only if it is set
         * before then.
         */
        val INSTANCE: EskaApi by lazy { ApiClientFactory.create(EskaApi::class.java, "eska", R.string.eska_api_url) }
    }
}
