/*
 * Robolectric tests for three separate pieces of the app: the station list dialog, the logo image
 * cache and the analytics manager. The city test opens StationListView on the started main
 * activity and reads the rows of the latest AlertDialog. It then clicks one row and follows the
 * chosen station to the listener, the saved-station manager, the main model and the carousel's
 * first card. The analytics test empties the static hit lists of Player and AudienceEvent before
 * each batch, so only the hits from its own calls are compared.
 */
package pl.obvinia

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.stream.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pl.seldarel.shared.car.AlbumArtContentProvider
import pl.seldarel.shared.car.ImageCache
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.ScreenName
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.models.spreaker.Episode
import pl.seldarel.shared.player.StreamEventType
import pl.seldarel.shared.player.StreamPlayerItemFactory
import pl.seldarel.shared.ui.StationListView
import pl.seldarel.shared.ui.StationListViewListener
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    @Test
    fun cityChoiceListsStationItemsThenCitiesAndSavesTheChoice() {
        val main = AppHost.start()
        val carousel = AppHost.carousel(main)
        val station = AppAdministrator.getInstance().mainModel!!.stations.first()
        var selected: Station? = null
        StationListView(main, object : StationListViewListener {
            override fun stationSelected(station: Station) { selected = station }
        }).showStationListWithStation(station)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Each row's text comes from the adapter item's toString, in adapter order.
        val names = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        val items = station.items!!
        val cities = (listOf(station) + items).flatMap { it.attributes?.citiesList.orEmpty() }
        assertTrue(cities.isNotEmpty())
        // The expected rows are the station's own name, then each item's name, then the cities of
        // the station and of each item in that order. With two items, row 1 is items[0] and row 2
        // is items[1].
        assertEquals(listOf(station.name) + items.map { it.name } + cities, names)
        // Row 2 maps to items[1] by the layout checked above, so the station needs at least two
        // items or the next assertion throws.
        shadowOf(dialog).clickOnItem(2)
        AppHost.idleFor(200)
        assertEquals(items[1], selected)
        assertEquals(items[1], AppAdministrator.getInstance().savedStationManager.savedStation)
        assertEquals(items[1], AppAdministrator.getInstance().mainModel!!.stations.first())
        // The first carousel card has to show the chosen name, so the choice must reach the model
        // and be rebound into the card at position 0.
        assertEquals(items[1].name, carousel.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<android.widget.TextView>(R.id.playerBig_streamTitle).text.toString())
    }

    @Test
    fun imageCacheWritesEachLogoUnderItsMappedNameAndFinishesOnce() {
        val url = AppHost.server.baseUrl() + "img/station/7.png"
        // Two stations, each with a different logo path, are given to one cacheLogosForStations
        // call.
        val stations = listOf(Station(7, "A", url, ""), Station(8, "B", AppHost.server.baseUrl() + "img/missing.txt", ""))
        AppHost.prepare()
        var finished = 0
        ImageCache().cacheLogosForStations(stations) { finished++ }
        // The ImageCache is kept in no variable, so after this collection the callback counted
        // below has to arrive with nothing in the test holding the cache.
        System.gc()
        AppHost.idleUntil { finished > 0 }
        // Keeps running after the first callback, so that any second call would raise finished to
        // 2 and fail the next check.
        AppHost.idleFor(300)
        assertEquals(1, finished)
        val file = File(AppHost.app.cacheDir, AlbumArtContentProvider.mapUri(Uri.parse(url)).path!!)
        // The mapped path lies under cacheDir and ends with the host followed by the URL's path.
        assertTrue(file.path.endsWith("127.0.0.1/img/station/7.png"))
        assertTrue(file.length() > 0)
    }

    @Test
    fun analyticsDropsRepeatedStreamEventsAndScreens() {
        val analytics = AnalyticsManager.getInstance()
        val item = StreamPlayerItemFactory().getItem(Station(77, "Radio Test", "", ""))
        Player.clearAllSentHits()
        // From PLAY, PLAY, STOP, STOP, PLAY only PLAY, STOP, PLAY are sent, because each repeat of
        // the last event is dropped.
        listOf(StreamEventType.PLAY, StreamEventType.PLAY, StreamEventType.STOP, StreamEventType.STOP, StreamEventType.PLAY)
            .forEach { analytics.sendPlayerEvent(it, item) }
        // Straight on to an episode, again, then to another: a play is dropped only for the same episode.
        val episode = { id: Long -> StreamPlayerItemFactory().getItem(Episode(id, 1, "E$id", "", "", 60_000, "")) }
        // The first episode(1) follows the station and is sent, the second is dropped, and
        // episode(2) is sent. This makes five hits in all: PLAY, STOP and three PLAYs.
        listOf(episode(1), episode(1), episode(2)).forEach { analytics.sendPlayerEvent(StreamEventType.PLAY, it) }
        assertEquals(listOf(Player.EventType.PLAY, Player.EventType.STOP) + List(3) { Player.EventType.PLAY }, Player.getAllSentHits().map { it.eventType })

        AudienceEvent.clearSentHits()
        analytics.sendScreen(ScreenName.CONTACT, "a")
        analytics.sendScreen(ScreenName.CONTACT)
        analytics.sendScreen(ScreenName.CONTACT, "b")
        // Only the "a" and "b" calls leave a hit, so the call with no suffix in between sends
        // nothing. Each value is read from the hit's "screen" parameter.
        assertEquals(listOf("kontakt_a", "kontakt_b"), AudienceEvent.getSentHits().map { it.extraParameters["screen"] })
    }
}
