/*
 * Dialog for editing the server address held in CustomConfig. onCreate sets up a translucent
 * window, loads the config from the CustomSettings singleton and builds the views. The views
 * prefill the field, focus it and raise the keyboard after a short delay. Save trims the input and
 * rejects an empty value with an inline error that clears on the next edit; otherwise it writes
 * the value back through CustomSettings, hides the keyboard and dismisses. Cancel only hides the
 * keyboard and dismisses.
 */
package com.quatero.hedumeeting.ui.main;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;


public class ServerIpConfigDlg extends Dialog implements View.OnClickListener {
    private InputMethodManager inputManager;
    private EditText etServerIp;
    private TextView tvServerIPError;
    private final String TAG = "ServerIpConfigDlg";
    private Context mContext;
    private CustomConfig customConfig;
    private Button btnCancel;
    private Button btnSave;

    View.OnClickListener logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    ServerIpConfigDlg(Context context) {
        // Applies the Transparent style and keeps the context, which later supplies the
        // application context for CustomSettings.
        super(context, R.style.Transparent);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getWindow can be null, so these settings are guarded; the keyboard is kept visible and
        // the window resizes to keep the field above it.
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The layout is set after the window flags and before initViews, whose findViewById calls
        // need it.
        setContentView(R.layout.ip_config_dlg);

        // May be null; then the field starts empty, and saving skips the write but still closes
        // the dialog.
        customConfig = CustomSettings.getInstance(mContext.getApplicationContext()).getCustomConfig();

        initViews();
    }

    private void initViews() {
        etServerIp = (EditText) findViewById(R.id.server_ip);
        tvServerIPError = findViewById(R.id.server_ip_error_msg);
        tvServerIPError.setText("");

        setEditLisener();

        if (customConfig != null)
            etServerIp.setText(customConfig.getServer());

        //get focus immediately
        etServerIp.setFocusable(true);
        etServerIp.setFocusableInTouchMode(true);
        // Focus is requested before the delayed showSoftInput so the keyboard attaches to this
        // field.
        etServerIp.requestFocus();

        btnCancel = (Button) findViewById(R.id.confirm_cancel);
        btnSave = (Button) findViewById(R.id.confirm_save);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // The keyboard request is delayed 100 ms so the focused field is in place first.
        // inputManager is assigned only here, so closing the dialog before the delay ends skips
        // hiding the keyboard.
        etServerIp.postDelayed(new Runnable() {
            public void run() {
                inputManager = (InputMethodManager)
                        etServerIp.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);

                if (inputManager != null)
                    inputManager.showSoftInput(etServerIp,InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }


    private void setEditLisener() {
        etServerIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit empties a shown error message; the error view itself stays visible.
                tvServerIPError.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_save:
                Log.i(TAG, "onClick confirm_save");

                String strServerIp = etServerIp.getText().toString().trim();
                Log.i(TAG, "onSaveServerIP(), strServerIp ==" + strServerIp);
                // Whitespace-only input trims to empty and is rejected; the break keeps the dialog
                // open for correction.
                if (strServerIp.isEmpty()) {
                    Log.i(TAG, "onSaveServerIP(), strServerIp.isEmpty()");
                    tvServerIPError.setVisibility(View.VISIBLE);
                    tvServerIPError.setText(R.string.phone_server_ip_error);
                    break;
                }

                onSaveServerIP(strServerIp);
                hideSoftKeyBoard();
                dismiss();
                break;
            case R.id.confirm_cancel:
                Log.i(TAG, "onClick confirm_cancel");
                hideSoftKeyBoard();
                dismiss();
                break;

        }
    }

    private void hideSoftKeyBoard() {
        if (inputManager != null && inputManager.isActive())
            inputManager.hideSoftInputFromWindow(etServerIp.getWindowToken(), 0);
    }

    private void onSaveServerIP(String strServerIp) {
        Log.i(TAG, "onSaveServerIP()");
        if (customConfig != null) {
            customConfig.setServer(strServerIp);
            // The updated config object is handed back to the CustomSettings singleton through
            // setCustomConfig.
            CustomSettings.getInstance(mContext.getApplicationContext()).setCustomConfig(customConfig);
            Log.i(TAG, "save server address = " + strServerIp);
        }
    }
}
