package com.lorlefen.andrd.bizcard.contact.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.AccountTypeInfo;
import com.lorlefen.andrd.bizcard.contact.ActivityAccountSelector;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Drives saving a card. Images are copied to the album first, then a background task writes the
 * card record or the contact. The tasks read the fragment, card and callback straight from these
 * fields.
 */
public class ContactSaver {
   final static String TAG = ContactSaver.class.getSimpleName();

   Fragment fragment;
   CardDetailParcel cardDetail;
   SaveCallback callback;
   boolean outsideEditor;

   public ContactSaver(Fragment fragment, CardDetailParcel cardDetail,
         SaveCallback callback) {
      this.fragment = fragment;
      this.cardDetail = cardDetail;
      this.callback = callback;

      //the card detail screen saves a stored card from outside FragmentContactEdit
      if (fragment instanceof FragmentContactEdit) {
         outsideEditor = false;
      } else {
         outsideEditor = true;
      }
   }

   /**
    * Saves myCard to the database in a background task, showing a loading
    * indicator meanwhile.
    */
   public void saveCard() {
      Log.v(TAG, "saving myCard to database");

      //displays progress indicator while the task runs.
      fragment.getActivity().setContentView(R.layout.indicator_loading);
      ContentResolver resolver = fragment.getActivity().getContentResolver();
      new SaveCardTask(this, resolver, fragment.getActivity()).execute(new Void[0]);
   }

   /**
    * Updates the card's details in the database in a background task,
    * showing a loading indicator meanwhile.
    */
   public void updateCard() {
      Log.v(TAG, "updating contact in database");

      //displays progress indicator while the task runs.
      fragment.getActivity().setContentView(R.layout.indicator_loading);
      ContentResolver resolver = fragment.getActivity().getContentResolver();
      new UpdateCardTask(this, resolver).execute(new Void[0]);
   }

   /**
    * Starts the account selector so the user can choose which accounts to
    * save to.
    * If the preference_show_account_selection preference is set to false
    * and the save comes from the editor, simply go ahead and save the contact directly.
    */
   public void startAccountSelection() {
      SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());

      // A save from outside the editor always goes through account selection. The preference can
      // skip it only in the editor.
      if (prefs.getBoolean("preference_show_account_selection", true) || outsideEditor) {
         Intent accountSelector = new Intent(fragment.getActivity(), ActivityAccountSelector.class);
         //selected account is returned in onActivityResult() with callback.getRequestCode() as reqCode
         fragment.startActivityForResult(accountSelector,
               callback.getRequestCode());
      } else {
         // With selection skipped, the accounts from AppUtils.getSelectedAccounts are used as they
         // stand.
         saveCardImagesAndContact();
      }
   }

   /**
    * Saves the card image bitmap and vcard data to Contacts content provider.
    *
    */
   public void saveCardImagesAndContact() {

      //show loading indicator.
      if (!outsideEditor) {
         fragment.getActivity().setContentView(R.layout.indicator_loading);
      }

      try {
         // An empty location means that side has no image. Otherwise the location is replaced by
         // the value saveImageToAlbum returns, so later steps use the saved copy.
         if (!TextUtils.isEmpty(cardDetail.getStorageLocation())) {
            cardDetail.setStorageLocation(StorageUtil
                  .saveImageToAlbum(fragment.getActivity(), cardDetail
                        .getStorageLocation()));
         }

         if (!TextUtils.isEmpty(cardDetail.getFlipStorageLocation())) {
            cardDetail.setFlipStorageLocation(StorageUtil
                  .saveImageToAlbum(fragment.getActivity(), cardDetail
                        .getFlipStorageLocation()));
         }

      } catch (IOException e) {
         //show dialog here since the save task is not run.
         AppUtils.showErrorDialog(fragment.getActivity(),
               R.string.albumSaveImageErrorMsg);
         callback.onSaveFailure();

         // Returning here means SaveContactTask never starts. Failure is reported only through the
         // dialog and the callback.
         return;
      }

      Set selectedAccounts =
            AppUtils.getSelectedAccounts(fragment.getActivity());

      ContentResolver resolver = fragment.getActivity().getContentResolver();
      ArrayList contactAccounts =
            AccountAdapter.loadAccounts(fragment.getActivity());

      boolean saveCardAsPhoto =
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                  .getBoolean("preference_card_as_photo", true);
      new SaveContactTask(this, resolver, contactAccounts,
            selectedAccounts, saveCardAsPhoto).execute(new Void[0]);
   }

   /**
    * Returns the _ID of a visible group owned by the given account name and type, or null when the
    * account has no such group.
    */
   final Long findGroupId(AccountTypeInfo accountInfo,
         ContentResolver resolver) {
      Long groupId = null;

      Cursor cursor;
      Uri cpGroups = ContactsContract.Groups.CONTENT_URI;
      String[] select = new String[]{ContactsContract.Groups._ID,
            ContactsContract.Groups.TITLE};

      String selectionQry = ContactsContract.Groups.GROUP_VISIBLE + " = 1"
            + " AND " + ContactsContract.Groups.ACCOUNT_NAME + "=?"
            + " AND " + ContactsContract.Groups.ACCOUNT_TYPE + " = ?";
      // Account name and type are bound as selection arguments rather than joined into the query
      // text.
      String[] selectionArgs = new String[]{accountInfo.getName(),
            accountInfo.getType()};

      Log.v(TAG, "selectionQry : " + selectionQry);

      cursor = resolver.query(cpGroups, select,
            selectionQry, selectionArgs, ContactsContract.Groups._ID + " ASC");

      // Only the first row is read. Sorting by _ID ascending makes that the lowest id.
      if (cursor.moveToFirst()) {
         Log.v(TAG, "got groupId  : " + cursor.getLong(0));
         groupId = cursor.getLong(0);
      }
      cursor.close();

      return groupId;
   }
}
