package pl.seldarel.shared.extensions

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.File

fun Context.colorResource(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** Gemius names keep letters, digits and "_": "Radio Nowa - Kraków" gives "Radio_Nowa_Kraków". */
fun String.escapeNameForGemius(): String =
    trim().replace(Regex("[^\\p{L}\\p{N}]+"), "_").trim('_')

/** Writes the bitmap to this file, creating its folders. */
fun File.writeBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
    parentFile?.mkdirs()
    outputStream().use { bitmap.compress(format, quality, it) }
}

/** Runs the action on the UI thread of the fragment's activity; nothing once it is detached. */
fun Fragment.runOnUiThread(action: () -> Unit) {
    activity?.runOnUiThread(action)
}

@JvmName("runOnUiThreadOf")
fun runOnUiThread(fragment: Fragment, action: () -> Unit) = fragment.runOnUiThread(action)
