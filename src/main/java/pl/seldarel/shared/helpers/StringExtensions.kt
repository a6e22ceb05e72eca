package pl.seldarel.shared.helpers

/** Fills the {width} and {height} placeholders of an image URL. */
fun String.changePlaceholders(width: Int, height: Int): String =
    replace("{width}", width.toString()).replace("{height}", height.toString())
