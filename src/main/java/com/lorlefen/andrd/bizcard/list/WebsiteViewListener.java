/*
 * Click handler that opens a website value in an app the user picks, adding an http scheme when
 * the value lacks one.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;

class WebsiteViewListener implements View.OnClickListener {
    final CardDetailAdapter adapter;
    private final CardDetailValuePair pair;
    
    WebsiteViewListener(CardDetailAdapter adapter, CardDetailValuePair pair) {
        this.adapter = adapter;
        this.pair = pair;
    }
    
    @Override
    public void onClick(View v) {
        String websiteToView = pair.getValue();
        websiteToView = websiteToView.trim();
        if (!websiteToView.startsWith("http")) {
            websiteToView = "http://" + websiteToView;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(websiteToView));
        adapter.context.startActivity(Intent.createChooser(intent, "View website using"));
    }
}
