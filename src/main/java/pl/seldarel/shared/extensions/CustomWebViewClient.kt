package pl.seldarel.shared.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** A WebView client that can send the links the user follows to the browser. */
class CustomWebViewClient : WebViewClient() {
    private var activity: Activity? = null
    private var openUrlInBrowser = false

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun setOpenUrlInBrowser(open: Boolean) {
        openUrlInBrowser = open
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val activity = activity
        if (!openUrlInBrowser || activity == null) return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
        } catch (e: ActivityNotFoundException) {
            return false
        }
        return true
    }
}
