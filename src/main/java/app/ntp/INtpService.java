/*
 * Client side of a Binder interface. Stub.asInterface turns an IBinder into an INtpService,
 * returning the local object when the binder lives in this process and a NtpServiceProxy
 * otherwise. Each proxy method writes the descriptor token and its arguments into a Parcel, then
 * sends it under a fixed transaction code. Most calls are one-way; hasEntry and queryEntry wait
 * for a reply.
 */
package app.ntp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import rpm.sdk.data.NetworkInfoParcelable;

public interface INtpService extends IInterface {

	void setTime(long currentTimeMillis) throws RemoteException;
	void setEnabled(boolean val) throws RemoteException;
	void addServer(String server) throws RemoteException;
	void removeServer(String server) throws RemoteException;
	void clearSource(String source) throws RemoteException;
	void setHost(String utcHost) throws RemoteException;
	void setSource(String source) throws RemoteException;
	void setPort(int port) throws RemoteException;
	void registerCallback(NtpCallback rac) throws RemoteException;
	void updateNetworkInfo(NetworkInfoParcelable network) throws RemoteException;
	void stopSync() throws RemoteException;
	void addEntry(String key, String value) throws RemoteException;
	String queryEntry(String key, String defaultValue) throws RemoteException;
	boolean hasEntry(String key, String value) throws RemoteException;
	void refresh() throws RemoteException;

	public static abstract class Stub extends Binder
			implements
				INtpService {

		public static INtpService asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy, so callers must check the result.
			if (obj == null) {
				return null;
			}
			// The local object is found only when the binder was registered in this process under
			// this same descriptor, which every proxy call also writes.
			IInterface iin = obj
					.queryLocalInterface("rpm.thunder.INtpAidlInterface");
			// A local hit is returned as is, so its calls run as plain method calls without
			// parceling.
			if ((iin != null) && (iin instanceof INtpService)) {
				return (INtpService) iin;
			}
			// Any other binder is wrapped, so its calls go through transact.
			return new Stub.NtpServiceProxy(obj);
		}

		public static class NtpServiceProxy implements INtpService {

			/**
			 * Every transaction is sent on this binder, and asBinder hands it back.
			 */
			public IBinder ipcBinder;

			@Override
			public IBinder asBinder() {
				return ipcBinder;
			}

			public NtpServiceProxy(IBinder aidlBinder) {
				ipcBinder = aidlBinder;
			}

			public void setTime(long currentTimeMillis) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					// The token goes first in each request so the receiver can check that the
					// caller targets this interface before it reads any arguments.
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeLong(currentTimeMillis);
					// Flag 1 is FLAG_ONEWAY: transact returns without waiting, no reply is used,
					// and remote failures are not reported back. Code 2 and the argument order
					// must match what the receiver reads.
					ipcBinder.transact(2, loParcel, null, 1);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws RemoteException.
					loParcel.recycle();
				}
			}

			public void removeServer(String server) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(server);
					ipcBinder.transact(5, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void addServer(String server) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(server);
					ipcBinder.transact(3, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void setSource(String source) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(source);
					ipcBinder.transact(6, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void clearSource(String source) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(source);
					ipcBinder.transact(8, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void setEnabled(boolean val) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					// The boolean is sent as an int: 1 for true, 0 for false.
					loParcel.writeInt(val ? 1 : 0);
					ipcBinder.transact(4, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void refresh() throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					// No arguments follow the token; the transaction code alone selects the
					// action.
					ipcBinder.transact(16, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void addEntry(String key, String value)
					throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(key);
					loParcel.writeString(value);
					ipcBinder.transact(14, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public boolean hasEntry(String key, String value)
					throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				Parcel rpcReply = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(key);
					loParcel.writeString(value);
					// Flag 0 makes the call synchronous: this thread blocks until the remote side
					// fills rpcReply.
					ipcBinder.transact(18, loParcel, rpcReply, 0);
					// readException rethrows any exception the remote side wrote into the reply,
					// before the result is read.
					rpcReply.readException();
					// Any nonzero int reads as true: 1 gives true, 0 gives false.
					boolean _result = rpcReply.readInt() != 0;
					return _result;
				} finally {
					rpcReply.recycle();
					loParcel.recycle();
				}
			}

			public void setHost(String utcHost) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(utcHost);
					ipcBinder.transact(9, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void setPort(int port) throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeInt(port);
					ipcBinder.transact(10, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void registerCallback(NtpCallback rac)
					throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					// The callback is sent as its binder; a null callback is sent as a null
					// binder.
					loParcel.writeStrongBinder((rac != null)
							? rac.asBinder()
							: null);
					ipcBinder.transact(11, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void updateNetworkInfo(NetworkInfoParcelable network)
					throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					if (network != null) {
						// A leading 1 or 0 tells the receiver whether a NetworkInfoParcelable
						// follows, which lets null be sent.
						loParcel.writeInt(1);
						network.writeToParcel(loParcel, 0);
					} else {
						loParcel.writeInt(0);
					}
					ipcBinder.transact(12, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public void stopSync() throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					ipcBinder.transact(13, loParcel, null, 1);
				} finally {
					loParcel.recycle();
				}
			}

			public String queryEntry(String key, String defaultValue)
					throws RemoteException {
				Parcel loParcel = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					loParcel.writeInterfaceToken("rpm.thunder.INtpAidlInterface");
					loParcel.writeString(key);
					loParcel.writeString(defaultValue);
					// This call is synchronous like hasEntry; defaultValue goes along with the
					// key, and the result is whatever string the remote side writes back.
					ipcBinder.transact(15, loParcel, _reply, 0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					loParcel.recycle();
				}
			}
		}
	}
}
