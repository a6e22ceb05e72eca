/*
 * Robolectric tests that drive the contests and contact tabs of the running app through AppHost
 * and the API server. The first test checks that contest rows and their terms buttons start view
 * intents. It then makes the server unavailable to see the web page fallback, and checks that
 * leaving the tab before the failure lands keeps the contact screen. The second test checks the
 * toast shown when Messenger is missing, and that calling asks for CALL_PHONE before dialing.
 */
package pl.obvinia

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.obvinia.ui.contact.ContactFragment
import pl.obvinia.ui.contests.ContestFragment
import pl.seldarel.shared.adapters.ContestAdapter
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class ContestsContactTest {
    @Test
    fun contestsOpenTheirPagesAndFallBackToTheWebPage() {
        val main = AppHost.start()
        var view = AppHost.openTab<ContestFragment>(main, R.id.navigation_contests).requireView()
        val list = view.findViewById<RecyclerView>(R.id.contestListView)
        // Contests arrive over the network, so the looper runs until the adapter has rows.
        AppHost.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val contests = (list.adapter as ContestAdapter).dataSource
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        // Reading nextStartedActivity also removes it, so later reads see only newer starts, which
        // is how the null below proves nothing opened.
        val page = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(contests[0].note_link, page.data.toString())
        row.findViewById<Button>(R.id.contest_item_terms).performClick()
        assertEquals(contests[0].rules!!, shadowOf(main).nextStartedActivity.data.toString())
        // A contest without rules opens nothing from its terms button.
        assertNull(contests[1].rules)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<Button>(R.id.contest_item_terms).performClick()
        assertNull(shadowOf(main).nextStartedActivity)

        // Set before reopening so the new contest screen's download fails; finally restores it for
        // later tests.
        ApiStubServer.unavailable = true
        try {
            // Leaving and returning creates a new contest screen that downloads again.
            AppHost.openTab<ContactFragment>(main, R.id.navigation_contact)
            view = AppHost.openTab<ContestFragment>(main, R.id.navigation_contests).requireView()
            // The web view replacing the list is what the screen shows after the failed download.
            AppHost.idleUntil { view.findViewById<WebView>(R.id.contest_webView).visibility == View.VISIBLE }
            assertEquals(View.GONE, view.findViewById<View>(R.id.contestListView).visibility)

            // Left as soon as it shows, before its download fails: the late answer finds no screen.
            val screens = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            // Every contest view created from here on navigates straight back to contact from
            // inside its own creation.
            screens.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                    if (f is ContestFragment) main.navigationView.selectedItemId = R.id.navigation_contact
                }
            }, false)
            AppHost.openTab<ContactFragment>(main, R.id.navigation_contact)
            // Not awaited: the callback leaves the tab as soon as the view exists.
            main.navigationView.selectedItemId = R.id.navigation_contests
            // One second lets the failing download answer after the screen is gone.
            AppHost.idleFor(1000)
            // Still on contact: the late failure changed no destination.
            assertEquals(R.id.navigation_contact, main.navController.currentDestination?.id)
        } finally {
            ApiStubServer.unavailable = false
        }
    }

    @Test
    fun contactWritesOrCallsOnceThePermissionIsGranted() {
        val main = AppHost.start()
        val view = AppHost.openTab<ContactFragment>(main, R.id.navigation_contact).requireView()
        // With activity checking on, starting an intent nothing resolves throws, which the screen
        // answers with a toast.
        shadowOf(AppHost.app).checkActivities(true)
        view.findViewById<Button>(R.id.contact_messenger).performClick()
        assertEquals("Ups, nie możemy otworzyć aplikacji Messenger.", ShadowToast.getTextOfLatestToast())

        // Checking off again so the call intent can start without any app to handle it.
        shadowOf(AppHost.app).checkActivities(false)
        val call = view.findViewById<Button>(R.id.contact_telephone)
        call.performClick()
        // The first tap only requests the permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CALL_PHONE)
        // With the permission granted, the same tap starts ACTION_CALL.
        call.performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:+48000000000", dial.data.toString())
    }
}
