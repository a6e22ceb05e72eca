/*
 * Splash activity that runs the startup chain, in which each step's callback starts the next.
 * onCreate sends the START screen event and runs the consent manager. cmpFinished fetches remote
 * config, remoteConfigFetched fetches the main model for the app target's station group, and
 * mainModelReady hands the model to runApp. runApp stores the model in AppAdministrator and puts
 * any saved station first. It then sends APP_START and calls goToMain, which subclasses implement.
 * Meanwhile, a Firebase dynamic link is parsed into pending podcast info or a station id, also
 * kept in AppAdministrator for the main screen.
 */
package pl.seldarel.shared.activities

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gemius.sdk.audience.BaseEvent
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import pl.seldarel.shared.helpers.AppAdministrator
import pl.seldarel.shared.helpers.CMPListener
import pl.seldarel.shared.helpers.CMPManager
import pl.seldarel.shared.helpers.FirebaseRemoteConfigManager
import pl.seldarel.shared.helpers.FirebaseRemoteConfigManagerListener
import pl.seldarel.shared.helpers.MainModelManager
import pl.seldarel.shared.helpers.MainModelManagerListener
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.DeepLinkPodcastInfo
import pl.seldarel.shared.models.MainModel
import pl.seldarel.shared.models.ScreenName

open class RootSplashActivity : AppCompatActivity(), CMPListener,
    MainModelManagerListener, FirebaseRemoteConfigManagerListener {

    /**
     * Created on first use in onCreate, where this activity becomes its listener.
     */
    private val modelManager: MainModelManager by lazy { MainModelManager() }
    lateinit var cmpManager: CMPManager

    override fun onCreate(savedInstanceState: Bundle?) {
        val view: View = getWindow().getDecorView()


        super.onCreate(savedInstanceState)
        modelManager.listener = this

        AnalyticsManager.getInstance().sendScreen(
            ScreenName.START,
            eventType = BaseEvent.EventType.ACTION);
        // The consent flow goes first, and its cmpFinished callback starts the rest of the chain.
        cmpManager = CMPManager(this, this).apply {
            showIfNeeded()
        }
        // Link handling runs alongside the consent, config and model chain and only stores ids in
        // AppAdministrator.
        handleFirebaseLink()
    }

    override fun finish() {
        // Detaches this activity as the model listener before finishing.
        modelManager.listener = null
        super.finish()
    }

    /**
     * Empty here; subclasses open the main screen from this hook.
     */
    open fun goToMain() {

    }

    private fun handleIncomingDynamicLink(link: Uri?) {
        link?.let {
            // "podcast" is matched anywhere in the full link and is checked before "station".
            // Non-numeric ids are read as missing.
            if (it.toString().contains("podcast")) {
                // For example, show=12 with episode=abc gives showId 12 and episodeId null;
                // without a numeric show, nothing is stored.
                val showId = it.getQueryParameter("show")?.toLongOrNull()
                val episodeId = it.getQueryParameter("episode")?.toLongOrNull()
                showId?.also { nonNullId ->
                    AppAdministrator.getInstance().handledPodcastInfo =
                        DeepLinkPodcastInfo(nonNullId, episodeId)
                    Log.d(
                        "RootSplashActivity",
                        "Handled podcast: show=$nonNullId episode=$episodeId"
                    )
                }

            } else if (it.toString().contains("station")) {
                // Only a stationId that parses as an Int is stored in handledStationId.
                val stationId = it.getQueryParameter("stationId")?.toIntOrNull()
                stationId?.also { nonNullId ->
                    AppAdministrator.getInstance().handledStationId = nonNullId
                }
            }
        }
    }

    private fun handleFirebaseLink() {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                var deepLink: Uri? = null
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                }

                handleIncomingDynamicLink(deepLink)
            }
            .addOnFailureListener(this) { e -> Log.w("MainActivity", "getDynamicLink:onFailure", e) }
    }

    private fun runApp(model: MainModel) {
        // Model setup and goToMain run on the UI thread whichever thread delivered the model.
        runOnUiThread {
            AppAdministrator.getInstance().mainModel = model
            val savedStation =
                AppAdministrator.getInstance().savedStationManager.savedStation
            // A previously saved station replaces the first station of the freshly fetched model.
            savedStation?.also {
                AppAdministrator.getInstance().mainModel?.replaceFirstStationWith(savedStation)
            }
            AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.APP_START)
            goToMain()
        }

    }

    override fun cmpFinished() {
        FirebaseRemoteConfigManager.getInstance().listener = this
        FirebaseRemoteConfigManager.getInstance().fetchConfig()
    }

    override fun mainModelReady() {
        runApp(modelManager.model)
    }

    /**
     * Empty, so a failed model fetch leaves the splash screen open with no retry from here.
     */
    override fun mainModelFailed() {

    }

    override fun remoteConfigFetched(success: Boolean) {
        // Runs whether or not the config fetch succeeded; the success flag is ignored, and the
        // manager's current saveFavouriteStation value is applied.
        AppAdministrator.getInstance().savedStationManager.saveFavStation =
            FirebaseRemoteConfigManager.getInstance().saveFavouriteStation
        // The model request is scoped to the station group of the current app target.
        modelManager.fetchMainModel(AppAdministrator.getInstance().appTarget.stationGroupId);
    }
}
