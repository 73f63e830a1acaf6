package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the SDK's registration server status. It carries no fields of its own.
 */
public class RegisterServer implements Parcelable {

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
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<RegisterServer> CREATOR = new Creator<RegisterServer>() {
        public RegisterServer createFromParcel(Parcel in) {
            return new RegisterServer();
        }

        public RegisterServer[] newArray(int size) {
            return new RegisterServer[size];
        }
    };
}
