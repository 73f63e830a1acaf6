/*
 * Full-screen dialog with a transparent style, offering cancel and hang-up buttons. Hang-up
 * notifies the registered ConfirmDlgListener and then dismisses; cancel only dismisses. The
 * listener is optional and must be set with setOnDialogListener before the click to be notified.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quatero.hedumeeting.R;

/**
 * 功能描述：
 * 挂断退出提示框
 */

public class HangUpConfirmDlg extends Dialog implements View.OnClickListener
{

    private final String TAG = HangUpConfirmDlg.class.getSimpleName();
    private Button btnCancel;
    private Button btnHangUp;
    private ConfirmDlgListener mListener;
    private Context mContext;
    public HangUpConfirmDlg(Context context) {

        super(context, R.style.Transparent);
        // Window features must be requested before content is set, so the no-title request is made
        // here and again in onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null) {
            // getWindow can be null, so the full-screen flag is applied only when a window exists.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.hang_up_confirm_dlg);

        btnCancel = findViewById(R.id.confirm_cancel);
        btnCancel.setOnClickListener(this);

        btnHangUp = findViewById(R.id.confirm_hang_up);
        btnHangUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // One listener serves both buttons, so the clicked view's id picks the action.
        int resId = view.getId();
        if (resId == R.id.confirm_cancel)
        {
            Log.i(TAG, "onClick confirm_cancel");
            dismiss();
        }
        else if (resId == R.id.confirm_hang_up)
        {
            // With no listener set, hang-up just closes the dialog.
            if (mListener != null) {
                mListener.onClickConfirmHangUp();
            }
            dismiss();
        }

    }

    public void setOnDialogListener(ConfirmDlgListener listener)
    {
        mListener = listener;
    }
}
