package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of a non-SVC layout change notice. It carries no fields of its own.
 */
public class LayoutChangeEvent implements Parcelable {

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
    public static final Creator<LayoutChangeEvent> CREATOR = new Creator<LayoutChangeEvent>() {
        public LayoutChangeEvent createFromParcel(Parcel in) {
            return new LayoutChangeEvent();
        }

        public LayoutChangeEvent[] newArray(int size) {
            return new LayoutChangeEvent[size];
        }
    };
}
