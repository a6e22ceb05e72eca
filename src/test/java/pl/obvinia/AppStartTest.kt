package pl.obvinia

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.player.StreamPlayer

/** The README's start command: launcher → consent → stations → main screen, shown as a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun startShowsStationsAndBottomNavigation() {
        val main = AppHost.start()
        val carousel = AppHost.carousel(main)
        val stations = AppAdministrator.getInstance().mainModel!!.stations
        assertTrue(stations.isNotEmpty())
        assertEquals(5, main.findViewById<BottomNavigationView>(R.id.nav_view).menu.size())
        assertEquals(stations.size, carousel.adapter!!.itemCount)
        // Started as well as bound (Robolectric lists both), the player outlives the screen's re-creation.
        assertEquals(2, shadowOf(main).allStartedServices.count { it.component?.className == StreamPlayer::class.java.name })
        AppHost.idleFor(500)
        println("Main screen: " + AppHost.screenshot(main, "main"))
    }
}
