/*
 * Persists the owner's card as a MYCARD data item off the main thread. The background step copies
 * the front and back images into the album and rewrites their locations on the shared card detail.
 * It then serializes the card to JSON and inserts or updates it. Only a false result is reported
 * on the UI thread.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.db.DataItem;
import com.lorlefen.andrd.bizcard.db.DataWriter;
import com.lorlefen.andrd.bizcard.db.PersonType;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.io.IOException;

import org.json.JSONException;

class SaveCardTask extends AsyncTask {

   final ContactSaver owner;
   private final ContentResolver resolver;
   private final FragmentActivity activity;

   SaveCardTask(ContactSaver owner, ContentResolver resolver,
         FragmentActivity activity) {
      this.owner = owner;
      this.resolver = resolver;
      this.activity = activity;
   }

   @Override
   protected Object doInBackground(Object... params) {
      // The cast holds only because ContactSaver passes an explicit Void array to execute; a bare
      // execute() would pass an Object array and throw ClassCastException here.
      return saveCardInBackground((Void[]) params);
   }

   @Override
   protected void onPostExecute(Object result) {
      onSaveFinished((Boolean)result);
   }

   protected Boolean saveCardInBackground(Void... params) {
      try {
         // An image is copied only when its location is non-empty, and the returned path replaces
         // the old one, so the JSON below records the album copy.
         if (!TextUtils.isEmpty(owner.cardDetail.getStorageLocation())) {
            owner.cardDetail.setStorageLocation(StorageUtil
            .saveImageToAlbum(owner.fragment.getActivity(), owner.cardDetail
            .getStorageLocation()));
         }

         if (!TextUtils.isEmpty(owner.cardDetail.getFlipStorageLocation())) {
            owner.cardDetail.setFlipStorageLocation(StorageUtil
            .saveImageToAlbum(owner.fragment.getActivity(), owner.cardDetail
            .getFlipStorageLocation()));
         }
      }catch(IOException ex){
         // A failed copy stops before any write, though an earlier front copy stays recorded on
         // the card detail.
         Log.e(ContactSaver.TAG, "Error saving image", ex);
         return false;
      }

      DataItem d = new DataItem();
      d.setId(Integer.valueOf(owner.cardDetail.getCardId()));
      d.setType(PersonType.MYCARD);
      try {
         d.setValue(owner.cardDetail.toJson());
      } catch (JSONException ex) {
         Log.e(ContactSaver.TAG, "Error creating json", ex);
         return false;
      }
      DataWriter writer = new DataWriter();

      // A negative id marks a card not yet stored: -1 inserts a new row, while 5 updates row 5.
      if (owner.cardDetail.getCardId() < 0) {
         writer.insertData(d, resolver);
         Log.v(ContactSaver.TAG, "saved successfully");
      } else {
         writer.updateData(d, resolver);
         Log.v(ContactSaver.TAG, "updated successfully");
      }

      // The success callback runs here inside the background step, before onPostExecute.
      owner.callback.onSaveSuccess();
      return true;
   }

   protected void onSaveFinished(Boolean result) {
      super.onPostExecute(result);
      Log.v(ContactSaver.TAG, "finished vcard generation");

      if(!result) {
         AppUtils.showErrorMessage(activity, "There was an error saving the contact data. Please email the logs from the Help menu so we can try to fix this.");
      }
   }
}
