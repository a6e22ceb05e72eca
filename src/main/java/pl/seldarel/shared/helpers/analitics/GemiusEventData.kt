/*
 * Holds one Gemius program event; isEqual matches only event type and program id, ignores offset,
 * and returns false for null.
 */
package pl.seldarel.shared.helpers.analitics

import pl.seldarel.shared.player.StreamEventType

class GemiusEventData(val event: StreamEventType, val programId: String, val offset: Int) {
    fun isEqual(eventData: GemiusEventData?): Boolean {
        if(eventData == null) {
            return false
        }
        return this.event == eventData.event &&
                this.programId == eventData.programId
    }
}
