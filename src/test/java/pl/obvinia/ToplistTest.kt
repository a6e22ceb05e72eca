/*
 * A Robolectric test of the top list tab. It checks that the list shows twenty hits, that a vote
 * toast appears on first entry, and that a swipe votes only once per song. The swipe helper skips
 * touch events and finds the list's ItemTouchHelper among its item decorations. It then calls that
 * helper's callback directly, the same way a finished swipe would.
 */
package pl.obvinia

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import pl.obvinia.ui.toplist.ToplistFragment
import pl.seldarel.shared.helpers.AppAdministrator

@RunWith(RobolectricTestRunner::class)
class ToplistTest {
    @Test
    fun showsTwentyHitsAndCountsOneVotePerSong() {
        val main = AppHost.start()
        val list = AppHost.openTab<ToplistFragment>(main, R.id.navigation_toplist)
            .requireView().findViewById<RecyclerView>(R.id.topListView)
        // Waits for the rows and for a toast together, since both have to be present before the
        // checks below.
        AppHost.idleUntil { (list.adapter?.itemCount ?: 0) > 0 && ShadowToast.getLatestToast() != null }
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals(main.getString(R.string.vote_info), ShadowToast.getTextOfLatestToast())

        swipe(list, 0)
        assertEquals(main.getString(R.string.vote_thank_for_vote), ShadowToast.getTextOfLatestToast())
        // A second swipe on the same row is answered with the already-voted message, while the
        // next row still counts as a new vote.
        swipe(list, 0)
        assertEquals(main.getString(R.string.vote_already_voted), ShadowToast.getTextOfLatestToast())
        swipe(list, 1)
        assertEquals(main.getString(R.string.vote_thank_for_vote), ShadowToast.getTextOfLatestToast())
        // After the first visit, the first-show flag is cleared.
        assertFalse(AppAdministrator.getInstance().isFirstShowToplistFragment)
    }

    /** What a finished swipe of the row does: ItemTouchHelper hands it to its callback. */
    private fun swipe(list: RecyclerView, position: Int) {
        // attachToRecyclerView registers an ItemTouchHelper as an item decoration. single() fails
        // if none or more than one is attached.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is read through reflection from the private mCallback field, so this breaks
        // if the library renames that field.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.RIGHT)
        // Keeps running after the swipe so the vote's toast is shown before the caller reads it.
        AppHost.idleFor(800)
    }
}
