package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the SDK's call state notice: the state, the end reason (an index into
 * CallTimer.CallEndReason) and the IP address of the call.
 */
public class CallStatus implements Parcelable {
    public CallState callState;
    public int reason;
    public String ipAddress;

    public CallState getCallState() {
        return callState;
    }

    public int getReason() {
        return reason;
    }

    public String getIpAddress() {
        return ipAddress;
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
        // The state goes by constant name; null is kept as null.
        dest.writeString(callState == null ? null : callState.name());
        dest.writeInt(reason);
        dest.writeString(ipAddress);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<CallStatus> CREATOR = new Creator<CallStatus>() {
        public CallStatus createFromParcel(Parcel in) {
            CallStatus inMsg = new CallStatus();
            String state = in.readString();
            inMsg.callState = state == null ? null : CallState.valueOf(state);
            inMsg.reason = in.readInt();
            inMsg.ipAddress = in.readString();
            return inMsg;
        }

        public CallStatus[] newArray(int size) {
            return new CallStatus[size];
        }
    };
}
