package pl.seldarel.shared.helpers.playlist

import android.os.Handler
import android.os.Looper
import pl.seldarel.shared.models.Playlist
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.network.EskaApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Watches what one station plays: asks the radio API at once and then every 30 s, and tells the
 * listener each time. Observing another station replaces the watched one.
 */
class StationPlaylistService {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: StationPlaylistServiceListener? = null
    private var station: Station? = null
    var observedPlaylistHelper: PlaylistHelper? = null
        private set

    private val refresh = Runnable { station?.let { download(it) } }

    fun setStationPlaylistListener(listener: StationPlaylistServiceListener?) {
        this.listener = listener
    }

    fun observeStation(station: Station) {
        if (this.station?.id != station.id) observedPlaylistHelper = null
        this.station = station
        handler.removeCallbacks(refresh)
        download(station)
    }

    fun stopObserving() {
        handler.removeCallbacks(refresh)
        station = null
    }

    private fun download(station: Station) {
        EskaApiClient.INSTANCE.getPlaylist(station.id).enqueue(object : Callback<Playlist> {
            override fun onResponse(call: Call<Playlist>, response: Response<Playlist>) {
                // An answer for a station no longer watched is dropped.
                if (this@StationPlaylistService.station?.id != station.id) return
                response.body()?.let { playlist ->
                    observedPlaylistHelper = PlaylistHelper(playlist)
                    listener?.playlistDidChange(playlist)
                }
                scheduleNext()
            }

            override fun onFailure(call: Call<Playlist>, t: Throwable) {
                if (this@StationPlaylistService.station?.id == station.id) scheduleNext()
            }
        })
    }

    private fun scheduleNext() {
        handler.removeCallbacks(refresh)
        handler.postDelayed(refresh, REFRESH_MS)
    }

    private companion object {
        const val REFRESH_MS = 30_000L
    }
}
