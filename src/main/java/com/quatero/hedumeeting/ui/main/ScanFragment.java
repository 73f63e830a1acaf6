/*
 * Shows the scan screen, whose back and OK buttons both return the host MainActivity to the main
 * fragment. The hosting context must implement OnFragmentInteractionListener. It is captured in
 * onAttach and cleared in onDetach, and onButtonPressed forwards a Uri to it only while the
 * fragment is attached.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.MainActivity.EnumTagFragment;
import com.quatero.hedumeeting.R;

public class ScanFragment extends Fragment {
    public MainActivity mActivity;
    private OnFragmentInteractionListener mListener;
    protected final String TAG = this.getClass().getSimpleName();


    public ScanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.scan_fragment, container, false);
        setButtonsListener(view);
        return view;
    }

    /**
     * Does nothing beyond logging when called after onDetach, since mListener is null then.
     */
    public void onButtonPressed(Uri uri) {
        Log.d(TAG,"Enter onButtonPressed...");
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
        Log.d(TAG,"Leave onButtonPressed...");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host lacking the listener is caught before any interaction.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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

    /**
     * Contract the host context implements to receive Uris from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void setButtonsListener(View view) {
        ImageButton btnNavBack = (ImageButton) view.findViewById(R.id.imageButton_nav_back);
        btnNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick...");
                mActivity.switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
            }
        });

        // OK performs the same switch as back; neither button saves anything.
        ImageButton btnOk = (ImageButton) view.findViewById(R.id.imageButton_nav_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClickButton...");
                mActivity.switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
            }
        });
    }

}
