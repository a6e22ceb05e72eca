package pl.seldarel.shared.helpers

import pl.seldarel.shared.models.MainModel
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.network.EskaApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface MainModelManagerListener {
    fun mainModelReady()
    fun mainModelFailed()
}

/** Downloads the stations of a station group into the main model. */
class MainModelManager {
    var listener: MainModelManagerListener? = null
    lateinit var model: MainModel

    fun fetchMainModel(stationGroupId: Int) {
        EskaApiClient.INSTANCE.getStations(stationGroupId).enqueue(object : Callback<List<Station>> {
            override fun onResponse(call: Call<List<Station>>, response: Response<List<Station>>) {
                val stations = response.body()
                if (response.isSuccessful && !stations.isNullOrEmpty()) {
                    model = MainModel(stations)
                    listener?.mainModelReady()
                } else {
                    listener?.mainModelFailed()
                }
            }

            override fun onFailure(call: Call<List<Station>>, t: Throwable) {
                listener?.mainModelFailed()
            }
        })
    }
}
