/*
 * Shows the connection settings screen: the server address, the call rate, the app version, and a
 * QA rate row that starts hidden. Values come from the CustomConfig fetched in onCreateView. The
 * call rate is shown by looking up its display text in two parallel string arrays. Tapping a row
 * opens a config dialog, and its dismiss listener rereads that same config object to refresh the
 * row. For the server row, the listener also passes the address to the activity's SDK. The nav
 * button and the back key both return to the main fragment.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

/*
SettingsFragment use ui/main to display, used for connect related settings.
 */
public class SettingsFragment extends Fragment {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Set in onCreateView from getActivity(), so every listener here relies on the host being a
     * MainActivity and on the view already being created.
     */
    public MainActivity mActivity;
    private CustomConfig customConfig;
    private TextView tvServerAddr,tvCallRateValue;
    private TextView tvTestRate;
    /**
     * Parallel with callRateShowTextArray: the entry at index i of the text array is shown for the
     * value at the same index here.
     */
    private String[] callRateValueArray;
    private String[] callRateShowTextArray;
    private View splitView;
    private View ipSplit;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // Fetched each time the view is created. If it is null, the address and rate rows keep
        // their layout text and every dismiss listener does nothing.
        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        // Both arrays must be loaded before initViews runs, because initCallRates indexes into
        // them.
        callRateValueArray = getResources().getStringArray(R.array.call_rate_value);
        callRateShowTextArray = getResources().getStringArray(R.array.call_rate_text);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        tvServerAddr = (TextView) view.findViewById(R.id.server_address);
        tvCallRateValue = (TextView) view.findViewById(R.id.call_rate_value);
        TextView tvVerCode = (TextView)view.findViewById(R.id.settings_version_code);
        tvTestRate = (TextView) view.findViewById(R.id.qa_rate_value);

        tvVerCode.setText(mActivity.getVersion());
        if (customConfig != null) {
            tvServerAddr.setText(customConfig.getServer());
            initCallRates();
        }
        ImageButton ib = (ImageButton) view.findViewById(R.id.imageButton_nav_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick...");
                mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
            }
        });
        ConstraintLayout ipItemLayout = (ConstraintLayout)view.findViewById(R.id.settings_ip_item);
        ipItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the address row are ignored unless the activity's signInVisibility flag
                // is true.
                if (!mActivity.signInVisibility){
                    return;
                }
                onClickIpSettings();
            }
        });

        ConstraintLayout rateItemLayout = (ConstraintLayout)view.findViewById(R.id.call_rate_item);
        rateItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCallRateSettings();
            }
        });

        ipSplit = view.findViewById(R.id.split_space);
        splitView = view.findViewById(R.id.split_space_third);

        final ConstraintLayout qaItemLayout = (ConstraintLayout)view.findViewById(R.id.qa_rate_item);
        // The QA row and its divider start INVISIBLE rather than GONE, so they keep their space in
        // the layout until the version row is tapped.
        splitView.setVisibility(View.INVISIBLE);
        qaItemLayout.setVisibility(View.INVISIBLE);
        qaItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQATestSettings();
            }
        });
        ConstraintLayout verItemLayout = (ConstraintLayout)view.findViewById(R.id.settings_version_item);
        verItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the version row is the only step that shows the QA row, and nothing here
                // hides it again.
                splitView.setVisibility(View.VISIBLE);
                qaItemLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onClickQATestSettings(){
       Log.i(TAG, "onClickQATestSettings");
       qaCallRateConfigDlg dlg = new qaCallRateConfigDlg(getContext());
       dlg.show();
       // The listener is attached after show(), which still works because it only fires when the
       // dialog is later dismissed.
       dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
           @Override
           public void onDismiss(DialogInterface dialog) {
               Log.i(TAG, "qaCallRateConfigDlg dismiss");
               if (customConfig != null) {
                   // The QA row shows the stored rate value itself, not the display text that
                   // setRateText would look up for it. Until the first dismissal it keeps its
                   // layout text.
                   tvTestRate.setText(customConfig.getCallRate());
               }
           }
       });
    }

    private void initCallRates(){
        String upRate = customConfig.getCallRate();
        setRateText(upRate);
        Log.i(TAG, "upRate = "+upRate);
    }

    private void setRateText(String rateValue){
        // Index 1 is the fallback when the value matches no entry, so the text array needs at
        // least two entries. A null value also falls back, because equals on an element returns
        // false for null. For example, with values {"a","b","c"}, rate "c" shows text[2] and rate
        // "x" shows text[1].
        int nRateIndex = 1;
        for (int i=0;i<callRateValueArray.length;i++){
            if (callRateValueArray[i].equals(rateValue)){
                nRateIndex = i;
                Log.i(TAG, "RateIndex = "+i);
                // Stops at the first match, so a value listed twice maps to its lowest index.
                break;
            }
        }
        tvCallRateValue.setText(callRateShowTextArray[nRateIndex]);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs; nothing on screen is refreshed when the fragment is shown again.
        if (!hidden) {
            Log.i(TAG, "fragment visible");

        }
        else{
            Log.i(TAG, "fragment is not visible");
        }
    }

    private void onClickIpSettings(){
         Log.i(TAG, "onClickIpSettings");
         ServerIpConfigDlg dlg = new ServerIpConfigDlg(getContext());
         dlg.show();
         dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
             @Override
             public void onDismiss(DialogInterface dialog) {
                 Log.i(TAG, "ServerIpConfigDlg dismiss");
                 if (customConfig != null) {
                     tvServerAddr.setText(customConfig.getServer());
                     // After any dismissal, the address shown and the one handed to the SDK both
                     // come from the config, so the two stay in step.
                     mActivity.setServerToSdk(customConfig.getServer());
                 }
             }
         });
    }

    private void onClickCallRateSettings(){
        Log.i(TAG, "onClickCallRateSettings");
        CallRateConfigDlg dlg = new CallRateConfigDlg(getContext());
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "rateConfigDlg dismiss");
                if (customConfig != null) {
                    String callRate = customConfig.getCallRate();
                    Log.i(TAG, "callRate is "+callRate);
                    // Uses the same lookup as initial setup, so an unknown rate again shows the
                    // index-1 text.
                    setRateText(callRate);
                }
            }
        });
    }

    /**
     * Fragment has no onKeyDown of its own. This reacts only when it is handed the back key code,
     * and then goes to the main fragment just as the nav button does.
     */
    public void onKeyDown(int keyCode){
        if (KeyEvent.KEYCODE_BACK == keyCode) {//点击“返回键”后的操作
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");
            mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
