// Stand-in for the Gemius SDK class com.gemius.sdk.stream.EventAdData.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.stream;

/** Extra data sent with an ad event (Player.adEvent). */
public class EventAdData {
    private Boolean autoPlay;
    private String resolution;
    private Integer volume;
    private Integer adDuration;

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

    public Integer getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(Integer adDuration) {
        this.adDuration = adDuration;
    }

    @Override
    public String toString() {
        return "EventAdData{autoPlay=" + autoPlay + ", resolution=" + resolution
                + ", volume=" + volume + ", adDuration=" + adDuration + "}";
    }
}
