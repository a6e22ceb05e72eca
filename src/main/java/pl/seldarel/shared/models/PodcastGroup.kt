/*
 * One entry of the podcast order lists; both fields may be absent.
 */
package pl.seldarel.shared.models

data class PodcastGroup(val name: String? = null, val spreakerShowId: Long? = null)
