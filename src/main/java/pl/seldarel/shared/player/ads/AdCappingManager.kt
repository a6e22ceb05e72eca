/*
 * Decides whether an ad may play for a stream, from the time of the last ad, the stream it played
 * on and whether the user stopped playback.
 */
package pl.seldarel.shared.player.ads

import java.util.Date

class AdCappingManager {

    /**
     * Null until the first ad, so the first call to playAd always allows one.
     */
    var lastPlayedAdTime: Date? = null

    var lastStreamPlayedWithAd: String? = null

    var stoppedByUser: Boolean = false

    private val CAPPING_GLOBAL = 600 // sec
    private val CAPPING_STREAM = 1200 // sec

    fun setCappingNow() {
        lastPlayedAdTime = Date()
        lastStreamPlayedWithAd = ""
    }

    /**
     * Same stream needs a user stop and 1200 s, clearing the flag even when refused; another
     * stream needs 600 s. Example: 700 s later, another stream gives true, the same stopped stream
     * false.
     */
    fun playAd(streamUrl: String): Boolean {
        val capping: Int

        if (lastPlayedAdTime != null) {
            val timeDiff = (Date().time - lastPlayedAdTime!!.time) / 1000
            if (streamUrl == lastStreamPlayedWithAd) {
                if (stoppedByUser) {
                    capping = CAPPING_STREAM
                    stoppedByUser = false
                } else {
                    return false
                }
            } else {
                capping = CAPPING_GLOBAL
            }

            if (timeDiff < capping) {
                return false
            }
        }
        return true
    }
}
