/*
 * A song whose shortDescription reads "artists - name".
 */
package pl.seldarel.shared.models

data class Song(
    val id: String,
    val name: String,
    val artistsDescription: String,
    val image: String? = null
) {
    val shortDescription: String
        get() = "$artistsDescription - $name"
}
