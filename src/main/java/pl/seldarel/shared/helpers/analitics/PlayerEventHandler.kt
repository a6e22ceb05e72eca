/*
 * Forwards each player event unchanged to the shared AnalyticsManager, which routes it by stream
 * or podcast; error callbacks send nothing.
 */
package pl.seldarel.shared.helpers.analitics

import pl.seldarel.shared.player.PlayerEventListener
import pl.seldarel.shared.player.StreamEventType
import pl.seldarel.shared.player.StreamPlayerItem

class PlayerEventHandler : PlayerEventListener {
    override fun newEvent(item: StreamPlayerItem, state: StreamEventType) {
        AnalyticsManager.instance.sendPlayerEvent(state, item)
    }

    override fun error(item: StreamPlayerItem, info: String) { }
}
