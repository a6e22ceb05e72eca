/*
 * Base activity for the main screen that ties together a stream player, cast support, a one-time
 * interstitial ad and pending podcast deep links. Assigning player passes it to castManager.
 * onResume refreshes the lock-screen controls and the cast session, and onDestroy closes cast.
 * prepareAd loads an ad and shows it as soon as it arrives; a load failure, a show failure or a
 * dismissal all end in adFinished, which marks the interstitial as shown so that later prepareAd
 * calls return early. Subclasses provide navigation through navigateToPodcast, which
 * showPodcastIfNeeded calls with ids read from AppAdministrator.
 */
package pl.seldarel.shared.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.app.MediaRouteButton
import androidx.navigation.NavController
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.helpers.CastManager
import pl.seldarel.shared.helpers.MyApplication
import pl.seldarel.shared.helpers.TimeApp
import pl.seldarel.shared.models.Station
import pl.seldarel.shared.player.StreamPlayer
import pl.seldarel.shared.ui.StationListView

open class RootMainActivity : AppCompatActivity() {

    /**
     * Holds the ad only from a successful load until its display ends; adFinished clears it.
     */
    private var mAdManagerInterstitialAd: AdManagerInterstitialAd? = null
    lateinit var mMediaRouteButton: MediaRouteButton
    var fragmentListener : MainActivityInterface? = null
    val castManager: CastManager = CastManager()
    lateinit var playerView: StyledPlayerView
    lateinit var navigationView: BottomNavigationView
    /**
     * Every assignment, null included, calls castManager.initCast again with the new value and
     * this activity.
     */
    var player: StreamPlayer? = null
        set(value) {
            field = value
            castManager.initCast(value, this)
        }
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For the VibeFm target, the first raw station of the current model is saved as the saved
        // station on every creation; other targets skip this.
        if (AppAdministrator.getInstance().appTarget == TimeApp.VibeFm) {
            AppAdministrator.getInstance().mainModel?.rawStations?.first()?.also {
                val application = application as MyApplication
                application.getAdministrator().getSavedStationManager().saveStation(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set to true again on every resume.
        StreamPlayer.showNotification = true
        // Refreshes the lock-screen info from the current item, passing an empty string when the
        // subtitle is null. Nothing happens when there is no player or no item.
        player?.item?.let {
            player!!.updateLockScreenPlayer(
                it.title,
                it.subtitle ?: "",
                null,
                null
            )
        }
        castManager.castSessionState()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        castManager.closeCast()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    open fun navigateToPodcast(args: Bundle){
        // Overridden by subclasses
    }

    open fun prepareCast(button: MediaRouteButton) {
        mMediaRouteButton = button
        // Hidden first, so the button stays hidden whenever cast is not enabled for the
        // application context.
        mMediaRouteButton.visibility = View.GONE
        if (castManager.isCastEnabled(applicationContext)) {
            mMediaRouteButton.visibility = View.VISIBLE;
            CastButtonFactory.setUpMediaRouteButton(applicationContext, mMediaRouteButton)
        }
    }

    fun showPodcastIfNeeded() {
        // Returns without navigating when no podcast link is pending.
        val info =
            AppAdministrator.getInstance().handledPodcastInfo ?: return
        val args = Bundle()
        args.putLong("showId", info.showId)
        // The episodeId key is added only when the link carried a numeric episode, so receivers
        // can tell show-only links apart.
        info.episodeId?.also {
            args.putLong("episodeId", it)
        }
        navigateToPodcast(args)
        // Cleared after navigating so the same pending link is handled only once.
        AppAdministrator.getInstance().handledPodcastInfo = null
    }

    fun prepareAd(gamTag: String) {
        val application = application as MyApplication
        // Once an interstitial has been marked as shown, no further ad is requested.
        if (application.getAdministrator().getInterstitialShowed()) return
        AdManagerInterstitialAd.load(this,
            gamTag, AdManagerAdRequest.Builder().build(), object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    prepareInterstitialManager(interstitialAd)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load is also marked as shown, so later prepareAd calls return early
                    // instead of retrying.
                    adFinished()
                }
            })
    }

    private fun prepareInterstitialManager(manager: AdManagerInterstitialAd?) {
        mAdManagerInterstitialAd = manager
        mAdManagerInterstitialAd?.setFullScreenContentCallback(object: FullScreenContentCallback() {


            override fun onAdDismissedFullScreenContent() {
                adFinished()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                adFinished()
            }
            override fun onAdShowedFullScreenContent() {

            }
        })
        // The ad is shown right after loading; the callback above is set before show so that
        // dismissal or a show failure reaches adFinished.
        mAdManagerInterstitialAd?.show(this)
    }
    private fun adFinished() {
        val application = application as MyApplication
        application.getAdministrator().setInterstitialShowed(true)
        mAdManagerInterstitialAd = null
    }

    private fun showStationsList(station: Station) {
        StationListView(this, null).showStationListWithStation(station)
    }
}
