/*
 * Holds a participant's name, id and address as plain strings and lets Android pass it between
 * components as a Parcelable. writeToParcel and CREATOR agree on one field order, so a written
 * Peer reads back with the same three values.
 */
package rpm.thunder.app.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A participant in the network, with its id, name and address.
 * 
 */
public class Peer implements Parcelable
{
    public String peerName;
    
    public String peerId;
    
    public String peerAddress;
    
    public Peer()
    {
        
    }
    
    public String getPeerId()
    {
        return peerId;
    }
    
    public String getPeerName()
    {
        return peerName;
    }
    
    public void setPeerName(String peerName)
    {
        this.peerName = peerName;
    }
    
    public void setPeerId(String peerId)
    {
        this.peerId = peerId;
    }
    
    public void setPeerAddress(String address)
    {
        this.peerAddress = address;
    }
    
    /**
     * Reads id, then name, then address, which is the order writeToParcel writes them; changing
     * either side alone would swap fields on the other end.
     */
    public static final Parcelable.Creator<Peer> CREATOR = new Parcelable.Creator<Peer>()
    {
        
        @Override
        public Peer createFromParcel(Parcel in)
        {
            Peer peer = new Peer();
            peer.peerId = in.readString();
            peer.peerName = in.readString();
            peer.peerAddress = in.readString();
            return peer;
        }
        
        @Override
        public Peer[] newArray(int size)
        {
            return new Peer[size];
        }
    };
    
    /**
     * Returns 0 because a Peer carries only strings and holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(peerId);
        dest.writeString(peerName);
        dest.writeString(peerAddress);
    }
    
}
