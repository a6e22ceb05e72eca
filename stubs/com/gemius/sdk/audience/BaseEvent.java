// Stand-in for the Gemius SDK class com.gemius.sdk.audience.BaseEvent.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.audience;

import java.util.LinkedHashMap;
import java.util.Map;

/** Common part of an audience event: script id, event type and extra parameters. */
public abstract class BaseEvent {
    public enum EventType {
        FULL_PAGEVIEW,
        PARTIAL_PAGEVIEW,
        ACTION
    }

    private String scriptIdentifier;
    private EventType eventType = EventType.FULL_PAGEVIEW;
    final Map<String, String> extraParameters = new LinkedHashMap<>();

    public String getScriptIdentifier() {
        return scriptIdentifier;
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
