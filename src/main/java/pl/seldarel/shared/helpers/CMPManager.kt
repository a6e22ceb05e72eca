package pl.seldarel.shared.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import pl.seldarel.shared.R

interface CMPListener {
    fun cmpFinished()
}

/**
 * Asks for the user's consent once. The answer is remembered, so later starts go straight on to
 * cmpFinished.
 */
class CMPManager(private val activity: Activity, private val listener: CMPListener) {
    private val prefs = activity.getSharedPreferences("CMP_PREFS", Context.MODE_PRIVATE)

    fun showIfNeeded() {
        if (prefs.contains(CONSENT)) {
            listener.cmpFinished()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.cmp_title)
            .setMessage(R.string.cmp_message)
            .setCancelable(false)
            .setPositiveButton(R.string.cmp_accept) { _, _ -> answer(true) }
            .setNegativeButton(R.string.cmp_reject) { _, _ -> answer(false) }
            .show()
    }

    private fun answer(consent: Boolean) {
        prefs.edit().putBoolean(CONSENT, consent).commit()
        listener.cmpFinished()
    }

    private companion object {
        const val CONSENT = "CONSENT_GIVEN"
    }
}
