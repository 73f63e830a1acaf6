/*
 * Receives a join link, converts it into a joinToConf event stored on the application object, and
 * closes. The work happens in onResume. If a call is already active, it just finishes. Otherwise
 * it stores the parsed event, which may be null, and starts MainActivity when no web view activity
 * is registered. The activity finishes in the same resume pass that shows its layout.
 */
package com.quatero.hedumeeting;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.quatero.hedumeeting.util.StringUtility;

import java.util.List;

public class UrlJoinToActivity extends AppCompatActivity {
	
	protected final String TAG = getClass().getSimpleName();
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.activity_urljointo);
	}
	
	@Override
	protected void onStart () {
		super.onStart();
		Log.d(TAG, "onStart()");
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		Log.d(TAG, "onResume()");
		PolyHsMeetingApp app = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();
		if ( app.isInTheCall() ) {
			finish();
			return;
		}
		// Called even when parseUrl returns null, so the application object receives null for a
		// link it cannot use.
		app.setWillJoinToConfEvent(parseUrl());
		// When a web view activity already exists, nothing is started here and the event is left
		// on the application object.
		if ( app.getWebViewActivity() == null ) {
			startMainActivity();
		}
		this.finish();
	}
	
	@Override
	protected void onStop () {
		Log.d(TAG, "onStop()");
		super.onStop();
	}
	
	@Override
	protected void onDestroy () {
		Log.d(TAG, "onStop()");
		super.onDestroy();
	}
	
	/*
	 * true : other ui is existing
	 * false : is starting from mainui
	 */
	private boolean isOtherUIExisting (Context context) {
		try {
			String className = getClass().getName();
			String packageName = getPackageName();
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo info : taskList ) {
				if ( info.baseActivity.getClassName().equals(className) ) {
					continue;
				}
				if ( info.baseActivity.getPackageName().equals(packageName) ) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private WebUIEvent parseUrl() {
		Uri data = this.getIntent().getData();
		if ( data == null ) {
			Log.e(TAG, "parseUrl(), data is null");
			return null;
		}
		
		Log.i(TAG, "parseUrl(), Url join meeting, the schema is: " + data.getScheme());
		
		// expected form: scheme://host/confURI
		String[] subStrings = data.toString().split("://");
		if ( subStrings != null ) {
			if ( subStrings.length != 2 )   return null;
			
			String[] splits = subStrings[1].split("/");
			if ( splits.length >= 2 ) {
				if ( StringUtility.isBlank(splits[0]) || StringUtility.isBlank(splits[1]) )
					return null;
				
				String addr = splits[0];
				String uri = splits[1];
				
				if ( addr.contentEquals(PolyHsMeetingApp.JOINTO_URL_VCES_DOMAIN) ) {
					WebUIEvent webUIEvent = new WebUIEvent();
					webUIEvent.setEventType("joinToConf");
					webUIEvent.setConfURI(uri);
					return webUIEvent;
				}
			}
		}
		return null;
	}
	
	private void startWebViewActivity() {
		Intent intent = new Intent(this, WebViewActivity.class);
		startActivity(intent);
	}
	
	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
}
