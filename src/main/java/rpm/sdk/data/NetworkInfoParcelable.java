package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network settings handed to the system settings service: dhcpMode and the static addresses.
 */
public class NetworkInfoParcelable implements Parcelable {
    public int dhcpMode;
    public String ipAddress;
    public String gateway;
    public String netmask;
    public String dns1;
    public String dns2;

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
        dest.writeInt(dhcpMode);
        dest.writeString(ipAddress);
        dest.writeString(gateway);
        dest.writeString(netmask);
        dest.writeString(dns1);
        dest.writeString(dns2);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<NetworkInfoParcelable> CREATOR = new Creator<NetworkInfoParcelable>() {
        public NetworkInfoParcelable createFromParcel(Parcel in) {
            NetworkInfoParcelable inMsg = new NetworkInfoParcelable();
            inMsg.dhcpMode = in.readInt();
            inMsg.ipAddress = in.readString();
            inMsg.gateway = in.readString();
            inMsg.netmask = in.readString();
            inMsg.dns1 = in.readString();
            inMsg.dns2 = in.readString();
            return inMsg;
        }

        public NetworkInfoParcelable[] newArray(int size) {
            return new NetworkInfoParcelable[size];
        }
    };
}
