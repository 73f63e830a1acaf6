/*
 * Collects a passcode across four text fields and sends it through the host's
 * UserActionListener.sendPasscode. After each edit, focus jumps to the first empty field; once all
 * four have text, the text is joined in list order and sent. The request count from the arguments,
 * set by CallStateManager, decides whether the error line shows when the view opens. onKeyDown is
 * for the host to call on key presses; it clears fields backwards and returns false when the first
 * field has focus.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quatero.hedumeeting.R;

import java.util.ArrayList;
import java.util.List;

public class MeetingPasscodeFragment extends Fragment {

    protected static final String TAG = "MeetingPasscodeFragment";
    public static final String REQUEST_COUNT = "request_count";
    /**
     * Set in onCreateView from the host activity; checkPassword relies on it.
     */
    private UserActionListener mActivity;
    private EditText editFirst;
    private EditText editSecond;
    private EditText editThird;
    private EditText editFourth;
    private List<EditText> mEditViews = new ArrayList<EditText>();
    private TextView pwdErrorView;
    /**
     * 0 keeps the error line hidden (GONE); any higher value shows it when the view is built.
     */
    private int requestCount;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.meeting_passcode_fragment, container, false);
        // The host must implement UserActionListener (both call screens do).
        mActivity = (UserActionListener) getActivity();
        editFirst = (EditText)rootView.findViewById(R.id.edit_first);
        editSecond = (EditText)rootView.findViewById(R.id.edit_second);
        editThird = (EditText)rootView.findViewById(R.id.edit_third);
        editFourth = (EditText)rootView.findViewById(R.id.edit_fourth);
        pwdErrorView = (TextView)rootView.findViewById(R.id.error_view);
        // Overwritten below once requestCount is checked.
        pwdErrorView.setVisibility(View.INVISIBLE);

        // List order sets focus order and the digit order of the sent passcode. A view built
        // again replaces the fields of the last one.
        mEditViews.clear();
        mEditViews.add(editFirst);
        mEditViews.add(editSecond);
        mEditViews.add(editThird);
        mEditViews.add(editFourth);
        // Each field gets its own watcher; every text change, including setText("") from onKeyDown
        // or clearViews, runs changeFocus.
        editFirst.addTextChangedListener(new MyTextWatcher());
        editSecond.addTextChangedListener(new MyTextWatcher());
        editThird.addTextChangedListener(new MyTextWatcher());
        editFourth.addTextChangedListener(new MyTextWatcher());
        editFirst.requestFocus();
        // Shows the keyboard 100 ms after the view is built.
        editFirst.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The service is obtained from the field's context, which belongs to the hosting
                // activity.
                InputMethodManager inputManager = (InputMethodManager) editFirst.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(editFirst, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);

        Log.i(TAG, "requestCount = " + requestCount);
        // Example: the first passcode screen gets 0 and hides the line; the second gets 1 and
        // shows it.
        if (requestCount > 0) {
            pwdErrorView.setVisibility(View.VISIBLE);
        } else {
            pwdErrorView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Unboxing throws if the bundle is null or lacks REQUEST_COUNT; CallStateManager always
        // puts the key.
        requestCount = (Integer)bundle.get(REQUEST_COUNT);
        Log.i(TAG, "setArguments requestCount = " + requestCount);
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            changeFocus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }
    /**
     * Any field with text hides the error line (INVISIBLE). Focus then goes to the first empty
     * field: with "1", "", "3", "" it moves to the second. Only when all four have text is the
     * passcode sent, and any further edit while all are filled sends again.
     */
    private void changeFocus() {
        Log.i(TAG, "changeFocus()");
        for (int i = 0; i < mEditViews.size(); i++) {
            if (mEditViews.get(i).getText().length() > 0) {
                pwdErrorView.setVisibility(View.INVISIBLE);
            }
        }
        for (int i = 0; i < mEditViews.size(); i++) {
            EditText editText = mEditViews.get(i);
            if (editText.getText().length() < 1) {
                editText.requestFocus();
                return;
            }
        }
        // all fields are filled in
        checkPassword();
    }

    /**
     * Returns true when the key was handled. If a later field has focus, it clears that field when
     * it has text, otherwise clears the previous one and focuses it; the resulting watcher call
     * then moves focus to the first empty field. With the first field focused it returns false
     * even if that field has text. With no field focused it returns true.
     */
    public boolean onKeyDown() {
        Log.i(TAG, "onKeyDown");
        for (int i = 0; i < mEditViews.size(); i++) {
            EditText editTextEntry = mEditViews.get(i);
            if (editTextEntry.isFocused()) {
                if (i > 0) {
                    if (editTextEntry.getText().length() > 0) {
                        mEditViews.get(i).setText("");
                        mEditViews.get(i).requestFocus();
                    } else {
                        mEditViews.get(i - 1).setText("");
                        mEditViews.get(i - 1).requestFocus();
                    }
                } else {
                    Log.i(TAG, "editFirst is currently focused, KEYCODE_BACK will exit call Activity");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Joins the fields in list order, so "1", "2", "3", "4" becomes "1234".
     */
    private void checkPassword() {
        Log.i(TAG, "checkPassword()");
        StringBuilder psw = new StringBuilder();
        for (int i = 0; i < mEditViews.size(); i++) {
            psw.append(mEditViews.get(i).getText().toString());
        }
        mActivity.sendPasscode(psw.toString());
    }

    /**
     * Each setText fires the watchers, so focus already moves to the first field before the
     * explicit request.
     */
    private void clearViews() {
        editFirst.setText("");
        editSecond.setText("");
        editThird.setText("");
        editFourth.setText("");
        editFirst.requestFocus();
        Log.i(TAG, "clearViews()--");
    }
}
