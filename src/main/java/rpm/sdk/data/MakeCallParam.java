package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A call request. Either meetingId (a meeting number) or url is set; uri is filled in by the
 * service for SVC calls. It goes to the SDK as JSON and comes back from it the same way.
 */
public class MakeCallParam implements Parcelable {
    public String meetingId = "";
    public String url = "";
    public String uri = "";
    public String displayName = "";
    public int txRate;
    public int rxRate;
    public int bitrate;
    public int callType;
    public boolean withDomain;

    public MakeCallParam() {
    }

    public MakeCallParam(String meetingId, String url, int txRate, int rxRate, String displayName, int bitrate, int callType) {
        this.meetingId = meetingId;
        this.url = url;
        this.txRate = txRate;
        this.rxRate = rxRate;
        this.displayName = displayName;
        this.bitrate = bitrate;
        this.callType = callType;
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
        dest.writeString(meetingId);
        dest.writeString(url);
        dest.writeString(uri);
        dest.writeString(displayName);
        dest.writeInt(txRate);
        dest.writeInt(rxRate);
        dest.writeInt(bitrate);
        dest.writeInt(callType);
        dest.writeInt(withDomain ? 1 : 0);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<MakeCallParam> CREATOR = new Creator<MakeCallParam>() {
        public MakeCallParam createFromParcel(Parcel in) {
            MakeCallParam inMsg = new MakeCallParam();
            inMsg.meetingId = in.readString();
            inMsg.url = in.readString();
            inMsg.uri = in.readString();
            inMsg.displayName = in.readString();
            inMsg.txRate = in.readInt();
            inMsg.rxRate = in.readInt();
            inMsg.bitrate = in.readInt();
            inMsg.callType = in.readInt();
            inMsg.withDomain = in.readInt() != 0;
            return inMsg;
        }

        public MakeCallParam[] newArray(int size) {
            return new MakeCallParam[size];
        }
    };
}
