package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the SDK's provisioning notice.
 */
public class ProvisionInfo implements Parcelable {
    public ProvisionState provState;

    public ProvisionState getProvState() {
        return provState;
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
        dest.writeString(provState == null ? null : provState.name());
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<ProvisionInfo> CREATOR = new Creator<ProvisionInfo>() {
        public ProvisionInfo createFromParcel(Parcel in) {
            ProvisionInfo inMsg = new ProvisionInfo();
            String prov = in.readString();
            inMsg.provState = prov == null ? null : ProvisionState.valueOf(prov);
            return inMsg;
        }

        public ProvisionInfo[] newArray(int size) {
            return new ProvisionInfo[size];
        }
    };
}
