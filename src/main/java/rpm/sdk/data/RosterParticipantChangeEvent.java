package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A roster notice. fullListState "true" means rosterInfo is the whole list; otherwise it holds
 * only the changed entries.
 */
public class RosterParticipantChangeEvent implements Parcelable {
    public String fullListState;
    public RosterParticipantInfo[] rosterInfo;

    public String getFullListState() {
        return fullListState;
    }

    public RosterParticipantInfo[] getRosterInfo() {
        return rosterInfo;
    }

    /**
     * Puts this device's own entry first, as the roster views expect the local user at index 0.
     */
    public void addMyRosterInfo(String myName) {
        RosterParticipantInfo me = new RosterParticipantInfo();
        me.setUuid("");
        me.setDisplayName(myName);
        me.setAudioMuted("false");
        me.setVideoMuted("false");
        int count = rosterInfo == null ? 0 : rosterInfo.length;
        RosterParticipantInfo[] all = new RosterParticipantInfo[count + 1];
        all[0] = me;
        if (count > 0) {
            System.arraycopy(rosterInfo, 0, all, 1, count);
        }
        rosterInfo = all;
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
        dest.writeString(fullListState);
        dest.writeTypedArray(rosterInfo, flags);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<RosterParticipantChangeEvent> CREATOR = new Creator<RosterParticipantChangeEvent>() {
        public RosterParticipantChangeEvent createFromParcel(Parcel in) {
            RosterParticipantChangeEvent inMsg = new RosterParticipantChangeEvent();
            inMsg.fullListState = in.readString();
            inMsg.rosterInfo = in.createTypedArray(RosterParticipantInfo.CREATOR);
            return inMsg;
        }

        public RosterParticipantChangeEvent[] newArray(int size) {
            return new RosterParticipantChangeEvent[size];
        }
    };
}
