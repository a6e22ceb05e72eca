/*
 * UI callbacks and a station list row holding name and id.
 */
package pl.seldarel.shared.ui

import pl.seldarel.shared.models.Station

interface PlayerViewListener

interface StationListViewListener {
    fun stationSelected(station: Station)
}

data class StationListItem(val name: String, val id: Int)
