/*
 * Builds a city picker for a station and saves the station the user picks.
 * showStationListWithStation flattens the station, its items and their citiesList entries into
 * name and id rows. show lists the rows in an AlertDialog, and a tap hands the row's id to
 * saveStation. saveStation looks the station up in the main model, stores it, logs an analytics
 * event and notifies the listener.
 */
package pl.seldarel.shared.ui

import android.app.AlertDialog
import android.content.Context
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.Station

class StationListView(val context: Context, val listener: StationListViewListener?) {

    fun showStationListWithStation(station: Station) {
        val arrayListStation = ArrayList<StationListItem>()
        // Null items leaves every row list empty, so no dialog appears; otherwise the station
        // itself goes first, ahead of its items.
        val arrayList = station.items?.toMutableList()
        arrayList?.add(0, station)
        arrayList?.forEach {
            arrayListStation.add(StationListItem(it.name, it.id))
        }

        // City rows reuse their station's id, so picking a city saves that station.
        arrayList?.forEach { station ->
            station.attributes?.citiesList?.forEach {
                arrayListStation.add(StationListItem(it, station.id))
            }
        }

        // A single row leaves nothing to choose, so the dialog opens only for two or more rows.
        if (arrayListStation.size > 1) {
            show(arrayListStation)
        }
    }

    fun show(stations: List<StationListItem>) {
        val names = stations.map {
            it.name
        }
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Wybierz miasto")
        dialog.setItems(names.toTypedArray<CharSequence>()) { dialog, which ->
            saveStation(stations[which].id)
        }
        dialog.create().show()
    }

    private fun saveStation(id: Int) {
        val station = AppAdministrator.getInstance().mainModel?.stationWithId(id)
        // An id missing from the model does nothing: nothing is saved, logged or reported.
        station?.let {
            AppAdministrator.getInstance().savedStationManager.saveStation(station)
            AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SELECT_CITY, station.escapedName())
            listener?.stationSelected(station)
        }
    }
}
