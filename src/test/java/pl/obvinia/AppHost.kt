package pl.obvinia

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ContentProvider
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pl.seldarel.shared.player.StreamPlayer
import pl.seldarel.shared.player.ads.GamService
import stubserver.ApiStubServer
import java.io.File
import java.time.Duration

/**
 * Android's part for a run of the app under Robolectric: the API stand-in on loopback with the
 * app's API setting pointed at it, the bound services, Picasso's provider, the launcher intent.
 */
object AppHost {
    val server: ApiStubServer by lazy {
        ApiStubServer.start().also { System.setProperty("api.base.url", it.baseUrl()) }
    }

    val app: Application
        get() = RuntimeEnvironment.getApplication()

    /** The running MainActivity, as the last start made it. */
    private lateinit var main: ActivityController<MainActivity>

    /**
     * Registers the services and providers Android would start, as the app's manifest declares
     * them; call before the launcher.
     */
    @Suppress("UNCHECKED_CAST")
    fun prepare() {
        server
        for (service in listOf(GamService::class.java, StreamPlayer::class.java)) {
            checkNotNull(app.packageManager.resolveService(Intent(app, service), 0)) { "$service not in the manifest" }
            val instance = Robolectric.buildService(service).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, service), instance.onBind(null))
        }
        val picasso = checkNotNull(app.packageManager.resolveContentProvider("pl.obvinia.com.squareup.picasso", 0)) { "Picasso's provider not in the manifest" }
        Robolectric.setupContentProvider(Class.forName(picasso.name) as Class<ContentProvider>, picasso.authority)
    }

    /** Runs the main looper until the condition holds (real network answers come meanwhile). */
    fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The clock moves with real time, so ExoPlayer's timed work on its own thread runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        idleUntil(ms + 5_000) { System.currentTimeMillis() >= end }
    }

    fun launcherIntent(): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)

    /**
     * Starts the launcher with the intent, accepts the consent dialog when it shows, follows the
     * splash to MainActivity and waits for the player.
     */
    fun start(intent: Intent = launcherIntent()): MainActivity {
        prepare()
        main = Robolectric.buildActivity(MainActivity::class.java, followSplash(intent)).setup().visible()
        idleUntil { main.get().player != null }
        return main.get()
    }

    /** Launches again while the app runs: the singleTask MainActivity gets the splash's intent. */
    fun launchAgain(intent: Intent) {
        main.newIntent(followSplash(intent))
    }

    private fun followSplash(intent: Intent): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idleUntil {
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing }
                ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            shadowOf(splash).peekNextStartedActivity() != null
        }
        val next = shadowOf(splash).nextStartedActivity
        check(next.component?.className == MainActivity::class.java.name) { "splash opened $next" }
        return next
    }

    /** The radio tab's carousel once its cards are laid out. */
    fun carousel(main: MainActivity): RecyclerView =
        main.findViewById<RecyclerView>(R.id.carousel_view).also { idleUntil { it.childCount > 0 } }

    /** Opens a tab of the bottom navigation and returns its screen. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> openTab(main: MainActivity, itemId: Int): T {
        main.navigationView.selectedItemId = itemId
        idleUntil { main.navController.currentDestination?.id == itemId }
        return currentScreen(main)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> currentScreen(main: MainActivity): T =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last() as T

    /** Draws the activity's window into target/screens/<name>.png and returns the file. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
