/*
 * Builds a preference screen from the XML id in its arguments during onCreate and shows it in a
 * ListView made in onCreateView. Subclasses that implement PreferenceScreenListener get the screen
 * as soon as it is inflated. Binding is not done directly: onActivityCreated sends a message to
 * SettingsHandler, and refresh binds the screen to the list once the view exists.
 */
package com.lorlefen.andrd.bizcard.settings;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A support Fragment that shows the preference screen of the XML resource in its "xml" argument,
 * on the default SharedPreferences, in a list.
 */
public class BaseSettingsFragment extends Fragment {

    /** The first request code the preferences may use for activities they start. */
    private static final int FIRST_REQUEST_CODE = 100;

    private final Handler handler = new SettingsHandler(this);
    private PreferenceScreen screen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int xmlId = getArguments().getInt("xml");
        PreferenceManager manager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
        screen = manager.inflateFromResource(getActivity(), xmlId, null);
        if (this instanceof PreferenceScreenListener) {
            ((PreferenceScreenListener) this).onScreenReady(screen, xmlId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The message is handled on a later turn of the looper of the thread that created the
        // fragment, after the current lifecycle step has returned.
        handler.sendEmptyMessage(0);
    }

    /** The preference screen, ready once onCreate has run. */
    public PreferenceScreen getScreen() {
        return screen;
    }

    /** Shows the screen's preferences in the list. */
    void refresh() {
        // listView is null only before onCreateView has run, and then nothing is bound.
        if (listView != null) screen.bind(listView);
    }
}
