/*
 * Ties NtpService to the remote service's lifecycle. On connect it wraps the binder, stores it as
 * the callback and then notifies the listener. On disconnect it drops pending commands, stops the
 * handler thread and clears the callback.
 */
package app.ntp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import app.ntp.INtpService;

public class NtpServiceConnection implements ServiceConnection {
	
	public final NtpService owner;

	public NtpServiceConnection(NtpService owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// asInterface gives a proxy for the binder. It is stored before the listener runs, so
		// commands posted from onConnected find a callback.
		NtpService.setCallback(owner, INtpService.Stub.asInterface(service));
		
		NtpService.ConnectListener listener = owner.listener;
		if(listener != null) listener.onConnected();

		Log.d("NtpService", " onServiceConnected:" + NtpService.getCallback(owner));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		// Queued messages with these codes are discarded so they are not delivered after the
		// connection is gone.
		NtpService.getHandler(owner).removeMessages(1000);
        NtpService.getHandler(owner).removeMessages(1001);
        NtpService.getHandler(owner).removeMessages(1002);
        NtpService.getHandler(owner).removeMessages(1003);
        NtpService.getHandler(owner).removeMessages(1004);
        NtpService.getHandler(owner).removeMessages(1005);
        NtpService.getHandler(owner).removeMessages(1010);
        NtpService.getHandler(owner).removeMessages(1011);
        NtpService.getHandler(owner).removeMessages(1012);
        NtpService.getHandler(owner).removeMessages(1014);
        // quit stops the looper, and any messages still queued are dropped without being
        // delivered.
        NtpService.getThread(owner).quit();

		NtpService.setCallback(owner, null);
	}
}
