/*
 * Decides whether ads are shown: before expDate it returns the stored flag, and from that day on
 * it returns true.
 */
package pl.seldarel.shared.tmp

import java.time.LocalDate

class AccessManager {
    private val showAds: Boolean = true

    private val expDate: LocalDate = LocalDate.of(2024, 5, 1)

    fun showAds(): Boolean {
        val today = LocalDate.now();
        if (today.isBefore(expDate)) {
            return showAds;
        } else {
            return true;
        }
    }
}
