// Stand-in for the Gemius SDK class com.gemius.sdk.stream.AdData.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.stream;

/** Description of an ad, registered with Player.newAd. */
public class AdData {
    public enum AdType {
        SPOT
    }

    private String name;
    private Integer duration;
    private AdType adType;
    private Integer adFormat;
    private String resolution;
    private Integer volume;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public Integer getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(Integer adFormat) {
        this.adFormat = adFormat;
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
        return "AdData{name=" + name + ", duration=" + duration + ", type=" + adType
                + ", format=" + adFormat + ", resolution=" + resolution + ", volume=" + volume + "}";
    }
}
