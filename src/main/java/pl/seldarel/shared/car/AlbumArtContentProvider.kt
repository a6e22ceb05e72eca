package pl.seldarel.shared.car

import android.net.Uri

/** Names the cached album art of an image URL, for the car's media browser. */
object AlbumArtContentProvider {
    private const val AUTHORITY = "pl.obvinia.albumart"

    /** content://AUTHORITY/<host>/<path of the URL>: the path names the cached file. */
    fun mapUri(uri: Uri): Uri {
        val path = uri.encodedPath ?: ""
        return Uri.Builder()
            .scheme("content")
            .authority(AUTHORITY)
            .encodedPath("/" + (uri.host ?: "") + path)
            .build()
    }
}
