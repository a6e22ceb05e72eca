/*
 * Robolectric tests of what happens at app start. One test checks that a second start shows no new
 * consent dialog and puts the saved station first. The others check how dynamic links are handled:
 * linkIntent places the link on the launch intent, and the tests check podcast links, both at
 * start and in the running app, and station links. Each link test also checks that the
 * administrator's pending podcast info or station id is null once the link has been handled.
 */
package pl.obvinia

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pl.obvinia.ui.podcasts.PodcastGroupFragment
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.player.PlayerContent

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * The getter calls getInstance on every access instead of keeping one reference.
     */
    private val administrator: AppAdministrator
        get() = AppAdministrator.getInstance()

    /** Play services hand a dynamic link to the app as this extra on the launch intent. */
    private fun linkIntent(link: String): Intent = AppHost.launcherIntent().also {
        // The deep link is the second argument, and the remaining fields are zero or null.
        val data = DynamicLinkData("https://obvinia.page.link/x", link, 0, 0L, null, null)
        SafeParcelableSerializer.serializeToIntentExtra(data, it, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
    }

    @Test
    fun secondStartAsksNoConsentAndPutsTheSavedStationFirst() {
        AppHost.start()
        // The dialog from the first start is kept, so the second start can be checked for not
        // showing a new one.
        val consentDialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(administrator.interstitialShowed)
        val city = administrator.mainModel!!.stations.first().items!!.last()
        administrator.savedStationManager.saveStation(city)

        AppHost.start()
        // The latest dialog is still the same object, so the second start opened none.
        assertSame(consentDialog, ShadowDialog.getLatestDialog())
        // The city saved before the second start has to become the first station in the model.
        assertEquals(city.id, administrator.mainModel!!.stations.first().id)
    }

    @Test
    fun podcastLinkOpensTheShowAndPlaysTheEpisode() {
        val main = AppHost.start(linkIntent("https://obvinia.example/podcast?show=5083786&episode=50837862"))
        // Waits until the player's item id equals the episode id taken from the link.
        AppHost.idleUntil { main.player?.item?.getItemId() == "50837862" }
        val screen = AppHost.currentScreen<PodcastGroupFragment>(main)
        assertEquals(PlayerContent.PODCAST, main.player!!.content)
        assertTrue(screen.requireView().findViewById<RecyclerView>(R.id.podcastGroupListView).adapter!!.itemCount > 0)
        assertNull(administrator.handledPodcastInfo)

        // The next link reaches the running app while that show stays open in the podcasts tab.
        AppHost.openTab<Fragment>(main, R.id.navigation_radio)
        // The second link goes to the activity that is already running, not to a new start.
        AppHost.launchAgain(linkIntent("https://obvinia.example/podcast?show=4917718&episode=49177182"))
        AppHost.idleUntil { main.player?.item?.getItemId() == "49177182" }
        // The screen now shown must carry the second link's show in its "showId" argument, not the
        // first show.
        assertEquals(4917718L, AppHost.currentScreen<PodcastGroupFragment>(main).requireArguments().getLong("showId"))
    }

    @Test
    fun stationLinkScrollsTheCarouselToTheStation() {
        val main = AppHost.start(linkIntent("https://obvinia.example/station?stationId=1003"))
        val carousel = main.findViewById<RecyclerView>(R.id.carousel_view)
        val index = administrator.mainModel!!.stations.indexOfFirst { it.id == 1003 }
        // A positive index means the station is not already the first one, so the carousel has to
        // scroll to reach it.
        assertTrue(index > 0)
        AppHost.idleUntil {
            // Both conditions are needed: the scroll has to have settled, and the centred card's
            // tag, which is its position, has to equal the station's index.
            carousel.scrollState == RecyclerView.SCROLL_STATE_IDLE && PagerSnapHelper().findSnapView(carousel.layoutManager)?.tag == index
        }
        assertNull(administrator.handledStationId)
    }
}
