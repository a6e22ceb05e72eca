// Stand-in for the Gemius SDK class com.gemius.sdk.audience.AudienceConfig.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.audience;

/** Process-wide audience settings, read by AudienceEvent when it records a hit. */
public final class AudienceConfig {
    private static final AudienceConfig SINGLETON = new AudienceConfig();

    private volatile String hitCollectorHost;
    private volatile String scriptIdentifier;

    private AudienceConfig() {
    }

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public String getHitCollectorHost() {
        return hitCollectorHost;
    }

    public void setHitCollectorHost(String hitCollectorHost) {
        this.hitCollectorHost = hitCollectorHost;
    }

    public String getScriptIdentifier() {
        return scriptIdentifier;
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }
}
