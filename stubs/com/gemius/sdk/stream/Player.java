// Stand-in for the Gemius SDK class com.gemius.sdk.stream.Player (Gemius Stream player).
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. The real player sends program and ad hits to the
// hit-collector host; here there is no network for it, so this does the in-memory part: it keeps
// the registered programs and ads, records every program/ad event it is asked to send (read by
// the app's tests through getAllSentHits()) and logs it with android.util.Log.
package com.gemius.sdk.stream;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Player {
    private static final String TAG = "GemiusStream";
    private static final List<Hit> ALL_SENT_HITS = new ArrayList<>();

    public enum EventType {
        PLAY,
        PAUSE,
        COMPLETE,
        CLOSE,
        STOP,
        SEEK
    }

    /** Whether a hit is about a program or about an ad played within a program. */
    public enum HitKind {
        PROGRAM,
        AD
    }

    /** One program or ad event as it would have been sent to the hit collector. */
    public static final class Hit {
        private final HitKind kind;
        private final String programId;
        private final String adId;
        private final int offset;
        private final EventType eventType;
        private final EventProgramData programEventData;
        private final EventAdData adEventData;

        Hit(HitKind kind, String programId, String adId, int offset, EventType eventType,
                EventProgramData programEventData, EventAdData adEventData) {
            this.kind = kind;
            this.programId = programId;
            this.adId = adId;
            this.offset = offset;
            this.eventType = eventType;
            this.programEventData = programEventData;
            this.adEventData = adEventData;
        }

        public EventType getEventType() {
            return eventType;
        }

        @Override
        public String toString() {
            return "StreamHit{" + kind + " " + eventType + ", program=" + programId
                    + (adId != null ? ", ad=" + adId : "") + ", offset=" + offset + ", data="
                    + (programEventData != null ? programEventData : adEventData) + "}";
        }
    }

    private final String playerId;
    private final String scriptIdentifier;
    private final Map<String, ProgramData> programs = new HashMap<>();
    private final Map<String, AdData> ads = new HashMap<>();

    public Player(String playerId, String hitCollectorHost, String scriptIdentifier, PlayerData playerData) {
        this.playerId = playerId;
        this.scriptIdentifier = scriptIdentifier;
    }

    public void setContext(Context context) {
    }

    /** Registers (or replaces) the program that later program events refer to by id. */
    public synchronized void newProgram(String programId, ProgramData programData) {
        programs.put(programId, programData);
        Log.d(TAG, "new program " + programId + ": " + programData);
    }

    /** Registers (or replaces) the ad that later ad events refer to by id. */
    public synchronized void newAd(String adId, AdData adData) {
        ads.put(adId, adData);
        Log.d(TAG, "new ad " + adId + ": " + adData);
    }

    public void programEvent(String programId, int offset, EventType eventType, EventProgramData data) {
        record(new Hit(HitKind.PROGRAM, programId, null, offset, eventType, data, null));
    }

    public void adEvent(String programId, String adId, int offset, EventType eventType, EventAdData data) {
        record(new Hit(HitKind.AD, programId, adId, offset, eventType, null, data));
    }

    private void record(Hit hit) {
        synchronized (this) {
            if (hit.kind == HitKind.PROGRAM && !programs.containsKey(hit.programId)) {
                Log.w(TAG, "program event for unregistered program " + hit.programId);
            }
            if (hit.kind == HitKind.AD && !ads.containsKey(hit.adId)) {
                Log.w(TAG, "ad event for unregistered ad " + hit.adId);
            }
        }
        synchronized (ALL_SENT_HITS) {
            ALL_SENT_HITS.add(hit);
        }
        Log.d(TAG, "sent " + hit + " (player=" + playerId + ", script=" + scriptIdentifier + ")");
    }

    /** Snapshot of the hits every player in the process recorded, oldest first. */
    public static List<Hit> getAllSentHits() {
        synchronized (ALL_SENT_HITS) {
            return Collections.unmodifiableList(new ArrayList<>(ALL_SENT_HITS));
        }
    }

    /** Forgets the hits recorded by every player (for tests). */
    public static void clearAllSentHits() {
        synchronized (ALL_SENT_HITS) {
            ALL_SENT_HITS.clear();
        }
    }
}
