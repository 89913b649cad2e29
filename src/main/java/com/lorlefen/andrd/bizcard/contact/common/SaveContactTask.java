/*
 * Turns a CardDetailParcel into Contacts provider batches. doInBackground may first encode the
 * card image as a JPEG photo. It then builds one batch with buildContact for every account in
 * contactAccounts whose name is in selectedAccounts, and applies it. The first batch's first
 * result gives the contact URI kept with a new card record. buildContact maps each detail's value
 * type to a data row, merges organization, title and notes into single rows, and points every row
 * at the raw contact inserted first in the same batch.
 */
package com.lorlefen.andrd.bizcard.contact.common;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.contact.AccountTypeInfo;
import com.lorlefen.andrd.bizcard.db.CardRecord;
import com.lorlefen.andrd.bizcard.db.CardWriter;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Background task that writes the card as a raw contact, with its data rows, to each selected
 * account, and stores a card that is not yet in the database. The result reaches the callback on
 * the UI thread.
 */
class SaveContactTask extends AsyncTask {

   /**
    * owner supplies the card, the callback and the group lookup; its TAG is used for the log
    * lines.
    */
   final ContactSaver owner;
   private final ContentResolver resolver;
   /**
    * All accounts offered; only those whose names are in selectedAccounts are written.
    */
   private final ArrayList contactAccounts;
   private final Set selectedAccounts;
   /**
    * When true and the card has an image path, the image becomes the contact photo.
    */
   private final boolean saveCardAsPhoto;

   SaveContactTask(ContactSaver owner, ContentResolver resolver, ArrayList contactAccounts,
         Set selectedAccounts, boolean saveCardAsPhoto) {
      this.owner = owner;
      this.resolver = resolver;
      this.contactAccounts = contactAccounts;
      this.selectedAccounts = selectedAccounts;
      this.saveCardAsPhoto = saveCardAsPhoto;
   }

   @Override
   protected Object doInBackground(Object... params) {
      return saveContactInBackground((Void[]) params);
   }

   @Override
   protected void onPostExecute(Object result) {
      if ((Boolean) result) {
         owner.callback.onSaveSuccess();
      } else {
         owner.callback.onSaveFailure();
      }
   }

   protected Boolean saveContactInBackground(Void... params) {
      CardDetailParcel card = owner.cardDetail;
      byte[] photo = null;
      // The photo is encoded once and the same bytes go into every account's batch; a missing path
      // or an image that decodes to null just leaves the contact without a photo.
      if (saveCardAsPhoto && !TextUtils.isEmpty(card.getStorageLocation())) {
         Bitmap bitmap = AppUtils.decodeSampledBitmap(card.getStorageLocation(), false);
         if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            photo = out.toByteArray();
         }
      }

      String contactUri = null;
      try {
         // The unchecked cast relies on contactAccounts holding only AccountTypeInfo objects.
         for (AccountTypeInfo account : (List<AccountTypeInfo>) contactAccounts) {
            if (selectedAccounts.contains(account.getName())) {
               // Each account gets its own applyBatch call. If a later account throws, the
               // contacts already written for earlier accounts stay, and the task reports false.
               ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY,
                     buildContact(account, card, photo));
               if (contactUri == null) {
                  // results[0] belongs to the raw contact insert, the batch's first operation, so
                  // this is that raw contact's URI. Only the first selected account's URI is kept;
                  // with no account selected it stays null.
                  contactUri = results[0].uri.toString();
               }
            }
         }
      } catch (RemoteException e) {
         Log.e(ContactSaver.TAG, "Error saving contact", e);
         // Both failures are logged the same way and return false before any card record is
         // written.
         return false;
      } catch (OperationApplicationException e) {
         Log.e(ContactSaver.TAG, "Error saving contact", e);
         return false;
      }

      // a card from a scan or an import is not in the database yet
      if (card.getCardId() < 0) {
         CardRecord r = new CardRecord();
         r.setSourceType(card.getSourceType());
         r.setStorageLoc(card.getStorageLocation());
         r.setFlipStorageLoc(card.getFlipStorageLocation());
         r.setContactUri(contactUri);
         r.getDetails().addAll(card.getDetails());
         // Runs only after every batch succeeded; the task returns true after this call.
         new CardWriter().insertCard(r, resolver);
      }
      Log.v(ContactSaver.TAG, "saved successfully");
      return true;
   }

   /**
    * The raw contact first; each data row refers back to it.
    */
   private ArrayList<ContentProviderOperation> buildContact(AccountTypeInfo account,
         CardDetailParcel card, byte[] photo) {
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      // This insert must stay at index 0, because row() refers back to index 0 for RAW_CONTACT_ID.
      ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
            .withValue(RawContacts.ACCOUNT_TYPE, account.getType())
            .withValue(RawContacts.ACCOUNT_NAME, account.getName()).build());

      // company, title and note collect repeated values, so each ends up as at most one row.
      String company = null;
      String title = null;
      String note = null;
      for (CardDetailValuePair pair : card.getDetails()) {
         String value = pair.getValue();
         switch (pair.getValueType()) {
            case NAME:
               // Each NAME pair adds its own row; two names give two name rows.
               ops.add(row(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, value).build());
               break;
            case ORGANIZATION:
               // Example: ORGANIZATION values "Acme" then "Acme Labs" give company "Acme, Acme
               // Labs".
               company = join(company, ", ", value);
               break;
            case TITLE:
               title = join(title, ", ", value);
               break;
            case PHONE_MOBILE:
               ops.add(phone(value, Phone.TYPE_MOBILE));
               break;
            case PHONE_HOME:
               ops.add(phone(value, Phone.TYPE_HOME));
               break;
            case PHONE_WORK:
               ops.add(phone(value, Phone.TYPE_WORK));
               break;
            case PHONE_FAX:
               // A fax number is stored as a work fax.
               ops.add(phone(value, Phone.TYPE_FAX_WORK));
               break;
            case PHONE_OTHER:
               ops.add(phone(value, Phone.TYPE_OTHER));
               break;
            case EMAIL_WORK:
               ops.add(row(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, value).withValue(Email.TYPE, Email.TYPE_WORK).build());
               break;
            case EMAIL_OTHER:
               ops.add(row(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, value).withValue(Email.TYPE, Email.TYPE_OTHER).build());
               break;
            case ADDR_WORK:
               ops.add(row(StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.FORMATTED_ADDRESS, value)
                     .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK).build());
               break;
            case ADDR_OTHER:
               ops.add(row(StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.FORMATTED_ADDRESS, value)
                     .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER).build());
               break;
            case WEBSITE:
               // Every website is typed as work.
               ops.add(row(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, value).withValue(Website.TYPE, Website.TYPE_WORK).build());
               break;
            case IM_SKYPE:
               ops.add(row(Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, value).withValue(Im.PROTOCOL, Im.PROTOCOL_SKYPE).build());
               break;
            case IM_GTALK:
               ops.add(row(Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, value).withValue(Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK).build());
               break;
            case IM_OTHER:
            case SOCIAL_FACEBOOK:
            case SOCIAL_LINKEDIN:
            case SOCIAL_TWITTER:
            case SOCIAL_OTHER:
               // the type's label ("Other", "Facebook", ...) names the custom protocol
               ops.add(row(Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, value).withValue(Im.PROTOCOL, Im.PROTOCOL_CUSTOM)
                     .withValue(Im.CUSTOM_PROTOCOL, pair.getValueType().getLabel()).build());
               break;
            case OTHER:
               // Notes are joined by newlines, so "met at fair" and "call back" become two lines
               // of one note.
               note = join(note, "\n", value);
               break;
            default:
               // labels are the app's own
               break;
         }
      }
      // One organization row carries both values; a title without a company still gets a row, with
      // a null company.
      if (company != null || title != null) {
         ops.add(row(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, company)
               .withValue(Organization.TITLE, title).withValue(Organization.TYPE, Organization.TYPE_WORK).build());
      }
      if (note != null) {
         ops.add(row(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
      }
      // Looked up per account, since the group belongs to that account; null adds no membership
      // row.
      Long groupId = owner.findGroupId(account, resolver);
      if (groupId != null) {
         ops.add(row(GroupMembership.CONTENT_ITEM_TYPE).withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
      }
      if (photo != null) {
         ops.add(row(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, photo).build());
      }
      return ops;
   }

   /**
    * The back reference sets RAW_CONTACT_ID to the id produced by operation 0 of the same batch,
    * so these rows are valid only in a list whose first operation is the raw contact insert.
    */
   private static ContentProviderOperation.Builder row(String mimeType) {
      return ContentProviderOperation.newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, mimeType);
   }

   private static ContentProviderOperation phone(String number, int type) {
      return row(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type).build();
   }

   /**
    * Example: join(null, ", ", "A") is "A", and join("A", ", ", "B") is "A, B".
    */
   private static String join(String joined, String separator, String value) {
      return joined == null ? value : joined + separator + value;
   }
}
