/*
 * Plain mutable record of one participant's display name and whether their audio and video are
 * muted; values are stored exactly as passed, with no checks, and each can be replaced through its
 * setter.
 */
package com.quatero.hedumeeting.ui.call;

public class RosterData {
    private String displayName;
    private boolean audioMuted;
    private boolean videoMuted;

    public RosterData(String displayName, boolean audioMuted, boolean videoMuted) {
        super();
        this.displayName = displayName;
        this.audioMuted = audioMuted;
        this.videoMuted = videoMuted;
    }


     public String getDisplayName() {
        return displayName;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public boolean isAudioMuted() {
        return audioMuted;
    }


    public void setAudioMuted(boolean audioMute) {
        this.audioMuted = audioMute;
    }


    public boolean isVideoMuted() {
        return videoMuted;
    }


    public void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }
}
