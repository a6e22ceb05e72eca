package pl.obvinia.ui

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.Toast
import androidx.fragment.app.Fragment
import pl.obvinia.MainActivity
import pl.seldarel.shared.activities.MainActivityInterface
import pl.seldarel.shared.helpers.MyApplication
import pl.seldarel.shared.player.StreamPlayer

/** A screen of the bottom navigation, hosted by MainActivity. */
open class MainMenuFragment : Fragment(), MainActivityInterface {
    val player: StreamPlayer?
        get() = (activity as? MainActivity)?.player

    val myApplication: MyApplication
        get() = MyApplication.getInstance()

    /** Makes sure the activity binds the player; playerBinded follows once it is there. */
    fun checkPlayer() {
        if (player == null) (activity as? MainActivity)?.bindPlayer()
    }

    fun showProgressBar() {
        (activity as? MainActivity)?.showProgressBar()
    }

    fun hideProgressBar() {
        (activity as? MainActivity)?.hideProgressBar()
    }

    fun showAdInfoBanner(text: String) {
        (activity as? MainActivity)?.showAdInfoBanner(text)
    }

    fun hideAdInfoBanner() {
        (activity as? MainActivity)?.hideAdInfoBanner()
    }

    fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            showCustomToast(url)
        }
    }

    fun showCustomToast(text: String) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

    fun showCustomToastAtTop(text: String) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).apply {
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        }.show()
    }

    /** Opens the radio screen from the player's notification. */
    fun radioPendingItem(): PendingIntent {
        val intent = Intent(requireContext(), MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return PendingIntent.getActivity(requireContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    override fun playerBinded(player: StreamPlayer) {}

    override fun castRestored() {}
}
