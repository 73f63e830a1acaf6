/*
 * Builds the app's home screen: it inflates the main layout and wires each button either to a
 * fragment switch on the hosting MainActivity or to a launched activity. It also records itself as
 * the activity's previous fragment. A background thread polls the application object until
 * getWSServerIsReady returns true, then re-enables the HS login button on the UI thread. The scan
 * button first passes a camera permission check before starting the QR capture activity. The
 * scanned text returns in onActivityResult, where a known scheme prefix is stripped and the rest
 * is handed to UrlJoinCallActivity.
 */
package com.quatero.hedumeeting.ui.main;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.MainActivity.EnumTagFragment;
import com.quatero.hedumeeting.PolyHsMeetingApp;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.UrlJoinCallActivity;
import com.quatero.hedumeeting.WebViewActivity;

public class MainFragment extends Fragment {
    /**
     * Host activity, cast without a check in onCreateView, so this fragment works only inside
     * MainActivity; every listener and the readiness thread call through it.
     */
    public MainActivity mActivity;
    private MainViewModel mViewModel;
    private Button btnSignIn;
    private Button btnHSLogin;
    private ImageView btnAccount;
    private ConstraintLayout splitView;

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Request codes let onActivityResult and onRequestPermissionsResult tell which launch or
     * permission request is returning, so each must differ from the others.
     */
    private static final int START_FEATURE_TEST_REQUEST_CODE = 1099;
    private static final int START_WEBVIEW_REQUEST_CODE = 1100;
    private static final int START_PICK_IMAGE_REQUEST_CODE = 1101;
    private static final int SCAN_QRCODE_REQUEST_CODE = 1001;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1002;
    /**
     * Intent extra key under which the address taken from a scanned code is passed to
     * UrlJoinCallActivity.
     */
    public static String QR_URL = "qr_url";



    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // Listeners must be set first, because setButtonsListener assigns btnHSLogin, btnSignIn,
        // btnAccount and splitView, which the next two calls use.
        setButtonsListener(view);
        checkHSLoginCanEnable();
        setAccountStatus();
        // Recorded so that screens navigating back through nPreFragmentTag, such as
        // SetPwdFragment, return here.
        mActivity.nPreFragmentTag = EnumTagFragment.MAIN_FRAGMENT;
        return view;
    }

    private void checkHSLoginCanEnable() {
        // Runs off the UI thread because it blocks in a 500 ms sleep loop until the server is
        // ready; exceptions from sleep are swallowed and polling continues. If the server is
        // already ready, the loop exits at once and the button is still enabled and relabelled.
        Thread thread = new Thread(new Runnable() {
            private PolyHsMeetingApp polyHSApp = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
            @Override
            public void run() {
                while (!polyHSApp.getWSServerIsReady()) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex){}
                }
                // View changes must happen on the UI thread, hence the post back through the
                // activity.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnHSLogin.setEnabled(true);
                        btnHSLogin.setText("HS Login");
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Shows either the sign-in button with its divider or the account icon, depending on the
     * activity's signInVisibility flag. INVISIBLE keeps the hidden button and divider taking
     * layout space, while the account icon uses GONE.
     */
    public void setAccountStatus() {
        if (mActivity.signInVisibility) {
            btnSignIn.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            btnAccount.setVisibility(View.GONE);
        } else {
            btnSignIn.setVisibility(View.INVISIBLE);
            splitView.setVisibility(View.INVISIBLE);
            btnAccount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same MainViewModel instance survives configuration
        // changes while the fragment lives.
        mViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
    }

    private void setButtonsListener(View view) {
        ImageButton btnVideoCall = (ImageButton) view.findViewById(R.id.imageButton_video_call);
        btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Click btnVideoCall");
                mActivity.switchToFragmentWithTag(EnumTagFragment.VIDEO_CALL_FRAGMENT);
            }
        });

        ImageButton btnVoiceCall = (ImageButton) view.findViewById(R.id.imageButton_voice_call);
        btnVoiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Click btnVoiceCall");
                mActivity.switchToFragmentWithTag(EnumTagFragment.VOICE_CALL_FRAGMENT);
            }
        });

        ImageView btnScan = (ImageView) view.findViewById(R.id.menu_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Click btnScan...");
                onCheckPermission();
            }
        });

        ImageView btnSettings = (ImageView) view.findViewById(R.id.menu_settings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Click btnSettings");
                mActivity.switchToFragmentWithTag(EnumTagFragment.SETTINGS_FRAGMENT);
            }
        });

        btnSignIn = (Button) view.findViewById(R.id.sign_in_btn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Click btnSignIn");
                startFeatureTestActivity();
            }
        });

        btnAccount = (ImageView) view.findViewById(R.id.menu_account);
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Click btnAccount");
                mActivity.switchToFragmentWithTag(EnumTagFragment.ACCOUNT_FRAGMENT);
            }
        });

        btnHSLogin = (Button) view.findViewById(R.id.hs_login_btn);
        btnHSLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Click btnHSLogin");
                startWebViewActivity();
            }
        });
        // The button starts disabled with a waiting label when the server is not ready;
        // checkHSLoginCanEnable later restores it.
        if (!((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).getWSServerIsReady()) {
            btnHSLogin.setEnabled(false);
            btnHSLogin.setText("Waiting For Ready");
        }

        splitView = view.findViewById(R.id.split_view);
    }

    private void startWebViewActivity() {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        // The result comes back to onActivityResult under START_WEBVIEW_REQUEST_CODE, where it is
        // only logged.
        startActivityForResult(intent, START_WEBVIEW_REQUEST_CODE);
    }

    /**
     * Opens no activity; it switches to the sign-in name fragment.
     */
    private void startFeatureTestActivity() {
        mActivity.switchToFragmentWithTag(EnumTagFragment.SIGN_IN_NAME_FRAGMENT);
    }

    private void pickPortraitPhoto() {
        starChooseImage();
    }

    /**
     * Opens the system picker for any image type; the chosen URI is only logged in
     * onActivityResult.
     */
    private void starChooseImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, START_PICK_IMAGE_REQUEST_CODE);
    }


    private void onCheckPermission() {
        // Without the camera grant, requestPermissions defers the scan to
        // onRequestPermissionsResult; with it, scanning starts right away.
        if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
            //request permission
            requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            gotoScan();
        }
    }

    private void gotoScan() {
        Intent intent = new Intent(mActivity, CaptureActivity.class);
        // Limits the capture activity to QR codes; the decoded text returns under
        // SCAN_QRCODE_REQUEST_CODE.
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_FORMATS", "QR_CODE");
        startActivityForResult(intent, SCAN_QRCODE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three checks in this method are independent ifs, each matching one request code.
        if (requestCode == SCAN_QRCODE_REQUEST_CODE && resultCode == mActivity.RESULT_OK) {
            String qr_result = data.getStringExtra(CaptureActivity.SCAN_RESULT);
            Log.d(TAG,"qrcode result is " + qr_result);
            int res_len = 0;
            if (qr_result.startsWith("callto://")) {
                res_len = qr_result.length() - "callto://".length();
                String call_url = qr_result.substring(9, 9+res_len);
                Intent intent = new Intent(mActivity, UrlJoinCallActivity.class);
                intent.putExtra(QR_URL, call_url);
                mActivity.startActivity(intent);
            } else if (qr_result.startsWith("polymeetingurl://")) {
               res_len = qr_result.length() - "polymeetingurl://".length();
                String call_url = qr_result.substring(17, 17 + res_len);
                Intent intent = new Intent(mActivity, UrlJoinCallActivity.class);
                intent.putExtra(QR_URL, call_url);
                mActivity.startActivity(intent);
            } else {
                Toast.makeText(mActivity, getText(R.string.msg_scan_result_error),Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == START_WEBVIEW_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult(), START_WEBVIEW_REQUEST_CODE");
        }

        // Needs RESULT_OK and a non-null result Intent; a cancelled pick is ignored.
        if (requestCode == START_PICK_IMAGE_REQUEST_CODE && resultCode == mActivity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            Log.d(TAG, "onActivityResult(), START_PICK_IMAGE_REQUEST_CODE\nImage URI=" + uri.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoScan();
            } else {
                // Inserts the app name into the permission notice string.
                String noticeString = String.format(
                    getResources().getString(R.string.msg_scan_camera_permission_request),
                    getResources().getString(R.string.app_name));
                Toast.makeText(mActivity,noticeString,Toast.LENGTH_SHORT).show();
            }
        }
    }

}
