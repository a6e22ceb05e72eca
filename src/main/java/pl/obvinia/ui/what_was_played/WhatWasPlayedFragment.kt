/*
 * Shows which songs were played in one chosen hour of today, yesterday or the day before. The hour
 * and date pickers set selectedHour and selectedDate and call updateView, which refreshes the
 * labels and requests songs through getSongs. A successful response is stored in songsList and
 * copied into dataSource, the same list object the adapter reads. The first successful response
 * builds the adapter in prepareAdapter, and later responses refill it through updateAdapter. The
 * host activity must be a WhatWasPlayedActivity, because the progress bar calls cast to it.
 */
package pl.obvinia.ui.what_was_played

import android.app.AlertDialog
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.gemius.sdk.audience.BaseEvent

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import pl.obvinia.R
import pl.seldarel.shared.extensions.runOnUiThread
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.ScreenName
import pl.seldarel.shared.models.Song
import pl.seldarel.shared.network.EskaApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WhatWasPlayedFragment : Fragment() {
    /**
     * Set in onCreateView, and every method that reads views needs it to be set first.
     */
    private lateinit var myView: View
    lateinit var songsList: List<Song>
    private var listView: RecyclerView? = null
    /**
     * Shared with the adapter and only cleared and refilled, never replaced, so the adapter keeps
     * seeing current data.
     */
    private var dataSource = mutableListOf<Any>()
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    /**
     * Defaults are the current hour of today, so the first request covers the hour now running.
     */
    private var selectedHour: Int = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
    private var selectedDate: Date = Date()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        myView = inflater.inflate(R.layout.fragment_what_was_played, container, false)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SCREEN_WWP)
        // Attaches the picker listeners and sends the first request.
        prepareView()
        return myView
    }

    override fun onDestroyView() {
        // Hides the bar so that a request still pending does not leave it showing after the view
        // is gone.
        hideProgressBar()
        super.onDestroyView()
    }

    internal fun showProgressBar() {
        val mainActivity = activity
        // activity is null when the fragment is detached, and then nothing is done.
        if (mainActivity != null)
            (mainActivity as WhatWasPlayedActivity).showProgressBar()
    }

    internal fun hideProgressBar() {
        val mainActivity = activity
        if (mainActivity != null)
            (mainActivity as WhatWasPlayedActivity).hideProgressBar()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().sendScreen(ScreenName.WHAT_WAS_PLAYED)
    }

    fun getSongs(hour: Int, date: String) {
        // The empty notice and the list stay hidden while loading, and prepareDataSource makes the
        // list visible again.
        myView.findViewById<TextView>(R.id.wwp_no_song_info).visibility = View.GONE
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.WWP_SEARCH)
        showProgressBar()
        myView.findViewById<RecyclerView>(R.id.wwp_song_list).visibility = View.INVISIBLE
        EskaApiClient.INSTANCE.getWasPlayed(
            1380,
            hour,
            date
        ).enqueue(object : Callback<List<Song>> {
            // On failure only the bar is hidden: the list stays invisible and the previous songs
            // are kept.
            override fun onFailure(call: Call<List<Song>>, t: Throwable) {
                hideProgressBar()
            }

            override fun onResponse(
                call: Call<List<Song>>,
                response: Response<List<Song>>,
            ) {
                // Only a 200 response with a body is shown. Any other response just hides the bar.
                if (response.body() != null && response.code() == 200) {
                    runOnUiThread(this@WhatWasPlayedFragment) {
                        songsList = response.body()!!
                        hideProgressBar()
                        // listView stays null until the first successful response, so that
                        // response creates the adapter and later ones update it.
                        if (listView == null)
                            prepareAdapter()
                        else
                            updateAdapter()
                    }
                } else {
                    hideProgressBar()
                }
            }
        })
    }

    private fun prepareDataSource() {
        dataSource.clear()
        dataSource.addAll(songsList)
        myView.findViewById<RecyclerView>(R.id.wwp_song_list).visibility = View.VISIBLE
    }

    private fun updateView() {
        // The hour is not zero-padded, so hour 9 shows as "9:00".
        myView.findViewById<TextView>(R.id.wwp_hour_label).text = "$selectedHour:00"
        val labelDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)
        myView.findViewById<TextView>(R.id.wwp_date_label).text = labelDateFormat.format(selectedDate)
        // The label uses day.month.year, while the request needs year-month-day.
        val requestDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        getSongs(selectedHour, requestDateFormat.format(selectedDate))
    }

    private fun prepareView() {
        // Both calls only attach click listeners. The dialogs appear on click, and updateView then
        // sends the initial request.
        showHourPickerDialog()
        showDatePickerDialog()
        updateView()
    }

    private fun showDatePickerDialog() {
        myView.findViewById<Button>(R.id.wwp_select_date_button).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle(getString(R.string.select_day_dialog))
            // The picked index is the number of days to go back: 0, 1 or 2.
            val dates = listOf("Dziś", "Wczoraj", "Przedwczoraj")
            builder.setItems(dates.toTypedArray()) { _, which ->
                selectedDate = Calendar.getInstance().also {
                    // The time of day stays at now, and only the day moves back by which.
                    it.add(Calendar.DAY_OF_MONTH, -which)
                }.time
                // Today offers no hour later than the current one.
                selectedHour = minOf(selectedHour, maxHourRange() - 1)
                updateView()
            }
            builder.create().show()
        }
    }

    private fun maxHourRange(): Int {
        return if (DateUtils.isToday(selectedDate.time))
            // The +1 keeps the current hour selectable. At 14:xx this returns 15, so the picker
            // lists 0:00 to 14:00.
            Calendar.getInstance()[Calendar.HOUR_OF_DAY] + 1
        else
            24
    }

    private fun showHourPickerDialog() {
        myView.findViewById<Button>(R.id.wwp_select_hour_button).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle(getString(R.string.select_hour_dialog))
            val max = maxHourRange()
            // The entries are 0..max-1, so a list index equals its hour.
            val hours = IntArray(max) { n -> n }
            val stringHours = ArrayList<String>()
            for (i in hours.indices)
                stringHours.add("${hours[i]}:00")
            builder.setItems(stringHours.toTypedArray())
            { _, chosen ->
                selectedHour = chosen
                updateView()
            }
            builder.create().show()
        }
    }

    fun prepareAdapter() {
        prepareDataSource()
        listView = myView.findViewById<RecyclerView>(R.id.wwp_song_list).apply {
            viewAdapter = WhatWasPlayedAdapter(myView.context, dataSource, this@WhatWasPlayedFragment)
            adapter = viewAdapter
        }
        // An empty result shows the no-song notice in place of rows.
        if (songsList.isEmpty())
            myView.findViewById<TextView>(R.id.wwp_no_song_info).visibility = View.VISIBLE
    }

    fun updateAdapter() {
        prepareDataSource()
        // The whole list was replaced, so every row is rebound and the view scrolls back to the
        // top.
        listView!!.adapter?.notifyDataSetChanged()
        listView!!.smoothScrollToPosition(0)
        if (songsList.isEmpty())
            myView.findViewById<TextView>(R.id.wwp_no_song_info).visibility = View.VISIBLE
        else
            AnalyticsManager.getInstance().sendScreen(
                ScreenName.WHAT_WAS_PLAYED,
                myView.findViewById<TextView>(R.id.wwp_date_label).text.toString() + "_" +
                    myView.findViewById<TextView>(R.id.wwp_hour_label).text.toString(),
                BaseEvent.EventType.PARTIAL_PAGEVIEW
            )
    }
}
