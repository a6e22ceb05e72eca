// Stand-in for the Gemius SDK class com.gemius.sdk.stream.ProgramData.
// Why: the Gemius SDK is not served by any package registry reachable from this build, so this
// small source stand-in replaces it. Only the members the app calls exist here.
package com.gemius.sdk.stream;

/** Description of a program, registered with Player.newProgram. */
public class ProgramData {
    public enum ProgramType {
        AUDIO
    }

    private String name;
    private Integer duration;
    private ProgramType programType;
    private Integer transmissionType;
    private Integer programGenre;
    private String transmissionChannel;
    private String transmissionStartTime;
    private String series;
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

    public ProgramType getProgramType() {
        return programType;
    }

    public void setProgramType(ProgramType programType) {
        this.programType = programType;
    }

    public Integer getTransmissionType() {
        return transmissionType;
    }

    public void setTransmissionType(Integer transmissionType) {
        this.transmissionType = transmissionType;
    }

    public Integer getProgramGenre() {
        return programGenre;
    }

    public void setProgramGenre(Integer programGenre) {
        this.programGenre = programGenre;
    }

    public String getTransmissionChannel() {
        return transmissionChannel;
    }

    public void setTransmissionChannel(String transmissionChannel) {
        this.transmissionChannel = transmissionChannel;
    }

    public String getTransmissionStartTime() {
        return transmissionStartTime;
    }

    public void setTransmissionStartTime(String transmissionStartTime) {
        this.transmissionStartTime = transmissionStartTime;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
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
        return "ProgramData{name=" + name + ", duration=" + duration + ", type=" + programType
                + ", transmissionType=" + transmissionType + ", genre=" + programGenre
                + ", channel=" + transmissionChannel + ", start=" + transmissionStartTime
                + ", series=" + series + ", resolution=" + resolution + ", volume=" + volume + "}";
    }
}
