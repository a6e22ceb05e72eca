package pl.seldarel.shared.network

import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import pl.seldarel.shared.helpers.MyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API services. Each base URL is a setting (string resource); the system property
 * api.base.url points all of them at one server instead, under /<name>/.
 */
internal object ApiClientFactory {
    fun <T> create(service: Class<T>, name: String, @StringRes defaultUrl: Int): T {
        val baseUrl = System.getProperty("api.base.url")?.let { it.trimEnd('/') + "/$name/" }
            ?: MyApplication.getInstance().getString(defaultUrl)
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks come on the main thread, as on Android.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(service)
    }
}
