package pl.obvinia

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import pl.obvinia.ui.what_was_played.WhatWasPlayedActivity
import pl.seldarel.shared.activities.RootMainActivity
import pl.seldarel.shared.player.StreamPlayer

/** The main screen: the bottom navigation over the main-menu screens, and the player. */
class MainActivity : RootMainActivity() {
    private lateinit var progressBar: ProgressBar
    private lateinit var adInfoBanner: TextView
    private var playerBound = false

    private val playerConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val boundPlayer = (binder as StreamPlayer.PlayerBinder).service
            player = boundPlayer
            fragmentListener?.playerBinded(boundPlayer)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            player = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        progressBar = findViewById(R.id.main_progress_bar)
        adInfoBanner = findViewById(R.id.ad_info_banner)
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        navigationView = findViewById(R.id.nav_view)
        navigationView.setupWithNavController(navController)
        prepareCast(findViewById(R.id.media_route_button))
        prepareAd(getString(R.string.gam_interstitial_tag))
        bindPlayer()
    }

    /**
     * Starts the player service, so that it outlives this screen, and binds it once; playerBinded
     * follows when it is connected.
     */
    fun bindPlayer() {
        if (playerBound) return
        val intent = Intent(this, StreamPlayer::class.java)
        startService(intent)
        playerBound = bindService(intent, playerConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStart() {
        super.onStart()
        showPodcastIfNeeded()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showPodcastIfNeeded()
    }

    override fun onDestroy() {
        if (playerBound) unbindService(playerConnection)
        super.onDestroy()
    }

    override fun navigateToPodcast(args: Bundle) {
        navigationView.selectedItemId = R.id.navigation_podcasts
        navController.navigate(R.id.navigation_podcasts_group, args)
    }

    fun showWWp() {
        startActivity(Intent(this, WhatWasPlayedActivity::class.java))
    }

    fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    fun showAdInfoBanner(text: String) {
        adInfoBanner.text = text
        adInfoBanner.visibility = View.VISIBLE
    }

    fun hideAdInfoBanner() {
        adInfoBanner.visibility = View.GONE
    }
}
