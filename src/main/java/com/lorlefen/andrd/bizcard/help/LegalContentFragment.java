/*
 * Shows one legal document as HTML text. The "title" argument is both the action bar title and the
 * key that chooses which bundled asset to read. The asset is copied whole into a string and
 * rendered with Html.fromHtml.
 */
package com.lorlefen.andrd.bizcard.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.IOException;
import java.io.StringWriter;

public class LegalContentFragment extends Fragment {

    private static final String TAG = LegalContentFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w(TAG, "fragment created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setProgressBarIndeterminateVisibility(false);

        // The container is checked before the arguments are read, so a fragment with no container
        // never needs a title.
        if (container == null) return null;
        // A "title" argument is required, because a missing one makes the equals calls below
        // throw.
        String title = getArguments().getString("title");
        getActivity().getActionBar().setTitle(title);
        getActivity().getActionBar().setSubtitle(null);

        View root = inflater.inflate(R.layout.fragment_legal_content, container, false);
        final TextView content = (TextView)root.findViewById(R.id.text_legal_content);
        StringWriter writer = new StringWriter();
        try {
            // Titles must match exactly, case included; any other title reads nothing and shows
            // empty text.
            if (title.equals("Terms of Use")) {
                org.apache.commons.io.IOUtils.copy(getActivity().getAssets().open("html/terms.html"), writer);
            } else if (title.equals("Attributions")) {
                org.apache.commons.io.IOUtils.copy(getActivity().getAssets().open("html/attributions.html"), writer);
            } else if (title.equals("Privacy Policy")) {
                org.apache.commons.io.IOUtils.copy(getActivity().getAssets().open("html/privacy.html"), writer);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and whatever was copied before the
            // failure is still shown.
            Log.w(TAG, "unable to read legal xml from assets", e);
        }
        content.setText(Html.fromHtml(writer.toString()));

        return root;
    }

}
