/*
 * Shows the station's contests by asking the API for a list and rendering it in a RecyclerView,
 * and switches to a web page of contests when the request fails or returns no body. The list and
 * the web view share one layout, and only one is visible at a time: prepareView shows the list,
 * showWebView shows the page. A progress bar covers the wait from downloadContest until either
 * callback. It is also hidden when the view is destroyed, because a request still pending then
 * returns early without hiding it. Tapping a contest or its terms sends an analytics event and
 * opens the matching link.
 */
package pl.obvinia.ui.contests

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.seldarel.shared.adapters.ContestAdapter
import pl.seldarel.shared.extensions.CustomWebViewClient
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.Contest
import pl.seldarel.shared.models.ContestResponse
import pl.seldarel.shared.models.ScreenName
import pl.seldarel.shared.network.EskaApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContestFragment : MainMenuFragment() {

    private var listView: RecyclerView? = null
    private var viewAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Starts empty and is replaced by the response items before the adapter is built.
     */
    private var dataSource: List<Contest> = ArrayList()
    private lateinit var myView: View

    private val contestUrl = "https://www.radio-station.example/konkursy/"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        myView = inflater.inflate(R.layout.contest_fragment, container, false)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SCREEN_CONTEST)
        downloadContest()
        return myView
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().sendScreen(ScreenName.CONTEST)
    }

    override fun onDestroyView() {
        hideProgressBar()
        super.onDestroyView()
    }


    /**
     * Both visibility changes come first, so the list never sits over the page. The settings and a
     * client that opens links in the browser are applied before loadUrl, so they take effect on
     * the first load.
     */
    private fun showWebView() {
        myView.findViewById<RecyclerView>(R.id.contestListView).visibility = View.GONE
        myView.findViewById<WebView>(R.id.contest_webView).visibility = View.VISIBLE
        val view: WebView = myView.findViewById(R.id.contest_webView)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.allowFileAccess = true
        view.settings.allowContentAccess = true
        view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        val cbClient = CustomWebViewClient()
        cbClient.setActivity(requireActivity())
        cbClient.setOpenUrlInBrowser(true)
        view.webViewClient = cbClient
        view.loadUrl(contestUrl)
    }

    // Falls back to the contest web page when the list cannot be loaded.
    private fun downloadContest() {
        showProgressBar()
        // Retrofit's enqueue runs the request off the main thread and delivers both callbacks on
        // it, so the views can be touched directly inside them.
        val call = EskaApiClient.INSTANCE.getContest(6000)
        call.enqueue(object : Callback<ContestResponse> {
            override fun onResponse(call: Call<ContestResponse>, response: Response<ContestResponse>) {
                // A screen left meanwhile has no view to show either in.
                view ?: return
                hideProgressBar()
                // Retrofit gives a null body for non-2xx replies, so a 404 or 500 reply ends in
                // the web view branch, just like a network failure.
                val contestResponse: ContestResponse? = response.body()
                if (contestResponse != null) {
                    dataSource = contestResponse.objects.items
                    prepareView()
                } else {
                    showWebView()
                }
            }

            override fun onFailure(call: Call<ContestResponse>, t: Throwable) {
                view ?: return
                hideProgressBar()
                showWebView()
            }
        })
    }

    private fun prepareView() {
        myView.findViewById<RecyclerView>(R.id.contestListView).visibility = View.VISIBLE
        myView.findViewById<WebView>(R.id.contest_webView).visibility = View.GONE
        val view: RecyclerView = myView.findViewById(R.id.contestListView)
        // A fresh adapter is built for each successful response and wraps the downloaded list.
        viewAdapter = ContestAdapter(
            context = myView.context,
            dataSource = dataSource
        )
        (viewAdapter as ContestAdapter).setOnItemClick {
            AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.CONTEST_SELECT_ITEM, null, it.id)
            openUrl(it.note_link)
        }
        (viewAdapter as ContestAdapter).setOnTermsClick {
            AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.CONTEST_TERM_ITEM, null, it.id)
            // A contest with no rules link still sends the terms event, but nothing is opened.
            it.rules?.let { url ->
                openUrl(url)
            }
        }
        view.adapter = viewAdapter
        listView = view
    }
}
