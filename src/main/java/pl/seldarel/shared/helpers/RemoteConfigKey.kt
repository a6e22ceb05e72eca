/*
 * Maps each remote configuration setting to its string key.
 */
package pl.seldarel.shared.helpers

enum class RemoteConfigKey(val key: String) {
    TOP_INFO_BANNER("top_info_banner"),
    SAVE_FAVOURITE_STATION("save_favourite_station")
}
