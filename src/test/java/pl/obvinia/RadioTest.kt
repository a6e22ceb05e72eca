/*
 * Robolectric tests of the radio screen. The first test taps the centred card's button, checks the
 * pre-roll wait, lets an observer stop playback once it reaches PLAYING, and then opens the
 * what-was-played screen. The other tests check that recycled carousel cards show the played-list
 * link correctly, trace AdCappingManager's time rules, and check the order of PlaylistHelper's
 * sections.
 */
package pl.obvinia

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.gemius.sdk.stream.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.obvinia.ui.what_was_played.WhatWasPlayedActivity
import pl.seldarel.shared.helpers.playlist.PlaylistHelper
import pl.seldarel.shared.helpers.playlist.PlaylistLabels
import pl.seldarel.shared.models.Playlist
import pl.seldarel.shared.models.Song
import pl.seldarel.shared.player.PlayerState
import pl.seldarel.shared.player.ads.AdCappingManager
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RadioTest {
    @Test
    fun playWaitsForThePreRollThenPlaysAndStops() {
        val main = AppHost.start()
        val carousel = AppHost.carousel(main)
        val playlist = main.findViewById<RecyclerView>(R.id.radio_playlist)
        AppHost.idleUntil { (playlist.adapter?.itemCount ?: 0) > 0 }
        // The snap view is the card that PagerSnapHelper centres, which is the one the user would
        // tap.
        val card = PagerSnapHelper().findSnapView(carousel.layoutManager)!!
        val player = main.player!!
        val button = card.findViewById<ImageButton>(R.id.playerBig_button)
        val states = mutableListOf<PlayerState>()
        var selectedWhilePlaying: Boolean? = null
        player.state.observeForever {
            states.add(it)
            // Here the station plays (the stand-in's stream may rebuffer now and then): tap again.
            if (it == PlayerState.PLAYING && selectedWhilePlaying == null) {
                selectedWhilePlaying = button.isSelected
                button.performClick()
            }
        }

        // The hit list is cleared here so that the PLAY and STOP checked at the end come from this
        // tap alone.
        Player.clearAllSentHits()
        button.performClick()
        // Right after the click, without idling, the player is already waiting for the ad to end
        // and the ad banner is shown.
        assertEquals(PlayerState.WAITING_FOR_ADS_END, player.state.value)
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.ad_info_banner).visibility)
        AppHost.idleUntil { player.state.value == PlayerState.STOPPED }
        assertEquals(listOf(PlayerState.WAITING_FOR_ADS_END, PlayerState.BUFFERING, PlayerState.PLAYING, PlayerState.STOPPED),
            states.drop(1).distinct())
        assertEquals(true, selectedWhilePlaying)
        assertFalse(button.isSelected)
        val hits = Player.getAllSentHits().map { it.eventType }
        assertTrue(Player.EventType.PLAY in hits && Player.EventType.STOP in hits)

        card.findViewById<View>(R.id.showPlayedButton).performClick()
        // The played-list button must start WhatWasPlayedActivity, which is read from the next
        // intent the main activity started.
        assertEquals(WhatWasPlayedActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun onlyTheFirstCardLinksThePlayedListWhenViewsAreRecycled() {
        val main = AppHost.start()
        val carousel = AppHost.carousel(main)
        // Cards leave straight for the pool, as on a longer list: the first card's view is bound again further on.
        carousel.setItemViewCacheSize(0)
        // Scrolls one card at a time up to the last one and waits after each step, so views go to
        // the pool and are bound again.
        for (position in 1 until carousel.adapter!!.itemCount) {
            carousel.smoothScrollToPosition(position)
            AppHost.idleFor(300)
        }
        for (i in 0 until carousel.childCount) {
            val card = carousel.getChildAt(i)
            // Each card's tag holds its adapter position. Only the card tagged 0 may show the
            // played-list view, even when its view was bound before at position 0.
            assertEquals(if (card.tag == 0) View.VISIBLE else View.GONE, card.findViewById<View>(R.id.showPlayedCardView).visibility)
        }
    }

    @Test
    fun cappingAllowsAnotherStreamAfterTenMinutesAndTheSameOnlyAfterAStopAndTwenty() {
        val capping = AdCappingManager()
        assertTrue(capping.playAd("a"))
        // Right after an ad for one stream, another stream gets none either.
        capping.setCappingNow()
        capping.lastStreamPlayedWithAd = "a"
        assertFalse(capping.playAd("b"))
        // 700 000 ms is 11 min 40 s. That is over ten minutes, so another stream gets an ad, but
        // under twenty, so "a" does not, even after a stop.
        capping.lastPlayedAdTime = Date(System.currentTimeMillis() - 700_000)
        capping.lastStreamPlayedWithAd = "a"
        assertTrue(capping.playAd("b"))
        assertFalse(capping.playAd("a"))
        capping.stoppedByUser = true
        assertFalse(capping.playAd("a"))
        // The refused call clears stoppedByUser, which is why it is set again before the last
        // check.
        assertFalse(capping.stoppedByUser)
        // 1 300 000 ms is 21 min 40 s. Together with a stop by the user, this lets the same stream
        // "a" get an ad.
        capping.lastPlayedAdTime = Date(System.currentTimeMillis() - 1_300_000)
        capping.stoppedByUser = true
        assertTrue(capping.playAd("a"))
    }

    @Test
    fun playlistSectionsSkipEmptyOnesAndCanListNewestFirst() {
        val song = { n: Int -> Song("$n", "t$n", "a$n") }
        val labels = PlaylistLabels("before", "now", "next")
        // The third argument's songs appear under "before", the second under "now" and the
        // fourth's under "next".
        val full = PlaylistHelper(Playlist(null, song(3), listOf(song(1), song(2)), listOf(song(4))))
        assertEquals(listOf("before", song(1), song(2), "now", song(3), "next", song(4)), full.prepareSpecialPlaylist(false, labels))
        // With true, only the "before" songs are reversed: 1, 2 becomes 2, 1.
        assertEquals(listOf("before", song(2), song(1), "now", song(3), "next", song(4)), full.prepareSpecialPlaylist(true, labels))
        // An empty "before" list and a null "next" both drop their heading, leaving just "now".
        assertEquals(listOf("now", song(3)), PlaylistHelper(Playlist(null, song(3), emptyList(), null)).prepareSpecialPlaylist(false, labels))
    }
}
