/*
 * Moves raw WebSocket text onto this handler's looper and acts on it there. sendWSMessage wraps a
 * non-blank string in a NEW_WMS_EVENT message. handleMessage later decodes it into a WMSEvent.
 * While the application call state is connected, CLICK_LIKE events go to the call activity's
 * overlay with 1 and RAISE_HAND events with 0. Other types, undecodable text and events arriving
 * outside a connected call are dropped.
 */
package com.quatero.hedumeeting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quatero.hedumeeting.phcall.PHCallActivity;
import com.quatero.hedumeeting.util.JsonUtility;
import com.quatero.hedumeeting.util.StringUtility;

public class WMSEventHandler extends Handler {
	
	private final String TAG = "WebUIEventHandler";
	
	private static final int NEW_WMS_EVENT = 5001;
	
	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread, so this
	 * form must be built on a thread that has one, such as the main thread.
	 */
	public WMSEventHandler(){
		super();
	}
	
	public WMSEventHandler(Looper loop){
		super(loop);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what){
			case NEW_WMS_EVENT: {
				String strEvent = (String)msg.obj;
				processingWSMessage(strEvent);
				break;
			}
			default: break;
		}
	}
	
	/**
	 * Callable from the socket's own thread; the text is processed later on the handler's looper,
	 * not inline.
	 */
	public void sendWSMessage(final String strEvent ) {
		
		if ( StringUtility.isBlank(strEvent) ) return;
		
		Message msg = this.obtainMessage(NEW_WMS_EVENT, strEvent);
		this.sendMessage(msg);
	}
	
	private void processingWSMessage(final String wsMessage ) {
		
		if ( StringUtility.isBlank(wsMessage) )  return;
		
		WMSEvent wmsEvent = JsonUtility.decode2WMSEvent(wsMessage);
		
		if ( wmsEvent == null )  return;
		
		if ( wmsEvent.getMsgType().contentEquals(WMSEvent.Value_MsgType_CLICK_LIKE) ) {
			
			// The call-state check keeps overlay updates from reaching PHCallActivity when no call
			// is connected.
			if ( ((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).mAppCallState == PolyHsMeetingApp.PH_APP_CALL_STATE_CONNECTED ) {
				PHCallActivity.getInstance().mPHTalkPopOverlay.onOverlayIconMsg(wmsEvent, 1);
			}
		} else if ( wmsEvent.getMsgType().contentEquals(WMSEvent.Value_MsgType_RAISE_HAND) ) {
			
			if ( ((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).mAppCallState == PolyHsMeetingApp.PH_APP_CALL_STATE_CONNECTED ) {
				PHCallActivity.getInstance().mPHTalkPopOverlay.onOverlayIconMsg(wmsEvent, 0);
			}
		}
		
	}
	
}
