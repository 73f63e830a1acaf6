/*
 * Parcelable request carrying a layout name and a layout index; writeToParcel writes the name and
 * then the index, so the reading side in LayoutUpdateRequestCreator has to read them in that same
 * order.
 */
package rpm.thunder.app.svc.call.source;

import android.os.Parcel;
import android.os.Parcelable;

import app.svc.call.source.LayoutUpdateRequestCreator;

public class SvcLayoutUpdateRequest implements Parcelable {

    public static final Creator<SvcLayoutUpdateRequest> CREATOR = new LayoutUpdateRequestCreator();
    /**
     * 记录布局名称
     */
    public String layoutName;

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    /**
     * 记录布局索引值
     */
    public int layoutIndex;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layoutName);
        dest.writeInt(layoutIndex);
    }

    public void setLayoutIndex(int index) {
        this.layoutIndex = index;
    }

    @Override
    public int describeContents() {
        // Zero, as no file descriptors are written into the parcel.
        return 0;
    }
}
