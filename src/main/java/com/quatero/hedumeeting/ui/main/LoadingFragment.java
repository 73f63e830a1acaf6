/*
 * Shows the loading_fragment layout, with its loading_view image running the R.anim.loading
 * animation. It handles no input and no back key.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;

public class LoadingFragment extends Fragment {

    public MainActivity mActivity;
    protected final String TAG = getClass().getSimpleName();
    private ImageView loadingIcon;

    public LoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is MainActivity; any other host would throw ClassCastException here.
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.loading_fragment, container, false);
        loadingIcon = (ImageView) view.findViewById(R.id.loading_view);
        Animation rotate = AnimationUtils.loadAnimation(getContext(),R.anim.loading);
        // setAnimation only attaches the animation. A freshly loaded animation has no start time
        // set, so it begins when the view is first drawn.
        loadingIcon.setAnimation(rotate);
        return view;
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
