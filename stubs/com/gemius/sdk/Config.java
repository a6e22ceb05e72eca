// Stand-in for the Gemius SDK class com.gemius.sdk.Config.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk;

/** Global SDK settings: the application's name and version, and the logging switch; with no hits sent, nothing reads them here. */
public final class Config {
    private Config() {
    }

    public static void setAppInfo(String name, String version) {
    }

    public static void setLoggingEnabled(boolean enabled) {
    }
}
