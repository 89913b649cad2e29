/*
 * Click handler that opens the dialer with a phone value's trimmed number already filled in.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

class PhoneDialListener implements View.OnClickListener {
    final CardDetailAdapter adapter;
    private final CardDetailValuePair pair;
    
    PhoneDialListener(CardDetailAdapter adapter, CardDetailValuePair pair) {
        this.adapter = adapter;
        this.pair = pair;
    }

    @Override
    public void onClick(View v) {
        String valueToDial = pair.getValue();
        valueToDial = valueToDial.trim();
        String uriToDial = ("tel:" + valueToDial);
        // ACTION_DIAL only shows the number in the dialer, and the user must still press call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriToDial));
        adapter.context.startActivity(intent);
    }
}
