package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import rpm.service.RegState;

/**
 * The service's view of the application: the last call status, the registration state and the
 * provisioning state.
 */
public class AppStatus implements Parcelable {
    public CallStatus callStatus;
    public RegState regStatus;
    public ProvisionState provState;

    public void setCallStatus(CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public void setRegStatus(RegState regStatus) {
        this.regStatus = regStatus;
    }

    public void setProvState(ProvisionState provState) {
        this.provState = provState;
    }

    /**
     * True when no call is in progress: no call status yet, or the last one is idle or
     * disconnected.
     */
    public boolean isIdle() {
        if (callStatus == null || callStatus.getCallState() == null) {
            return true;
        }
        CallState state = callStatus.getCallState();
        return state == CallState.CALL_STATE_IDLE || state == CallState.CALL_STATE_DISCONNECTED;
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
        dest.writeParcelable(callStatus, flags);
        dest.writeString(regStatus == null ? null : regStatus.name());
        dest.writeString(provState == null ? null : provState.name());
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<AppStatus> CREATOR = new Creator<AppStatus>() {
        public AppStatus createFromParcel(Parcel in) {
            AppStatus inMsg = new AppStatus();
            inMsg.callStatus = in.readParcelable(CallStatus.class.getClassLoader());
            String reg = in.readString();
            inMsg.regStatus = reg == null ? null : RegState.valueOf(reg);
            String prov = in.readString();
            inMsg.provState = prov == null ? null : ProvisionState.valueOf(prov);
            return inMsg;
        }

        public AppStatus[] newArray(int size) {
            return new AppStatus[size];
        }
    };
}
