/*
 * Keeps one favourite station id in private shared preferences and resolves it through the main
 * model. Saving also puts the station first in the model and triggers a refresh, even when only 0
 * is stored. Turning saveFavStation off writes 0 and makes savedStation return null.
 */
package pl.seldarel.shared.helpers

import android.content.Context
import android.content.SharedPreferences
import pl.seldarel.shared.models.Station

class SavedStationManager(val context: Context) {
    private val MY_SAVED_PREF = "MY_SAVED_SHARED_PREF"
    private val SAVED_STATION = "SAVED_STATION"

    private var sharedPref: SharedPreferences = context.getSharedPreferences(MY_SAVED_PREF, Context.MODE_PRIVATE)

    /**
     * Starts as true on every new instance; the flag itself is not stored.
     */
    var saveFavStation: Boolean = true
        set(value) {
            field = value
            if (!value) clearSavedStation()
        }

    val isSavedStation: Boolean
        get() = savedStation != null

    fun saveStation(station: Station) {
        var stationId = station.id
        // 0 is also the default that savedStation reads when nothing was stored.
        if (!saveFavStation) stationId = 0

        val editor = sharedPref.edit()
        editor.putInt(SAVED_STATION, stationId)
        editor.commit()

        AppAdministrator.instance.mainModel?.replaceFirstStationWith(station)
        AppAdministrator.instance.modelRefreshed()
    }

    val savedStation: Station?
        get() {
            if (!saveFavStation) return null
            val stationId = sharedPref.getInt(SAVED_STATION, 0)
            AppAdministrator.instance.mainModel?.stationWithId(stationId)?.let {
                return it
            }
            return null
        }

    private fun clearSavedStation() {
        val editor = sharedPref.edit()
        editor.putInt(SAVED_STATION, 0)
        editor.commit()
    }
}
