/*
 * Shows a three-page swipeable introduction built from inflated layouts. The last page holds a
 * policy checkbox and an enter control. A listener enables the enter control only while the box is
 * checked, and the agreement flag stored on the application object preloads the checkbox. Pressing
 * enter records agreement and a splash-entry flag on the application object, then closes the
 * screen. The two links open EulaActivity with a title and a bundled asset page, and getResources
 * pins font scaling to 1.0.
 */
package com.quatero.hedumeeting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatero.hedumeeting.util.StatusBarUtility;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
	
	private final String TAG = "SplashActivity";
	
	/**
	 * Holds the three pages in display order; the adapter keeps a reference to this same list, and
	 * onDestroy clears and nulls it.
	 */
	private List<View> mSliderList = new ArrayList<>();
	private View       mSlider0 = null;
	private View       mSlider1 = null;
	private View       mSlider2 = null;
	private LayoutInflater mLayoutInflater = null;
	private ViewPagerAdapter mPagerAdapter = null;
	private ViewPager mViewPager = null;
	
	private CheckBox    mPolicyCheckBox = null;
	private PHCheckBoxListener mCheckBoxLisener = new PHCheckBoxListener();
	private TextView    mEnterBtn = null;
	
	public class PHCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
			// Runs on every check change, including the setChecked call in initEnterLogic, so the
			// enter control follows the stored agreement from the start; mEnterBtn is assigned
			// there before the listener is attached.
			mEnterBtn.setEnabled(isChecked);
		}
		
	}
	
	/**
	 * Serves pre-inflated views: each page view is added to the container when instantiated and
	 * removed when destroyed, and the page key object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> mViewList = null;
		
		public ViewPagerAdapter(List<View> viewList) {
			mViewList = viewList;
		}
		
		@Override
		public int getCount () {
			return (mViewList != null) ? mViewList.size() : 0;
		}
		
		@Override
		public Object instantiateItem (@NonNull ViewGroup container, int position) {
			View view = null;
			if( mViewList != null ) {
				// ViewPager asks for positions 0 to getCount()-1; with the three sliders, position
				// 2 is the page carrying the checkbox and enter control.
				view = mViewList.get(position);
				container.addView(view);
			}
			return view;
		}
		
		@Override
		public void destroyItem (@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public boolean isViewFromObject (@NonNull View view, @NonNull Object object) {
			return view == object;
		}
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		setStatusBar();
		
		mViewPager = (ViewPager)findViewById(R.id.splash_viewPager);
		mLayoutInflater = LayoutInflater.from(this);
		
		// Inflated without a parent; the pager attaches each view to its container later in
		// instantiateItem.
		mSlider0 = mLayoutInflater.inflate(R.layout.view_slider0, null);
		mSlider1 = mLayoutInflater.inflate(R.layout.view_slider1, null);
		mSlider2 = mLayoutInflater.inflate(R.layout.view_slider2, null);
		mSliderList.add(0, mSlider0);
		mSliderList.add(1, mSlider1);
		mSliderList.add(2, mSlider2);
		
		mPagerAdapter = new ViewPagerAdapter(mSliderList);
		mViewPager.setAdapter(mPagerAdapter);
		
		// Must run after the sliders are inflated, because it looks up the checkbox and enter
		// control inside mSlider2.
		initEnterLogic();
	}
	
	private void setStatusBar() {
		StatusBarUtility.setTransparent(this);
	}
	
	@Override
	protected void onDestroy () {
		if( mSliderList != null ) {
			mSliderList.clear();
			mSliderList = null;
		}
		mSlider0 = null;
		mSlider1 = null;
		mSlider2 = null;
		super.onDestroy();
	}
	
	@Override
	public Resources getResources () {
		Resources res = super.getResources();
		if( res != null ) {
			Configuration cfg = res.getConfiguration();
			if( cfg != null ) {
				if( cfg.fontScale != 1.0f ) {
					cfg.fontScale = 1.0f;
					res.updateConfiguration(cfg, res.getDisplayMetrics());
				}
			}
		}
		return res;
	}
	
	private void initEnterLogic() {
		mPolicyCheckBox = mSlider2.findViewById(R.id.ph_policy_checkbox);
		mEnterBtn = mSlider2.findViewById(R.id.textView_Enter);
		
		mPolicyCheckBox.setOnCheckedChangeListener(mCheckBoxLisener);
		
		// Once agreement is stored, the checkbox starts checked and is locked, so the enter
		// control stays enabled and agreement cannot be withdrawn here.
		boolean isAgreed = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).getPolicyAgreed();
		mPolicyCheckBox.setChecked(isAgreed);
		if( isAgreed == true ) {
			mPolicyCheckBox.setEnabled(false);
		}
	}
	
	public void onClickEnterApp (View v) {
		Log.d(TAG, "onClickEnterApp()");
		
		PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
		// Both flags are set on the application object before finish, so the screen that resumes
		// next can read them.
		app.setEnterPressedFromSplash(true);
		app.setPolicyAgreed(true);
		
		finish();
	}
	
	public void onClickPrivacyPolicy(View v) {
		Log.d(TAG, "onClickPrivacyPolicy()");
		String title = getResources().getString(R.string.privacy_policy_title);
		final String url = "file:///android_asset/privacypolicy.html";
		startEulaActivity(title, url);
	}
	
	public void onClickServiceProtocol(View v) {
		Log.d(TAG, "onClickServiceProtocol()");
		String title = getResources().getString(R.string.user_service_protocol_title);
		final String url = "file:///android_asset/userservice.html";
		startEulaActivity(title, url);
	}
	
	/**
	 * Passes the title and asset URL to EulaActivity under the two extra keys Key_EulaTitle and
	 * Key_EulaContentUrl.
	 */
	private void startEulaActivity(final String title, final String url) {
		Intent intent = new Intent(this, EulaActivity.class);
		intent.putExtra("Key_EulaTitle", title);
		intent.putExtra("Key_EulaContentUrl", url);
		startActivity(intent);
	}
	
}
