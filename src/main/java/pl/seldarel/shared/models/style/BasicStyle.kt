package pl.seldarel.shared.models.style

import androidx.annotation.ColorRes

/** Colour resource ids of a list card. */
data class BasicStyle(@ColorRes val backgroundColor: Int, @ColorRes val fontColor: Int)
