/*
 * Downloads images with Picasso and writes each one as a PNG into the app's cache directory, under
 * a path that AlbumArtContentProvider.mapUri derives from the image URL. The three list methods
 * start one fetchAndCache per item and count its reports. They call their finish once every item
 * has reported, whether it loaded or failed. The companion set keeps each pending Target reachable
 * between the load call and its callback.
 */
package pl.seldarel.shared.car

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File

import pl.seldarel.shared.extensions.writeBitmap
import pl.seldarel.shared.helpers.MyApplication
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.models.spreaker.Episode
import pl.seldarel.shared.models.spreaker.Show

class ImageCache {
    /**
     * finish runs when the number of reports equals the list size. With three stations, the third
     * report triggers it, whichever image comes last. With an empty list no fetch starts and
     * finish is never called.
     */
    fun cacheLogosForStations(stations: List<Station>, finish: () -> Unit) {
        val stationsCount = stations.count()
        var counter = 0
        for (station in stations) {
            fetchAndCache(station.image) {
                counter += 1
                if (counter == stationsCount) {
                    finish()
                }
            }
        }
    }

    /**
     * Same counting as for stations, over each show's imageUrl.
     */
    fun cacheLogosForShows(shows: List<Show>, finish: () -> Unit) {
        var counter = 0
        val showsCount = shows.count()
        for (show in shows) {
            fetchAndCache(show.imageUrl) {
                counter += 1
                if (counter == showsCount) {
                    finish()
                }
            }
        }
    }

    fun cacheLogosForEpisodes(episodes: List<Episode>, finish: () -> Unit) {
        var counter = 0
        val episodesCount = episodes.count()
        for (episode in episodes) {
            fetchAndCache(episode.imageUrl) {
                counter += 1
                if (counter == episodesCount) {
                    finish()
                }
            }
        }
    }

    fun fetchAndCache(url: String, finish: () -> Unit) {
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                targets.remove(this)
                if (bitmap != null) {
                    val cacheDirectory = MyApplication.getInstance().applicationContext.cacheDir
                    val uri = Uri.parse(url)
                    // mapUri's result must have a path, or the !! throws inside the callback.
                    val path = AlbumArtContentProvider.mapUri(uri).path!!
                    // PNG is lossless, so the quality value of 100 has no effect here.
                    File(cacheDirectory, path).writeBitmap(bitmap, Bitmap.CompressFormat.PNG, 100)
                }
                // Also reached when the bitmap is null, so the callers' counters still reach their
                // totals.
                finish()
            }
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                targets.remove(this)
                finish()
            }
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }
        // The target is added before the load starts so that the remove in either callback finds
        // it, even when Picasso reports at once from its memory cache.
        targets.add(target)
        Picasso.get().load(url).into(target)
    }

    private companion object {
        // Picasso holds a target only weakly: each one is kept here until it has reported.
        val targets = mutableSetOf<Target>()
    }
}
