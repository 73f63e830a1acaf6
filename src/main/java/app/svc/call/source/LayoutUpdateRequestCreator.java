/*
 * Rebuilds a layout update request from a Parcel.
 */
package app.svc.call.source;

import android.os.Parcel;
import android.os.Parcelable;

import rpm.thunder.app.svc.call.source.SvcLayoutUpdateRequest;

public final class LayoutUpdateRequestCreator implements Parcelable.Creator<SvcLayoutUpdateRequest> {
	/**
	 * Reads the layout name and then the index; the writer must put them into the parcel in that
	 * same order, or the values are misread.
	 */
	public SvcLayoutUpdateRequest createFromParcel(Parcel par) {
		SvcLayoutUpdateRequest result = new SvcLayoutUpdateRequest();
		result.setLayoutName(par.readString());
		result.setLayoutIndex(par.readInt());
		return result;
	}

	/**
	 * Returns an array of nulls of the requested size, as the Parcelable creator contract expects.
	 */
	public SvcLayoutUpdateRequest[] newArray(int size) {
		return new SvcLayoutUpdateRequest[size];
	}
}
