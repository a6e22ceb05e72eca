/*
 * A ranked list of songs; each item's position can be changed.
 */
package pl.seldarel.shared.models

data class HitList(val id: String, val items: List<HitListItem>)

data class HitListItem(var position: Int, val song: Song, val balance: Int)
