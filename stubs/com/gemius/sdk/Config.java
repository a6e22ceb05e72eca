// Stand-in for the Gemius SDK class com.gemius.sdk.Config.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk;

/** Global SDK settings: application name/version sent with hits and the logging switch. */
public final class Config {
    private static volatile String appName;
    private static volatile String appVersion;
    private static volatile boolean loggingEnabled;

    private Config() {
    }

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}
