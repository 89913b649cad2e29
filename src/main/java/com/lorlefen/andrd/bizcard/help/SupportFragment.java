/*
 * Shows the support screen with three actions: a support e-mail, sending the log, and a dialog of
 * version and debug details. Each listener holds this fragment and reaches the activity through it
 * only when tapped.
 */
package com.lorlefen.andrd.bizcard.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

public class SupportFragment extends Fragment {

    private static final String TAG = SupportFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w(TAG, "fragment created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setProgressBarIndeterminateVisibility(false);

        // Without a container nothing is inflated, though the progress spinner above has already
        // been turned off.
        if (container == null) return null;
        getActivity().getActionBar().setTitle("Support");
        getActivity().getActionBar().setSubtitle(null);
        View root = inflater.inflate(R.layout.fragment_support, container, false);

        root.findViewById(R.id.techSupport).setOnClickListener(new TechSupportClickListener(this));
        root.findViewById(R.id.sendLog).setOnClickListener(new SendLogClickListener(this));
        root.findViewById(R.id.currentVersion).setOnClickListener(new CurrentVersionClickListener(this));

        return root;
    }



}
