/*
 * Writes the owner's detail pairs for an existing card id through CardWriter off the main thread.
 * No onPostExecute is overridden, so the returned true goes unused and completion is signalled
 * only by the success callback, which runs on the background thread.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.lorlefen.andrd.bizcard.db.CardRecord;
import com.lorlefen.andrd.bizcard.db.CardWriter;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.List;

class UpdateCardTask extends AsyncTask {

   final ContactSaver owner;
   private final ContentResolver resolver;

   UpdateCardTask(ContactSaver owner, ContentResolver resolver) {
      this.owner = owner;
      this.resolver = resolver;
   }

   @Override
   protected Object doInBackground(Object... params) {
      return updateCardInBackground((Void[]) params);
   }

   protected Boolean updateCardInBackground(Void... params) {
      CardRecord r = new CardRecord();
      r.setId(Integer.valueOf(owner.cardDetail.getCardId()));

      // Every pair from the card detail is appended to the new record's details; an empty list
      // gives an update with no pairs.
      for (CardDetailValuePair cv : (List<CardDetailValuePair>) owner.cardDetail.getDetails()){
         r.getDetails().add(cv);
      }

      CardWriter writer = new CardWriter();
      writer.updateCard(r, resolver);

      Log.v(ContactSaver.TAG, "updated successfully");

      owner.callback.onSaveSuccess();
      return true;
   }
}
