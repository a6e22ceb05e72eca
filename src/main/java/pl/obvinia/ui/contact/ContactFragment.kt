package pl.obvinia.ui.contact

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import pl.obvinia.R
import pl.obvinia.ui.MainMenuFragment
import pl.seldarel.shared.helpers.analitics.AnalyticsEventConst
import pl.seldarel.shared.helpers.analitics.AnalyticsManager
import pl.seldarel.shared.models.ScreenName

class ContactFragment : MainMenuFragment() {

    private lateinit var myView: View
    private val messengerId = "YOUR_MESSENGER_PAGE_ID"
    private val telephone = "+48000000000"
    /**
     * Request code passed to requestPermissions, so a permission result can be matched to this
     * call request.
     */
    private val CALL_REQUEST_CODE = 42

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        myView = inflater.inflate(R.layout.fragment_contact, container, false)
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventConst.SCREEN_CONTACT)

        val writeButton: Button = myView.findViewById(R.id.contact_messenger)
        writeButton.setOnClickListener {
            writeToUs()
        }
        val callButton: Button = myView.findViewById(R.id.contact_telephone)
        callButton.setOnClickListener {
            callToUs()
        }
        return myView
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().sendScreen(ScreenName.CONTACT)
    }

    private fun callToUs() {
        checkPermission()
    }

    /**
     * Dials at once when CALL_PHONE is already granted; when it is not, this call only shows the
     * system permission dialog and places no call itself.
     */
    fun checkPermission() {
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.CALL_PHONE), CALL_REQUEST_CODE
            )
        } else {
            callPhone()
        }
    }

    /**
     * The suppression relies on the checkSelfPermission branch in checkPermission, which is the
     * only caller.
     */
    @SuppressLint("MissingPermission")
    private fun callPhone() {
        val intent = Intent(Intent.ACTION_CALL)
        // ACTION_CALL with a tel: URI dials the number directly instead of opening the dialer.
        intent.data = Uri.parse("tel:$telephone")
        startActivity(intent)
    }

    private fun writeToUs() {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/$messengerId"))
        // With no app registered for the fb scheme, startActivity throws
        // ActivityNotFoundException; catching it shows a short toast instead of crashing the
        // screen.
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "Ups, nie możemy otworzyć aplikacji Messenger.", Toast.LENGTH_SHORT).show()
        }
    }
}
