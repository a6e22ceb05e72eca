package pl.obvinia.ui.what_was_played

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import pl.obvinia.R

/** Hosts WhatWasPlayedFragment (from the layout) and its progress bar. */
class WhatWasPlayedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_what_was_played)
    }

    fun showProgressBar() {
        findViewById<ProgressBar>(R.id.wwp_progress_bar)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.wwp_progress_bar)?.visibility = View.GONE
    }
}
