/*
 * Carries one roster participant's identifier, display name and audio and video mute states, all
 * as strings, so they can be passed through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel handle the four fields in the same order (uuid, displayName, muteAudio,
 * muteVideo), and the two must be kept in step.
 */
package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RosterParticipantInfo implements Parcelable {
    public String uuid;
    public String displayName;
    public String muteAudio;
    public String muteVideo;

    public String getUuid() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the raw string, not a boolean; any reading of the mute state is left to the caller.
     */
    public String getAudioMuted() {
        return muteAudio;
    }

    public String getVideoMuted() {
        return muteVideo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setAudioMuted(String muted) {
        this.muteAudio = muted;
    }

    public void setVideoMuted(String muted) {
        this.muteVideo = muted;
    }

    /**
     * Implement the Parcelable interface {@hide}
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Implement the Parcelable interface {@hide}
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are read by position, so this order must match createFromParcel exactly;
        // swapping two writes would silently swap the values on the reading side.
        dest.writeString(uuid);
        dest.writeString(displayName);
        dest.writeString(muteAudio);
        dest.writeString(muteVideo);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<RosterParticipantInfo> CREATOR
            = new Creator<RosterParticipantInfo>() {
        public RosterParticipantInfo createFromParcel(Parcel in) {
            RosterParticipantInfo inMsg = new RosterParticipantInfo();
            inMsg.uuid = in.readString();
            inMsg.displayName = in.readString();
            inMsg.muteAudio = in.readString();
            inMsg.muteVideo = in.readString();
            return inMsg;
        }

        public RosterParticipantInfo[] newArray(int size) {
            return new RosterParticipantInfo[size];
        }
    };
}
