/*
 * Dialog where the user picks one of three call rates from radio buttons. Two parallel resource
 * arrays link positions: call_rate_text holds the button labels and call_rate_value holds the
 * values stored in CustomConfig. On open, the saved value is looked up to pre-check a button. On a
 * change, the tapped label is mapped back to an index, the matching value is saved through
 * CustomSettings (which rewrites the config file), and the dialog closes 100 ms later.
 */
package com.quatero.hedumeeting.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

public class CallRateConfigDlg extends Dialog implements View.OnClickListener{

	private Context mContext;
	private final String TAG = "CallRateConfigDlg";
	private CustomConfig customConfig;
	private String[] callRateShowTextArray;
	private String[] callRateValueArray;
	/**
	 * Index i of this array belongs to index i of both resource arrays, so each array needs at
	 * least three entries in the same order.
	 */
	private int[] ids = new int[]{R.id.rate_btn_1, R.id.rate_btn_2, R.id.rate_btn_3};

	CallRateConfigDlg(Context context) {
	    super(context, R.style.Transparent);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.call_rate_config_dlg);
		// Both arrays must be loaded before initViews, which indexes into them.
		callRateValueArray = mContext.getResources().getStringArray(R.array.call_rate_value);
		callRateShowTextArray = mContext.getResources().getStringArray(R.array.call_rate_text);
		// Holds the same object CustomSettings keeps, so onSaveCallRate changes it in place before
		// persisting it.
		customConfig = CustomSettings.getInstance(mContext.getApplicationContext()).getCustomConfig();
		initViews();
	}

	private void initViews(){
		RadioGroup group = (RadioGroup) findViewById(R.id.call_rate_group);
		// Defaults to 1 when the saved rate matches no entry: an unknown or null value pre-checks
		// rate_btn_2. customConfig must be non-null at this point.
		final int finalIndex = findIndexByValue(customConfig.getCallRate());
		Log.i(TAG, "Index = " + finalIndex);
		View v = findViewById(ids[finalIndex]);
		// The button is checked before the listener is attached, so this pre-selection neither
		// saves nor dismisses.
		if (v instanceof RadioButton){
			((RadioButton) v).setChecked(true);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedID) {
				// Mapping goes through the label text, so layout labels must equal the
				// call_rate_text entries exactly; a label that matches none falls back to index 1.
				String strRate = ((RadioButton) group.findViewById(checkedID)).getText().toString();
				int index = findIndexByText(strRate);
				Log.i(TAG, "onCheckedChanged index = " + index + " strRate = " + strRate);
				if (customConfig != null) {
					onSaveCallRate(callRateValueArray[index]);
				}

				if (finalIndex != checkedID){
					delayDismiss();
				}
			}
		});

		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Posts the dismiss to the current thread's looper instead of dismissing inside the
	 * checked-change callback.
	 */
	private void delayDismiss(){
		new Handler().postDelayed(new Runnable(){
			public void run() {
				dismiss();
			}
		}, 100);
	}

	/**
	 * Linear search in which the first exact match wins. Returns 1, not -1, when nothing matches,
	 * so callers never get an out-of-range index.
	 */
	private int findIndexByText(String rate){
		int index = 1;
		for (int i = 0; i < callRateShowTextArray.length; i++){
			if (callRateShowTextArray[i].equals(rate)){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Same search over the stored values; a null rate matches nothing and yields 1.
	 */
	private int findIndexByValue(String rate){
		int index = 1;
		for (int i = 0; i < callRateValueArray.length; i++){
			if (callRateValueArray[i].equals(rate)){
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn){
			Log.i(TAG, "onClick cancel_btn");
			dismiss();
		}
	}

	/**
	 * Changes the shared config object, then hands it to setCustomConfig so the new rate is
	 * written to the file.
	 */
	private void onSaveCallRate(String callRate) {
		Log.i(TAG, "onSaveCallRate callRate = " + callRate);
		customConfig.setCallRate(callRate);
		CustomSettings.getInstance(mContext.getApplicationContext()).setCustomConfig(customConfig);
	}
}
