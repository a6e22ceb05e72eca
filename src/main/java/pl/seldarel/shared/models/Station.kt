package pl.seldarel.shared.models

import pl.seldarel.shared.extensions.escapeNameForGemius

/**
 * A radio station. Items are the station's local variants (cities); citiesList names further
 * cities served by the same station.
 */
data class Station(
    val id: Int,
    val name: String,
    val image: String,
    val stream: String,
    val items: List<Station>? = null,
    val attributes: StationAttributes? = null
) {
    fun escapedName(): String = name.escapeNameForGemius()
}

data class StationAttributes(val citiesList: List<String>? = null)
