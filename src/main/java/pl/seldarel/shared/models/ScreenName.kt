/*
 * Screens of the app, each paired with a fixed path-like string name.
 */
package pl.seldarel.shared.models

enum class ScreenName(val screenName: String) {
    START("start"),
    CONTACT("kontakt"),
    CONTEST("konkursy"),
    PODCASTS_LIST("podcasty/lista"),
    RADIO("radio"),
    WHAT_WAS_PLAYED("co_bylo_grane")
}
