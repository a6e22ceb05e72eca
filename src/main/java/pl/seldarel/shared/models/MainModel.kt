package pl.seldarel.shared.models

/**
 * The stations of the app's station group. rawStations is the list as downloaded; stations is the
 * list shown, whose first entry can be replaced by a saved or chosen station.
 */
class MainModel(val rawStations: List<Station>) {
    val stations: MutableList<Station> = rawStations.toMutableList()

    fun replaceFirstStationWith(station: Station) {
        if (stations.isEmpty()) stations.add(station) else stations[0] = station
    }

    /** Searches the stations and their local variants. */
    fun stationWithId(id: Int): Station? = find(rawStations, id)

    private fun find(list: List<Station>?, id: Int): Station? {
        list?.forEach { station ->
            if (station.id == id) return station
            find(station.items, id)?.let { return it }
        }
        return null
    }
}
