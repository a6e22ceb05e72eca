// Stand-in for the Gemius SDK class com.gemius.sdk.stream.EventProgramData.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.stream;

/** Extra data sent with a program event (Player.programEvent). */
public class EventProgramData {
    private Boolean autoPlay;
    private String resolution;
    private Integer volume;

    public Boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(Boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "EventProgramData{autoPlay=" + autoPlay + ", resolution=" + resolution
                + ", volume=" + volume + "}";
    }
}
