/*
 * Relays handler messages to a settings fragment: a message whose what is 0 calls the fragment's
 * refresh on this handler's thread.
 */
package com.lorlefen.andrd.bizcard.settings;

import android.os.Handler;
import android.os.Message;

class SettingsHandler extends Handler {

    final BaseSettingsFragment fragment;

    SettingsHandler(BaseSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Any other message code is ignored.
            case 0:
                fragment.refresh();
                break;
        }
    };
}
