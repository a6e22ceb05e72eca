// Stand-in for the Gemius SDK class com.gemius.sdk.audience.AudienceEvent.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. The real SDK sends the hit to the hit-collector host; here
// there is no network for it, so sendEvent does the in-memory part: it records the hit in a
// static list (read by the app's tests through getSentHits()) and logs it.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudienceEvent extends BaseEvent {
    private static final String TAG = "GemiusAudience";
    private static final List<Hit> SENT_HITS = new ArrayList<>();

    /** One audience hit as it would have been sent to the hit collector. */
    public static final class Hit {
        private final String hitCollectorHost;
        private final String scriptIdentifier;
        private final EventType eventType;
        private final Map<String, String> extraParameters;

        Hit(String hitCollectorHost, String scriptIdentifier, EventType eventType,
                Map<String, String> extraParameters) {
            this.hitCollectorHost = hitCollectorHost;
            this.scriptIdentifier = scriptIdentifier;
            this.eventType = eventType;
            this.extraParameters = Collections.unmodifiableMap(new LinkedHashMap<>(extraParameters));
        }

        public Map<String, String> getExtraParameters() {
            return extraParameters;
        }

        @Override
        public String toString() {
            return "AudienceHit{host=" + hitCollectorHost + ", script=" + scriptIdentifier
                    + ", type=" + eventType + ", params=" + extraParameters + "}";
        }
    }

    public AudienceEvent(Context context) {
    }

    /**
     * Records the hit. The event's own script id wins; without one, the id from AudienceConfig is
     * used. A hit with no script id at all is dropped (logged, not recorded), as it could not be
     * attributed.
     */
    public void sendEvent() {
        AudienceConfig config = AudienceConfig.getSingleton();
        String script = getScriptIdentifier() != null ? getScriptIdentifier() : config.getScriptIdentifier();
        if (script == null || script.isEmpty()) {
            Log.w(TAG, "audience event dropped: no script identifier");
            return;
        }
        Hit hit = new Hit(config.getHitCollectorHost(), script, getEventType(), extraParameters);
        synchronized (SENT_HITS) {
            SENT_HITS.add(hit);
        }
        Log.d(TAG, "sent " + hit);
    }

    /** Snapshot of every audience hit recorded so far, oldest first. */
    public static List<Hit> getSentHits() {
        synchronized (SENT_HITS) {
            return Collections.unmodifiableList(new ArrayList<>(SENT_HITS));
        }
    }

    /** Forgets the recorded hits (for tests). */
    public static void clearSentHits() {
        synchronized (SENT_HITS) {
            SENT_HITS.clear();
        }
    }
}
