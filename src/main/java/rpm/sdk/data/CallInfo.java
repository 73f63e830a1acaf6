package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the call a drop or answer request refers to. It carries no fields of its own.
 */
public class CallInfo implements Parcelable {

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
    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        public CallInfo createFromParcel(Parcel in) {
            return new CallInfo();
        }

        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };
}
