// Stand-in for the data classes of the Gemius SDK's com.gemius.sdk.stream package.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.stream

/** The player's own settings, given to Player at creation. */
data class PlayerData(var volume: Int? = null, var resolution: String? = null)

/** Description of a program, registered with Player.newProgram. */
data class ProgramData(
    var name: String? = null,
    var duration: Int? = null,
    var programType: ProgramType? = null,
    var transmissionType: Int? = null,
    var programGenre: Int? = null,
    var transmissionChannel: String? = null,
    var transmissionStartTime: String? = null,
    var series: String? = null,
    var resolution: String? = null,
    var volume: Int? = null
) {
    enum class ProgramType { AUDIO }
}

/** Description of an ad, registered with Player.newAd. */
data class AdData(
    var name: String? = null,
    var duration: Int? = null,
    var adType: AdType? = null,
    var adFormat: Int? = null,
    var resolution: String? = null,
    var volume: Int? = null
) {
    enum class AdType { SPOT }
}

/** Data sent with a program event. */
data class EventProgramData(var autoPlay: Boolean? = null, var resolution: String? = null, var volume: Int? = null)

/** Data sent with an ad event. */
data class EventAdData(
    var autoPlay: Boolean? = null,
    var resolution: String? = null,
    var volume: Int? = null,
    var adDuration: Int? = null
)
