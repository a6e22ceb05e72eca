// Stand-in for the Gemius SDK class com.gemius.sdk.stream.PlayerData.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.stream;

/** Player-wide data given to the Player constructor. */
public class PlayerData {
    private Integer volume;
    private String resolution;

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
