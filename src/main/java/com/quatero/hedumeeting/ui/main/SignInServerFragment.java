/*
 * Lets the user enter the server address used for signing in. The edit box is filled from the
 * stored custom config, and any edit clears the error label. Next trims the input, writes it back
 * into the config, passes it to the activity's SDK setter and then sends a verify command with the
 * stored user name. Back, from the button or the key, returns to the fragment tag the activity
 * recorded as previous, while Cancel always goes to the main fragment.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

public class SignInServerFragment extends Fragment {
	protected final String TAG=this.getClass().getSimpleName();
	public MainActivity mActivity;
	private EditText etServer;
	private TextView tvServerError;
	/**
	 * Starts empty so the box shows nothing when no config is stored; it is replaced by the stored
	 * server in onCreateView and by the trimmed input in onClickNext.
	 */
	private String userServerAddr="";
	private ScanFragment.OnFragmentInteractionListener mListener;
	private CustomConfig customConfig;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// The host must be MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (MainActivity)getActivity();

        View view = inflater.inflate(R.layout.sign_in_server_fragment, container, false);

		etServer=(EditText)view.findViewById(R.id.edit_server_address);
		tvServerError=(TextView)view.findViewById(R.id.server_error_msg);

		// Listeners are attached before the text is set, so the setText below fires onTextChanged,
		// which only clears the error label.
		setButtonsListener(view);
		//get user server address:
		customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
		if(customConfig!=null){
			userServerAddr=customConfig.getServer();
			Log.i(TAG,"userServerAddr = "+userServerAddr);
		}
		etServer.setText(userServerAddr);
		return view;
	}



		/**
		 * The hardware back key leads to the same place as the on-screen back button; all other
		 * key codes are ignored.
		 */
		public void onKeyDown(final int keyCode) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.i(TAG, "KeyEvent.KEYCODE_BACK");
				mActivity.switchToFragmentWithTag(mActivity.nPreFragmentTag);
		}
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement ScanFragment.OnFragmentInteractionListener, or attaching throws
		// a RuntimeException naming the context.
		if (context instanceof ScanFragment.OnFragmentInteractionListener) {
			mListener = (ScanFragment.OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	public interface OnFragmentInteractionListener {

		public void onFragmentInteraction(Uri uri);
	}


	private void setButtonsListener(View view) {
		// click event of back button
		final ImageButton btnBack = (ImageButton) view.findViewById(R.id.imageButton_nav_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG,"onClick back");
				mActivity.switchToFragmentWithTag(mActivity.nPreFragmentTag);
			}
		});

		Button btnNext=(Button)view.findViewById(R.id.server_next_btn);
		btnNext.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNext();
			}
		});

		Button btnCancel=(Button)view.findViewById(R.id.server_cancel_btn);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCancel();
			}
		});

		etServer.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only the text is cleared; the label's visibility is left as it is, so it
					// stays visible but empty.
					tvServerError.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}// setButtonsListener

	private void onClickCancel(){

		mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
	}


	/**
	 * The input is trimmed before the empty check, so "   " becomes "" and shows the error instead
	 * of being saved. When no config is stored, a non-empty address is neither saved nor sent.
	 */
	private void onClickNext(){
		Log.i(TAG,"onClickNext()");
		//check server address:
		userServerAddr=etServer.getText().toString();
		userServerAddr=userServerAddr.trim();

		if (userServerAddr.isEmpty()){
			tvServerError.setVisibility(View.VISIBLE);
			tvServerError.setText(R.string.phone_server_ip_error);
		}else {
			if(customConfig!=null){
				customConfig.setServer(userServerAddr);
				CustomSettings.getInstance(mActivity.getApplicationContext()).setCustomConfig(customConfig);
				Log.i(TAG,"save server address = "+userServerAddr);
				// Set before verifying, so screens that go back through nPreFragmentTag, as this
				// one does, return here.
				mActivity.nPreFragmentTag=MainActivity.EnumTagFragment.SIGN_IN_SERVER_FRAGMENT;
				// set verify addr, then send user name
				mActivity.setServerToSdk(userServerAddr);
				mActivity.sendVerifyUserCmd(customConfig.getUserName());
			}
		}
	}
}
