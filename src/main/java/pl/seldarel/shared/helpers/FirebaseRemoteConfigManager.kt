package pl.seldarel.shared.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

interface FirebaseRemoteConfigManagerListener {
    fun remoteConfigFetched(success: Boolean)
}

/** Remote settings from Firebase Remote Config; until a fetch succeeds the defaults apply. */
class FirebaseRemoteConfigManager {
    companion object {
        @JvmField val instance = FirebaseRemoteConfigManager()
        fun getInstance() = instance
    }

    var listener: FirebaseRemoteConfigManagerListener? = null

    private val config: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    val saveFavouriteStation: Boolean
        get() = config.getBoolean(RemoteConfigKey.SAVE_FAVOURITE_STATION.key)

    fun fetchConfig() {
        config.setDefaultsAsync(mapOf(RemoteConfigKey.SAVE_FAVOURITE_STATION.key to true))
            .continueWithTask { config.fetchAndActivate() }
            .addOnCompleteListener { listener?.remoteConfigFetched(it.isSuccessful) }
    }
}
