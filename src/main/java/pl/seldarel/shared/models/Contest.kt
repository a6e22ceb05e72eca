/*
 * Contests as the radio API returns them: a response holds objects, and objects holds the contest
 * list.
 */
package pl.seldarel.shared.models

data class Contest(
    val id: String,
    val title: String,
    val image: String? = null,
    val note_link: String,
    val rules: String? = null
)

data class ContestResponse(val objects: ContestObjects)

data class ContestObjects(val items: List<Contest>)
