/*
 * Forwards settings commands such as time, enable flag, servers, host, port, source, network info
 * and entries to a remote INtpService, one at a time on its own background thread. Callers post a
 * Message whose what code picks the command and whose obj carries the argument, and handleMessage
 * casts obj and calls the matching remote method. NtpServiceConnection sets callback when the
 * service connects and clears it on disconnect. Messages handled while callback is null are
 * consumed with no effect. getInstance lazily creates one shared instance.
 */
package app.ntp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import app.ntp.INtpService;
import app.ntp.NtpCallback;
import rpm.sdk.data.IPv6Params;
import rpm.sdk.data.NetworkInfoParcelable;

public class NtpService implements Handler.Callback {
	
	public static NtpService instance = null;

	public static NtpService getInstance(){
		if(instance == null) 
			instance = new NtpService();
		return instance;
	}

	public INtpService callback = null;
	/** Bound by RpmService to the device's settings service, which sets callback. */
	public NtpServiceConnection connection;
	public HandlerThread thread;
	/**
	 * Called by NtpServiceConnection only after callback is stored, so messages posted from
	 * onConnected reach the remote service.
	 */
	public ConnectListener listener;
	
	public static interface ConnectListener {
		void onConnected();
	}

	/**
	 * The connection is created first so it can refer back to this instance. The thread must be
	 * started before getLooper, which waits for the looper to be ready and gives null for an
	 * unstarted thread.
	 */
	public NtpService(){
		connection = new NtpServiceConnection(this);
		thread = new HandlerThread("NtpService");
		thread.start();
		handler = new Handler(thread.getLooper(), this);
	}

	public Handler handler;

	/**
	 * Runs on the "NtpService" thread, so remote calls go out one at a time in the order they were
	 * posted. A RemoteException is logged and swallowed, and the message still counts as handled.
	 */
	@Override
	public boolean handleMessage(Message msg){
		
		Log.d("NtpService", "handleMessage:" + msg);
		
		switch(msg.what){
		case 1000:
			if(callback != null) {
				try {
					// obj must be a non-null Long. Any other value throws an exception that this
					// catch, which covers only RemoteException, does not handle.
					long time = (Long)msg.obj;
					callback.setTime(time);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1001:
			if(callback != null) {
				try {
					boolean enabled = (Boolean)msg.obj;
					callback.setEnabled(enabled);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;			
		case 1002:
			if(callback != null) {
				try {
					String server = (String)msg.obj;
					callback.addServer(server);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1003:
			if(callback != null) {
				try {
					String server = (String)msg.obj;
					callback.removeServer(server);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;			
		case 1004:
			if(callback != null) {
				try {
					String path = (String)msg.obj;
					callback.clearSource(path);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;			
        case 1005:
            if(callback != null) {
                try {
                	String host = (String)msg.obj;
                	callback.setHost(host);
                }catch(RemoteException e){
                    e.printStackTrace();
                }               
            }
            return true;        
		case 1006:
			if(callback != null) {
				try {
					String source = (String)msg.obj;
					callback.setSource(source);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1007:
			if(callback != null) {
				try {
					// obj must be a non-null Integer; the port is unboxed to int here.
					int port = (Integer)msg.obj;
					callback.setPort(port);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1008:
			if(callback != null) {
				try {
					NtpCallback cb = (NtpCallback)msg.obj;
					callback.registerCallback(cb);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			break;
		case 1009:
			if(callback != null) {
				try {
					NetworkInfoParcelable info = (NetworkInfoParcelable)msg.obj;
					callback.updateNetworkInfo(info);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1010:
			if(callback != null) {
				try{
					callback.stopSync();
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1011:
			if(callback != null) {
				try{
					// Codes 1011 and 1012 expect an AddressPortPair, while 1015 expects a
					// HostPortPair. The two classes have the same fields but cannot be cast to
					// each other.
					AddressPortPair pair = (AddressPortPair)msg.obj;
					callback.addEntry(pair.host, pair.port);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1012:
			if(callback != null) {
				try{
					AddressPortPair pair = (AddressPortPair)msg.obj;
					callback.queryEntry(pair.host, pair.port);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1015:
			if(callback != null) {
				try{
					HostPortPair pair = (HostPortPair)msg.obj;
					callback.hasEntry(pair.host, pair.port);
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1013:
			if(callback != null) {
				try{
					callback.refresh();
				}catch(RemoteException e){
					e.printStackTrace();
				}				
			}
			return true;
		case 1014:
			if(callback != null) {
				try{
					IPv6Params para = (IPv6Params) msg.obj;
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		// Returning false lets Handler fall back to its own handleMessage for codes not listed
		// here.
		default:
			break;
		}
		
		return false;
	}


	/**
	 * Static accessors let NtpServiceConnection read and replace this instance's state. The stored
	 * value is returned to the caller.
	 */
	public static INtpService setCallback(NtpService service, INtpService callback){
		service.callback = callback;
		return callback;
	}

	public static INtpService getCallback(NtpService service){
		return service.callback;
	}

	public static Handler getHandler(NtpService service){
		return service.handler;
	}

	public static HandlerThread getThread(NtpService service){
		return service.thread;
	}



	/**
	 * Returns at once. addEntry runs later on the handler thread, and nothing is sent if no
	 * callback is set by then.
	 */
	public void postPair(String host, String port){
		handler.obtainMessage(1011, new AddressPortPair(host, port)).sendToTarget();
	}
}
