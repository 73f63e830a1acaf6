/*
 * Dialog for entering a test call rate. It opens with the field focused and the soft keyboard
 * shown. On Save it parses and range-checks the text and writes it as the call rate in the shared
 * CustomSettings config; on Cancel it closes without saving. The config is loaded in onCreate, the
 * keyboard manager only in a delayed task, and every path that closes the dialog hides the
 * keyboard first.
 */
package com.quatero.hedumeeting.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

public class qaCallRateConfigDlg extends Dialog implements View.OnClickListener {
    private final String TAG = "qaCallRateConfigDlg";
    View.OnClickListener logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private Context mContext;

    private EditText etTestRate;
    private InputMethodManager inputManager;
    private Button btnCancel, btnSave;
    private TextView tvRateError;
    /**
     * Loaded in onCreate; onSaveTestRate changes this same object and stores it back.
     */
    private CustomConfig customConfig;

    /**
     * Package-private, so it can only be created from within this package, and it uses the
     * transparent dialog style.
     */
    qaCallRateConfigDlg(Context context) {
        super(context, R.style.Transparent);

        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null) {
            // Asks for the keyboard when the dialog opens and resizes the window so the dialog
            // stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The content has to be set before initViews looks up the views by id.
        this.setContentView(R.layout.qa_rate_config_dlg);

        customConfig = CustomSettings.getInstance(mContext.getApplicationContext()).getCustomConfig();
        initViews();
    }

    private void initViews() {
        etTestRate = (EditText) this.findViewById(R.id.test_rate);
        tvRateError = (TextView) this.findViewById(R.id.test_rate_error_msg);

        setEditListener();
        // Focus goes to the rate field so that the keyboard shown later types into it.
        etTestRate.setFocusable(true);
        etTestRate.setFocusableInTouchMode(true);
        etTestRate.requestFocus();

        btnCancel = (Button) this.findViewById(R.id.confirm_cancel);
        btnSave = (Button) this.findViewById(R.id.confirm_save);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Show the soft keyboard shortly after the dialog is laid out
        // Runs 100 ms later on the UI thread.
        // inputManager stays null until this runs.
        etTestRate.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputManager = (InputMethodManager) etTestRate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.showSoftInput(etTestRate, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    private void setEditListener() {
        etTestRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_cancel:
                Log.i(TAG, "onClick confirm_cancel");
                hideSoftKeyBoard();
                this.dismiss();
                break;
            case R.id.confirm_save:
                Log.i(TAG, "onClick confirm_save");
                String text = etTestRate.getText().toString();
                // Empty text closes the dialog and keeps the stored rate. This check runs before
                // trimming.
                if (text.isEmpty()) {
                    hideSoftKeyBoard();
                    this.dismiss();
                    break;
                }
                // Whitespace-only text gets past the empty check and trims to "". Parsing "" then
                // throws, so the error is shown.
                String testRate = text.trim();

                Log.i(TAG, "onSaveTestRate(), testRate == " + testRate);
                // Accepted range is 0 to 2048. Out-of-range input, and text that is not a whole
                // number, shows an error and keeps the dialog open. 0 is saved as is, and 1 to 63
                // is raised to 64: "30" saves "64". Other values save the trimmed text, so "0500"
                // saves "0500".
                int rate;
                try {
                    // Numbers outside the int range also throw: "99999999999" becomes -1 and shows
                    // the error. A leading plus parses, so "+10" saves "64".
                    rate = Integer.parseInt(testRate);
                } catch (NumberFormatException e) {
                    rate = -1;
                }
                if (rate < 0 || rate > 2048) {
                    Log.i(TAG, "testRate error");
                    tvRateError.setVisibility(View.VISIBLE);
                    tvRateError.setText(R.string.qa_test_error);
                    // Returns without dismissing, so the dialog and the keyboard stay up for a
                    // correction.
                    return;
                } else if (rate > 0 && rate < 64) {
                    testRate = Integer.toString(64);
                    Log.i(TAG, "onSaveTestRate(), let testRate == " + testRate + ", when you set 0 < callRate < 64k.");
                }
                onSaveTestRate(testRate);

                // The keyboard is hidden before dismissing, while the field still has a window
                // token.
                hideSoftKeyBoard();
                this.dismiss();
                break;
        }
    }

    /**
     * Does nothing if the delayed keyboard request hasn't run yet, since inputManager is still null.
     */
    private void hideSoftKeyBoard() {
        // When the manager reports no active input there is nothing to hide.
        if (inputManager != null && inputManager.isActive())
            inputManager.hideSoftInputFromWindow(etTestRate.getWindowToken(), 0);
    }

    private void onSaveTestRate(String testRate) {
        Log.i(TAG, "onSaveTestRate()");
        // With no config nothing is stored, but the dialog still closes.
        if (customConfig != null) {
            customConfig.setCallRate(testRate);
            // Writes the whole config object back through CustomSettings.
            CustomSettings.getInstance(mContext.getApplicationContext()).setCustomConfig(customConfig);
            Log.i(TAG, "save testRate = " + testRate);
        }
    }
}
