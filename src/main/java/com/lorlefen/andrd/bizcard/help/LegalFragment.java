/*
 * Shows the legal menu with entries for the terms, attributions and privacy policy. Each entry's
 * listener holds this fragment and, when tapped, asks the host to open the matching screen; that
 * host must be ActivityMain.
 */
package com.lorlefen.andrd.bizcard.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

public class LegalFragment extends Fragment {

    private static final String TAG = LegalFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w(TAG, "fragment created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setProgressBarIndeterminateVisibility(false);

        // With no container there is no menu, so the title is left unchanged and no listeners are
        // set.
        if (container == null) return null;
        getActivity().getActionBar().setTitle("Legal");
        getActivity().getActionBar().setSubtitle(null);

        View root = inflater.inflate(R.layout.fragment_legal, container, false);

        // Each entry's id must exist in the legal layout; otherwise findViewById returns null and
        // these lines throw.
        root.findViewById(R.id.terms).setOnClickListener(new TermsClickListener(this));
        root.findViewById(R.id.attributions).setOnClickListener(new AttributionsClickListener(this));
        root.findViewById(R.id.privacy).setOnClickListener(new PrivacyClickListener(this));
        return root;
    }



}
