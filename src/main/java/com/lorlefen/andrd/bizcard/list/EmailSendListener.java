/*
 * Click handler for an email value's action button that trims the stored address and lets the user
 * pick a mail app, with that address as the recipient.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Intent;
import android.view.View;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

class EmailSendListener implements View.OnClickListener {
    final CardDetailAdapter adapter;
    private final CardDetailValuePair pair;
    
    EmailSendListener(CardDetailAdapter adapter, CardDetailValuePair pair) {
        this.adapter = adapter;
        this.pair = pair;
    }
    
    @Override
    public void onClick(View v) {
        String emailAddress = pair.getValue();
        emailAddress = emailAddress.trim();
                
        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects a String array, so the single address is wrapped in a one-element
        // array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
        intent.setType("message/rfc822");
        adapter.context.startActivity(Intent.createChooser(intent, 
                adapter.context.getResources().getString(R.string.emailPickerMsg)));
    }
}
