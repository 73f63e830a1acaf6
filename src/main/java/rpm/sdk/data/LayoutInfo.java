package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cell of an SVC layout notice: the source shown in it and its display name.
 */
public class LayoutInfo implements Parcelable {
    public String sourceId;
    public String displayName;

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
        dest.writeString(sourceId);
        dest.writeString(displayName);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<LayoutInfo> CREATOR = new Creator<LayoutInfo>() {
        public LayoutInfo createFromParcel(Parcel in) {
            LayoutInfo inMsg = new LayoutInfo();
            inMsg.sourceId = in.readString();
            inMsg.displayName = in.readString();
            return inMsg;
        }

        public LayoutInfo[] newArray(int size) {
            return new LayoutInfo[size];
        }
    };
}
