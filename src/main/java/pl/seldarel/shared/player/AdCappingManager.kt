/*
 * Decides whether a preroll may play from the seconds elapsed since the last ad, with the three
 * fields kept up to date by the caller.
 */
package pl.seldarel.shared.player

import java.util.Date

class AdCappingManager {
    private val CAPPING_GLOBAL = 300 * 2
    private val CAPPING_STREAM = 600 * 2

    var lastPlayedAdTime: Date? = null
    var lastStreamPlayedWithAd: String? = null
    var stoppedByUser: Boolean = false


    fun playAd(streamUrl: String): Boolean {
        if (lastPlayedAdTime == null) return true
        val currentTime = Date().time
        val diff = (currentTime - lastPlayedAdTime!!.time) / 1000

        // For the same stream, no ad plays unless the user stopped it. That flag is used up here,
        // and 1200 s must then pass; for any other stream the limit is 600 s.
        val neededCappingTime = if (streamUrl == lastStreamPlayedWithAd) {
            if (!stoppedByUser) return false else {
                stoppedByUser = false
                CAPPING_STREAM
            }
        }
        else CAPPING_GLOBAL
        if (diff < neededCappingTime) return false
        return true
    }
}
