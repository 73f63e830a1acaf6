/*
 * Rebuilds a Peer from a parcel by reading three strings, and creates typed Peer arrays of a
 * requested size.
 */
package peer;

import android.os.Parcel;
import android.os.Parcelable;

import rpm.thunder.app.data.Peer;

public final class PeerCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel (Parcel in)
	{
		// The strings are read in the order id, name, address. Parcels carry no field names, so
		// whatever writes the parcel must write the strings in that same order.
		Peer ret = new Peer ();
		ret.setPeerId (in.readString ());
		ret.setPeerName (in.readString ());
		ret.setPeerAddress (in.readString ());
		return ret;
	}

	@Override
	public Object [] newArray (int size)
	{
		return (new Peer [size]);
	}
}
