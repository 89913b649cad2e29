/*
 * Builds the help screen. It sets the action bar title, embeds an image flipper of usage
 * walkthrough images as a child fragment, and wires the feedback and log buttons to listeners that
 * hold this fragment. The flipper checks the host activity and hides its Next button when that
 * host is ActivityMain.
 */
package com.lorlefen.andrd.bizcard.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

/**
 * Fragment:
 * image walkthrough on how to use the app
 * feedback e-mail
 * sending of logs
 */
public final class HelpFragment extends Fragment {

    private static final String TAG = HelpFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w(TAG, "fragment created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before the container check, so the spinner is turned off even when no view is
        // built.
        getActivity().setProgressBarIndeterminateVisibility(false);

        // With no container there is nothing to show, so nothing is inflated and the action bar
        // title stays as it was.
        if (container == null) return null;
        getActivity().getActionBar().setTitle("Help");
        getActivity().getActionBar().setSubtitle(null);
        View root = inflater.inflate(R.layout.fragment_help, container, false);

        // image viewpager
        ImageFlipperFragment frag = new ImageFlipperFragment();
        Bundle args = new Bundle();
        args.putIntArray("images",new int[]{
                R.raw.help_swipe_menu,
                R.raw.help_take_photo,
                R.raw.help_scan,
                R.raw.help_edit,
                R.raw.help_card_list,
                R.raw.help_card_detail
        });
        frag.setArguments(args);
        // The child fragment manager ties the flipper's lifetime to this fragment, and replace
        // swaps out any flipper already in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_imageflipper_container, frag).commit();

        // email feedback intent handler
        root.findViewById(R.id.emailFeedback).setOnClickListener(new FeedbackClickListener(this));
        // email log handler
        root.findViewById(R.id.email_logs_button).setOnClickListener(new EmailLogsClickListener(this));

        return root;
    }

}
