/*
 * Flattens a CardRecord into ContentValues and passes it to the content resolver at the cards URI.
 * Card columns go under "card." keys. Each detail becomes one "card_detail." key, and that key
 * carries the detail's position and attributes.
 */
package com.lorlefen.andrd.bizcard.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.AppUtils;

import java.util.List;

/**
 * Class for writing to the database
 */
public class CardWriter {
    public Uri insertCard(CardRecord card, ContentResolver contentResolver) {
        // serialize card into ContentValues
        ContentValues values = new ContentValues();
        // getSourceType() must be set, or the getCode() call throws NullPointerException.
        values.put("card.source_type", card.getSourceType().getCode());
        values.put("card.contact_uri", card.getContactUri());
        values.put("card.storage_loc", card.getStorageLoc());
        values.put("card.flip_storage_loc", card.getFlipStorageLoc());
        // The running index goes into each key so that two details with the same side, type and
        // rect still get different keys. Without it, the later put would overwrite the earlier
        // one. For side 0, index 2 and type id 4, the key begins "card_detail.0.2.4." and ends
        // with the rect string.
        int detIndex = 0;
        for (CardDetailValuePair val : (List<CardDetailValuePair>) card.getDetails()) {
            values.put("card_detail." + val.getSide() + "." + detIndex + "." +
                            val.getValueType().getId() + "." + AppUtils.rectToString(val.getRect()),
                    val.getValue());
            detIndex++;
        }

        // execute DB write and return URI of the new card
        return contentResolver.insert(CardContract.cardsUri, values);
    }

    public void updateCard(CardRecord card, ContentResolver contentResolver) {
        // serialize card into ContentValues
        ContentValues values = new ContentValues();
        // An empty or null contact URI is left out, so the stored value is kept rather than
        // cleared. Source type and storage locations are never sent on update.
        if (!TextUtils.isEmpty(card.getContactUri())) {
            values.put("card.contact_uri", card.getContactUri());
        }

        // Keys are built exactly as in insertCard, so the provider can parse both the same way.
        int detIndex = 0;
        for (CardDetailValuePair val : (List<CardDetailValuePair>) card.getDetails()) {
            values.put("card_detail." + val.getSide() + "." + detIndex + "." +
                            val.getValueType().getId() + "." + AppUtils.rectToString(val.getRect()),
                    val.getValue());
            detIndex++;
        }

        // execute UPDATE
        contentResolver.update(ContentUris.withAppendedId(CardContract.cardsUri, card.getId().intValue()), values, null, null);
    }
}
