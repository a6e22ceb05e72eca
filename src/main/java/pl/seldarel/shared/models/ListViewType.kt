/*
 * Kinds of list rows: ordinary items and banners.
 */
package pl.seldarel.shared.models

enum class ListViewType {
    ITEM,
    BANNER
}
