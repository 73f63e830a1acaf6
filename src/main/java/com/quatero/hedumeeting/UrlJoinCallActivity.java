/*
 * Turns an incoming join link or QR payload into a call. On creation it registers for SDK
 * callbacks and checks whether another task of this package is already running. If one is, it
 * checks the network, starts a URL call with the configured device name, and opens the call screen
 * with audio and camera off. If none is, it starts MainActivity with the parsed address as an
 * extra. The activity finishes itself on every path, and its SDK callback methods are empty.
 */
package com.quatero.hedumeeting;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.quatero.hedumeeting.ui.call.CallActivity;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.quatero.hedumeeting.ui.main.MainFragment;
import com.poly.polyrtcsdk.IPolyIXVOVOCallbacks;
import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKLoginResult;

import java.util.List;

import rpm.sdk.data.RosterParticipantInfo;

public class UrlJoinCallActivity extends AppCompatActivity implements IPolyIXVOVOCallbacks {

	protected final String TAG = getClass().getSimpleName();
	private PolyIXVOVO polyIXVOVO;
	private CustomConfig customConfig;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		polyIXVOVO = PolyIXVOVO.getInstance();
		polyIXVOVO.registerCallBack(this);

		// A running task of this package means the app is already up, so the call is dialed
		// directly; otherwise MainActivity is started to handle the link.
		if (isOtherUIExisting(getApplicationContext())) {
			Log.i(TAG, "app is running");
			parseDataAndDialCall();
		} else {
			Log.i(TAG, "app is not running, start MainActivity");
			Intent intent=new Intent(this, MainActivity.class);
			// The extra holds the address after the scheme, or null when the intent has no data or
			// an unaccepted scheme.
			intent.putExtra("url",parseUrl());
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// The SDK would otherwise keep this finished activity among its callbacks.
		polyIXVOVO.unregisterCallBack(this);
		super.onDestroy();
	}

	private void parseDataAndDialCall(){
		Log.i(TAG, "parseDataAndDialCall()");
		// Without a network the link is dropped after a toast; it is not retried.
		if (!isNetworkConnected()) {
			Toast.makeText(UrlJoinCallActivity.this,this.getText(R.string.network_not_available), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// A QR payload in the MainFragment.QR_URL extra takes priority over the intent's data URI.
		String qrCode=getIntent().getStringExtra(MainFragment.QR_URL);
		if(qrCode!=null){//from QRCode
			Log.i(TAG, "QR Code join meeting");
			String deviceName=CustomSettings.getInstance(this).getCustomConfig().getDeviceName();
			PolyIXVOVO.getInstance().makeUrlCall(qrCode,deviceName);
			lunchCall();
			this.finish();
			return;
		}
		else{
			Log.i(TAG, "Url join meeting");
			String url=parseUrl();
			String deviceName=CustomSettings.getInstance(this).getCustomConfig().getDeviceName();
			// When parseUrl yields null (no data or another scheme), nothing is dialed and the
			// activity just closes.
			if(url!=null){
				PolyIXVOVO.getInstance().makeUrlCall(parseUrl(),deviceName);
				lunchCall();
			}
			finish();
		}
	}

	/**
	 * Resets the shared custom config so the call starts with microphone and camera off and not as
	 * audio-only, then opens CallActivity with FLAG_ACTIVITY_NEW_TASK.
	 */
	private void lunchCall() {
		Log.i(TAG, "lunchCall");
		customConfig = CustomSettings.getInstance(getApplicationContext()).getCustomConfig();
		customConfig.setAudioOn(false);
		customConfig.setCameraOn(false);
		customConfig.setAudioCall(false);

		Intent intent = new Intent();
		intent.setClass(this, CallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private String parseUrl(){
		Uri data = this.getIntent().getData();
		if (data == null) {
			Log.e(TAG, "data is null");
			return null;
		}
		Log.i(TAG, "Url join meeting, the schema is: " + data.getScheme());
		if (data.getScheme().equalsIgnoreCase("callto")||data.getScheme().equalsIgnoreCase("polymeetingurl")) {
			return data.toString().substring((data.getScheme() + "://").length());
		}
		return null;
	}

	/*
     * true : other ui is existing
     * false : is starting from mainui
     */
	private boolean isOtherUIExisting(Context context) {
		// Scans up to 10 running tasks, skipping those whose base activity is this class. It
		// returns true for the first other task whose base activity belongs to this package. Any
		// exception is printed and yields false.
		try {
			String className = getClass().getName();
			String packageName = getPackageName();
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo info : taskList) {
				if (info.baseActivity.getClassName().equals(className)) {
					continue;
				}
				if (info.baseActivity.getPackageName().equals(packageName))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Treats a missing active network, or one reported as unavailable, as offline; every other
	 * case counts as connected.
	 */
	private boolean isNetworkConnected() {
		boolean connected = true;
		ConnectivityManager cManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cManager.getActiveNetworkInfo();
		if (null == nInfo || !nInfo.isAvailable()) {
			connected = false;
			Log.w(TAG, "network is disabled or IP is not available");
		}
		return connected;
	}

	/**
	 * These IPolyIXVOVOCallbacks methods must be implemented for registration, and all of them do
	 * nothing here.
	 */
	@Override
	public void onRosterStateChanged(RosterParticipantInfo[] rosterList, boolean bCreate) {

	}

	@Override
	public void onUpdateStatistics(ChannelStatList channelStatList, boolean isAudioOnly) {

	}

	@Override
	public void onMessageOverlay(boolean isShow, String name, int count, String strFrom, String strMsg) {

	}

	@Override
	public void onLoginResult(SDKLoginResult result, String errMsg) {

	}

	@Override
	public void onLoginStatus(boolean bLogin) {

	}

	@Override
	public void onCallStateChanged(int state, String errMsg) {

	}

	@Override
	public void onMeetingInfoChanged(String nodeName, String systemName) {

	}

	@Override
	public void showAudioOnlyIcon(boolean show) {

	}

	@Override
	public void onServerMuteVideo() {

	}

	@Override
	public void onServerUnmuteAudio() {

	}

	@Override
	public void onToolBarPIP(boolean pipMode) {

	}

	@Override
	public void handleHeadsetEnableSpeaker(boolean enableSpeaker) {

	}

	@Override
	public void onOverheatAlertNotify(boolean showOverheatAlert) {

	}

	@Override
	public void onToolbarAudioMute(boolean mute, boolean isMutedByServer) {

	}

	@Override
	public void onToolbarVideoMute(boolean mute) {

	}

	@Override
	public void onPasscodeRequest() {
	}
}
