/*
 * A Robolectric test of the what-was-played activity, which is opened from the centred card's
 * button. It chooses yesterday in the date dialog and then hours in the 24-row hour dialog. After
 * each choice it checks the empty-state text, the song list and the progress bar. The last step
 * sets the static ApiStubServer.unavailable flag, which is reset in finally, to check that the
 * progress bar also clears when the server is unavailable.
 */
package pl.obvinia

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pl.obvinia.ui.what_was_played.WhatWasPlayedActivity
import stubserver.ApiStubServer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WhatWasPlayedTest {
    @Test
    fun listsTheSongsOfTheChosenDayAndHour() {
        val main = AppHost.start()
        val carousel = AppHost.carousel(main)
        PagerSnapHelper().findSnapView(carousel.layoutManager)!!.findViewById<Button>(R.id.showPlayedButton).performClick()
        // The intent started by the main activity is built into the activity here, since the test
        // has to create the activity from it.
        val screen = Robolectric.buildActivity(WhatWasPlayedActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.wwp_song_list)
        val noSongs = screen.findViewById<TextView>(R.id.wwp_no_song_info)
        AppHost.idleUntil { list.adapter != null }

        screen.findViewById<Button>(R.id.wwp_select_date_button).performClick()
        // Item 1 of the date dialog is yesterday, as the label check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The day's own request (its current hour) is answered before an hour is chosen.
        AppHost.idleUntil { screen.findViewById<View>(R.id.wwp_progress_bar).visibility == View.GONE }
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // The label is day, month and four-digit year, separated by dots, in Locale.US.
        assertEquals(SimpleDateFormat("dd.MM.yyyy", Locale.US).format(yesterday.time),
            screen.findViewById<TextView>(R.id.wwp_date_label).text.toString())
        // The stand-in plays nothing in the hours where (day + hour) % 7 == 3.
        val emptyHour = (0..23).first { (yesterday[Calendar.DAY_OF_MONTH] + it) % 7 == 3 }
        chooseHour(screen, emptyHour)
        AppHost.idleUntil { noSongs.visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)

        // The next hour breaks the rule: with day 1 and hour 3, (1 + 3) % 7 is 4, so songs are
        // expected.
        chooseHour(screen, (emptyHour + 1) % 24)
        AppHost.idleUntil { list.visibility == View.VISIBLE }
        assertEquals(15, list.adapter!!.itemCount)
        assertEquals(View.GONE, noSongs.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.wwp_progress_bar).visibility)

        // A server that is down answers with no list: the progress bar still goes.
        ApiStubServer.unavailable = true
        try {
            chooseHour(screen, emptyHour)
            // The bar shows at once after choosing, before any answer arrives, and the next wait
            // checks that it goes away again.
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.wwp_progress_bar).visibility)
            AppHost.idleUntil { screen.findViewById<View>(R.id.wwp_progress_bar).visibility == View.GONE }
        } finally {
            ApiStubServer.unavailable = false
        }
    }

    private fun chooseHour(screen: WhatWasPlayedActivity, hour: Int) {
        screen.findViewById<Button>(R.id.wwp_select_hour_button).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The hour dialog has 24 rows, so row index n is hour n.
        assertEquals(24, dialog.listView.adapter.count)
        shadowOf(dialog).clickOnItem(hour)
    }
}
