/*
 * Handles a tap on a card value by opening an SMS composer addressed to that value, using the
 * adapter's context to start the activity.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

/**
 * Opens the messaging app with an SMS to the number of one card value.
 */
class SmsSendListener implements View.OnClickListener {
    final CardDetailAdapter adapter;
    private final CardDetailValuePair pair;

    SmsSendListener(CardDetailAdapter adapter, CardDetailValuePair pair) {
        this.adapter = adapter;
        this.pair = pair;
    }

    @Override
    public void onClick(View v) {
        // Trimming drops spaces around the scanned number before it forms the smsto: address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + pair.getValue().trim()));
        adapter.context.startActivity(intent);
    }
}
