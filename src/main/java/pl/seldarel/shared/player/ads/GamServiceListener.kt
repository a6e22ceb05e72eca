/*
 * Callbacks from the ad service: per-ad events with an offset, and one for all ads finishing.
 */
package pl.seldarel.shared.player.ads

import pl.seldarel.shared.helpers.analitics.AdInfo
import pl.seldarel.shared.player.StreamEventType

interface GamServiceListener {
    fun adEvent(type: StreamEventType, ad: AdInfo, offset: Int)
    fun allAdsFinished(success: Boolean)
}
