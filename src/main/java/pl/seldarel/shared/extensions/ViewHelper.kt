package pl.seldarel.shared.extensions

import android.content.res.Resources

object ViewHelper {
    /** The screen's width in pixels. */
    @JvmField
    val screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenWidth(): Int = screenWidth
}
