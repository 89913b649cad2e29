/*
 * Restores business cards from a backup zip in two phases, running in the background and reporting
 * progress through the owning RestoreCardFragment. The first phase wipes the current my-card data
 * rows, labels, persons and album, then extracts every zip entry into an unzip directory. The
 * second phase reads backup-records.xml from that directory with a pull parser, copies referenced
 * images into the album and inserts rows through the fragment's content resolver. Counters and
 * state on the fragment are written here and shown by publishProgress, which calls refreshStatus.
 * onPostExecute turns the Boolean result and the cancel flag into a final RestoreState.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.DataContract;
import com.lorlefen.andrd.bizcard.db.LabelContract;
import com.lorlefen.andrd.bizcard.db.PersonContract;
import com.lorlefen.andrd.bizcard.db.PersonType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

/**
 * Background task whose doInBackground returns true for a completed restore (or one with no cards)
 * and false for any failure or cancellation; it keeps a reference to the fragment for its paths,
 * resolver and progress fields.
 */
class RestoreBackupTask extends AsyncTask<Void, Void, Boolean> {
    final RestoreCardFragment fragment;
    /**
     * Set from another thread by cancel() and polled in doInBackground; volatile so the background
     * loop sees the change without extra locking.
     */
    private volatile boolean cancelled = false;

    RestoreBackupTask(RestoreCardFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only raises the flag; work stops at the next zip entry or XML event, never mid-entry, and
     * already deleted or inserted rows stay as they are.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        fragment.refreshStatus();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final File zipFile = new File(fragment.selectedPath);
        if (zipFile.exists()) {
            // The unzip directory is prepared before any deletion, and the records file and images
            // are looked up in it by name later.
            final File unzipDir = StorageUtil.prepareUnzipDirectory(fragment.getActivity());
            ZipFile zf = null;
            try {
                zf = new ZipFile(zipFile);
                //first unzip the images
                ArrayList<? extends ZipEntry> entries = Collections.list(zf.entries());
                // The records XML is counted as one entry, so progress counts only the others,
                // e.g. 11 entries give totalCount 10 and progressFactor 10.0 percent per entry; a
                // zip holding just the records file gives 0.
                fragment.totalCount = entries.size() - 1; //-1 to discount the backup records file
                if (fragment.totalCount > 0) {
                    fragment.progressFactor = (float) 100 / fragment.totalCount;
                    fragment.state = RestoreState.RUNNING;
                    publishProgress();
                    //delete everything before inserting new stuff
                    fragment.contentResolver.delete(DataContract.dataUri,
                            "data.type=" + PersonType.MYCARD.getCode(), null);
                    fragment.contentResolver.delete(LabelContract.labelsUri, null, null);
                    fragment.contentResolver.delete(PersonContract.personsUri, null, null);
                    StorageUtil.clearAlbumDirectory(fragment.getActivity());
                } else {
                    fragment.state = RestoreState.NO_CARDS_FOUND;
                    // Returning early skips both the deletions and the records parsing;
                    // onPostExecute keeps NO_CARDS_FOUND because it only overwrites other states.
                    return Boolean.TRUE;
                }
                for (ZipEntry entry : entries) {
                    // Cancellation is checked once per entry, so an entry already being copied
                    // always finishes first.
                    if (cancelled) {
                        return false;
                    }
                    InputStream is = null;
                    try {
                        is = zf.getInputStream(entry);
                        // Checked per entry so the directory exists even if something removed it
                        // between entries.
                        if (!unzipDir.exists()) {
                            unzipDir.mkdirs();
                        }
                        File target = new File(unzipDir, entry.getName());
                        // refuse entries that would be written outside the unzip directory
                        if (!target.getCanonicalPath().startsWith(unzipDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Zip entry outside of unzip directory: " + entry.getName());
                        }
                        org.apache.commons.io.FileUtils.copyInputStreamToFile(is, target);
                    } catch (IOException e) {
                        // A file that can't be extracted fails the restore, since the old cards
                        // and album are already gone.
                        Log.e(RestoreCardFragment.TAG, "Error unzipping file " + entry.getName(), e);
                        return Boolean.FALSE;
                    } finally {
                        if (is != null) {
                            org.apache.commons.io.IOUtils.closeQuietly(is);
                        }
                    }
                    // Counted only after a successful copy, so processedCount times progressFactor
                    // tracks completed entries, including the records file itself.
                    fragment.processedCount++;
                    publishProgress();
                }
            } catch (ZipException zipEx) {
                Log.w(RestoreCardFragment.TAG, "Error opening zip file", zipEx);
                Log.w(RestoreCardFragment.TAG, "Error opening zip file " + zipFile.getName());
                return Boolean.FALSE;
            } catch (IOException e) {
                Log.w(RestoreCardFragment.TAG, "Error opening zip file", e);
                Log.w(RestoreCardFragment.TAG, "Error opening zip file " + zipFile.getName());
                return Boolean.FALSE;
            } finally {
                // A return inside finally replaces any earlier return, so a close failure turns
                // even the early NO_CARDS_FOUND true into false.
                try {
                    if (zf != null) {
                        zf.close();
                    }
                } catch (IOException e) {
                    Log.w(RestoreCardFragment.TAG, "Error closing zip file", e);
                    Log.w(RestoreCardFragment.TAG, "Error closing zip file " + zipFile.getName());
                    return Boolean.FALSE;
                }
            }
            //after all the images have been restored, restore the data records
            // they should be at /unzipDir/backup-records.xml
            fragment.restoring = true;
            // Counters are zeroed so the progress display restarts for the records phase; the real
            // total comes from the persons tag's totalRecords attribute.
            fragment.totalCount = 0;
            fragment.progressFactor = 0;
            fragment.processedCount = 0;
            publishProgress();

            InputStream inputStream = null;
            try {
                File backupRecords = new File(unzipDir, "backup-records.xml");
                // A missing or unreadable file is only logged; the FileInputStream below then
                // throws, and the Throwable catch makes the task return false.
                if (!backupRecords.exists() || !backupRecords.canRead()) {
                    Log.w(RestoreCardFragment.TAG, "No records file found in backup zip. Cannot Restore backup.");
                }
                inputStream = new BufferedInputStream(new FileInputStream(backupRecords));
                //read from xml
                XmlPullParser xmlPullParser = Xml.newPullParser();
                // Namespace handling is off, so getName returns the raw tag names that the
                // equalsIgnoreCase checks below compare against.
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);
                int eventType = xmlPullParser.getEventType();
                // Holds the columns of the person currently open; it is null outside a person
                // element, which makes card, detail and note tags there ignored.
                ContentValues personValues = null;
                String attribute;
                String currentTag = null;
                // Numbers detail elements within one card so each detail gets a distinct column
                // key; reset at every card tag.
                int cardDetailIndex = 0;
                // Notes gathered for the open person, flushed once that person's row exists and
                // its id is known.
                List<ContentValues> pendingNotes = new ArrayList<ContentValues>();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Checked before every parser event, so a cancel stops parsing between
                    // elements and leaves rows inserted so far in place.
                    if (cancelled) {
                        return false;
                    }
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            currentTag = xmlPullParser.getName();
                            attribute = null;
                            if (currentTag.equalsIgnoreCase("persons")) {
                                attribute = xmlPullParser.getAttributeValue(null, "totalRecords");
                                if (!TextUtils.isEmpty(attribute)) {
                                    fragment.totalCount = Integer.parseInt(attribute);
                                } else {
                                    // Without totalRecords the switch is left with totalCount and
                                    // progressFactor both 0, and parsing continues with no
                                    // progress percentage.
                                    break;
                                }
                                if (fragment.totalCount > 0) {
                                    fragment.progressFactor = (float) 100 / fragment.totalCount;
                                } else {
                                    // An explicit totalRecords of 0 ends the task as a successful
                                    // empty restore; the earlier deletions have already happened.
                                    fragment.state = RestoreState.NO_CARDS_FOUND;
                                    return Boolean.TRUE;
                                }
                                publishProgress();
                            } else if (currentTag.equalsIgnoreCase("person")) {
                                //create new value
                                personValues = new ContentValues();
                                //put in attribute values
                                attribute = xmlPullParser.getAttributeValue(null, "uuid");
                                // Created dates are parsed with Long.valueOf, so a non-numeric
                                // value throws and fails the whole restore through the Throwable
                                // catch.
                                String created = xmlPullParser.getAttributeValue(null, "createdDate");
                                if (!TextUtils.isEmpty(attribute))
                                    personValues.put("person.person_uuid", attribute);
                                if (!TextUtils.isEmpty(created))
                                    personValues.put("person.created", Long.valueOf(created));
                            } else if (currentTag.equalsIgnoreCase("myCard")) {
                                ContentValues myCardValue = new ContentValues();
                                //put in the attribute values
                                String type = xmlPullParser.getAttributeValue(null, "type");
                                String dataUuid = xmlPullParser.getAttributeValue(null, "uuid");
                                String created = xmlPullParser.getAttributeValue(null, "createdDate");
                                //now get the value content
                                if (xmlPullParser.nextTag() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("content")) {
                                    if (xmlPullParser.next() == XmlPullParser.TEXT) {
                                        String xmlProfile = xmlPullParser.getText();
                                        // This default type is replaced below whenever the element
                                        // carries its own type attribute.
                                        myCardValue.put("data.type", PersonType.MYCARD.getCode());
                                        //now we need to parse the "content" into the CardDetailParcel parcel
                                        CardDetailParcel parcel = CardDetailParcel.fromJson(xmlProfile);
                                        String imageUrl = parcel.getStorageLocation();
                                        String flipImageUrl = parcel.getFlipStorageLocation();
                                        if (!TextUtils.isEmpty(imageUrl)) {
                                            try {
                                                // Only the file name after the last slash is kept,
                                                // since images sit flat in the unzip directory, e.g.
                                                // "/sdcard/album/a1.jpg" becomes "a1.jpg"; with no
                                                // slash, lastIndexOf gives -1 and the whole string
                                                // is kept.
                                                imageUrl = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
                                                File file = new File(unzipDir, imageUrl);
                                                if (file.exists() && file.canRead()) {
                                                    String storedUrl = StorageUtil.saveImageToAlbum(fragment.getActivity(), file.getAbsolutePath());
                                                    parcel.setStorageLocation(storedUrl);
                                                    // Deleting the extracted copy after saving it to the
                                                    // album means a second reference to the same file
                                                    // name finds nothing and keeps its old path with a
                                                    // warning.
                                                    file.delete();
                                                } else {
                                                    Log.w(RestoreCardFragment.TAG, "image file doesn't exist or can't be read, ignoring");
                                                }
                                            } catch (IOException e) {
                                                Log.e(RestoreCardFragment.TAG, "Error copying image file : " + imageUrl, e);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(flipImageUrl)) {
                                            try {
                                                flipImageUrl = flipImageUrl.substring(flipImageUrl.lastIndexOf('/') + 1);
                                                File file = new File(unzipDir, flipImageUrl);
                                                if (file.exists() && file.canRead()) {
                                                    String storedUrl = StorageUtil.saveImageToAlbum(fragment.getActivity(), file.getAbsolutePath());
                                                    parcel.setFlipStorageLocation(storedUrl);
                                                    file.delete();
                                                } else {
                                                    Log.w(RestoreCardFragment.TAG, "image file doesn't exist or can't be read, ignoring");
                                                }
                                            } catch (IOException e) {
                                                Log.e(RestoreCardFragment.TAG, "Error copying image file : " + flipImageUrl, e);
                                            }
                                        }
                                        // Re-serialised so the stored value carries the new album
                                        // locations; when a copy failed, the original location
                                        // from the backup stays in the JSON.
                                        xmlProfile = parcel.toJson();
                                        if (type != null)
                                            myCardValue.put("data.type", type);
                                        if (dataUuid != null)
                                            myCardValue.put("data.data_uuid", dataUuid);
                                        // Unlike the other created values, this one is stored as
                                        // the raw string without parsing.
                                        if (created != null)
                                            myCardValue.put("data.created", created);
                                        myCardValue.put("data.value", xmlProfile);
                                        // Inserted straight away since my-card rows hang off no
                                        // person and need no id from another insert.
                                        fragment.contentResolver.insert(DataContract.dataUri, myCardValue);
                                    }
                                }
                            } else if (currentTag.equalsIgnoreCase("label")) {
                                ContentValues labelValue = new ContentValues();
                                attribute = xmlPullParser.getAttributeValue(null, "uuid");
                                String created = xmlPullParser.getAttributeValue(null, "createdDate");
                                if (!TextUtils.isEmpty(attribute))
                                    labelValue.put("label_uuid", attribute);
                                if (!TextUtils.isEmpty(created))
                                    labelValue.put("created", Long.valueOf(created));
                                //now get the value content
                                if (xmlPullParser.nextTag() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("content")) {
                                    if (xmlPullParser.next() == XmlPullParser.TEXT) {
                                        String content = xmlPullParser.getText();
                                        labelValue.put("content", content);
                                    }
                                }
                                //insert into labels table
                                fragment.contentResolver.insert(LabelContract.labelsUri, labelValue);
                            } else if (personValues != null) {
                                // Card columns go into the same ContentValues as the person,
                                // prefixed "card.", so one insert into the cards URI carries
                                // person, card and detail data together.
                                if (currentTag.equalsIgnoreCase("card")) {
                                    String cardUuid = xmlPullParser.getAttributeValue(null, "uuid");
                                    String primary = xmlPullParser.getAttributeValue(null, "isPrimary");
                                    String sourceType = xmlPullParser.getAttributeValue(null, "sourceType");
                                    String createdDate = xmlPullParser.getAttributeValue(null, "createdDate");
                                    String storageLoc = xmlPullParser.getAttributeValue(null, "storageLoc");
                                    String flipStorageLoc = xmlPullParser.getAttributeValue(null, "flipStorageLoc");
                                    String contactUri = xmlPullParser.getAttributeValue(null, "contactUri");
                                    if (!TextUtils.isEmpty(cardUuid))
                                        personValues.put("card.card_uuid", cardUuid);
                                    if (!TextUtils.isEmpty(primary))
                                        personValues.put("card.is_primary", Integer.parseInt(primary));
                                    if (!TextUtils.isEmpty(sourceType))
                                        personValues.put("card.source_type", Integer.parseInt(sourceType));
                                    if (!TextUtils.isEmpty(storageLoc)) {
                                        try {
                                            storageLoc = storageLoc.substring(storageLoc.lastIndexOf('/') + 1);
                                            File file = new File(unzipDir, storageLoc);
                                            if (file.exists() && file.canRead()) {
                                                //copy
                                                personValues.put("card.storage_loc", StorageUtil.saveImageToAlbum(fragment.getActivity(), file.getAbsolutePath()));
                                                file.delete();
                                            } else {
                                                Log.w(RestoreCardFragment.TAG, "image file doesn't exist or can't be read, ignoring");
                                            }
                                        } catch (IOException e) {
                                            Log.e(RestoreCardFragment.TAG, "Error copying image file : " + storageLoc, e);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(flipStorageLoc)) {
                                        try {
                                            flipStorageLoc = flipStorageLoc.substring(flipStorageLoc.lastIndexOf('/') + 1);
                                            File file = new File(unzipDir, flipStorageLoc);
                                            if (file.exists() && file.canRead()) {
                                                //copy
                                                personValues.put("card.flip_storage_loc", StorageUtil.saveImageToAlbum(fragment.getActivity(), file.getAbsolutePath()));
                                                file.delete();
                                            } else {
                                                Log.w(RestoreCardFragment.TAG, "image file doesn't exist or can't be read, ignoring");
                                            }
                                        } catch (IOException e) {
                                            Log.e(RestoreCardFragment.TAG, "Error copying image file : " + flipStorageLoc, e);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(contactUri))
                                        personValues.put("card.contact_uri", contactUri);
                                    if (!TextUtils.isEmpty(createdDate))
                                        personValues.put("card.created", Long.valueOf(createdDate));
                                    // Restarting at 0 means details of different cards under one
                                    // person share indexes; they are kept apart only if their
                                    // side, type or rect also differ.
                                    cardDetailIndex = 0;
                                } else if (currentTag.equalsIgnoreCase("detail")) {
                                    String side = xmlPullParser.getAttributeValue(null, "side");
                                    String type = xmlPullParser.getAttributeValue(null, "type");
                                    String rect = xmlPullParser.getAttributeValue(null, "rect");

                                    //now get the value content
                                    if (xmlPullParser.nextTag() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("value")) {
                                        if (xmlPullParser.next() == XmlPullParser.TEXT) {
                                            String detail = xmlPullParser.getText();
                                            //card_detail.{side}.{cardDetailIndex}.{type}.{rect}
                                            personValues.put("card_detail." + Integer.parseInt(side) + "." + cardDetailIndex + "." + Integer.parseInt(type) + "." + rect, detail);
                                        }
                                    }
                                    // Incremented even when the value child is missing, so indexes
                                    // count detail elements, not stored values.
                                    cardDetailIndex++;
                                } else if (currentTag.equalsIgnoreCase("note")) {
                                    ContentValues contentValues = new ContentValues();
                                    String uuid = xmlPullParser.getAttributeValue(null, "uuid");
                                    String created = xmlPullParser.getAttributeValue(null, "createdDate");
                                    if (!TextUtils.isEmpty(uuid))
                                        contentValues.put("note_uuid", uuid);
                                    if (!TextUtils.isEmpty(created))
                                        contentValues.put("created", Long.valueOf(created));
                                    //now get the note value
                                    if (xmlPullParser.nextTag() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("content")) {
                                        if (xmlPullParser.next() == XmlPullParser.TEXT) {
                                            String note = xmlPullParser.getText();
                                            contentValues.put("content", note);
                                        }
                                    }
                                    //cannot insert into notes table now, the person row id is not known at this point. Delay it till
                                    //the person element closes.
                                    pendingNotes.add(contentValues);
                                }
                            }
                            break;
                        default:
                            break;
                        // Case order does not matter; the default above breaks, so nothing falls
                        // through into this case.
                        case XmlPullParser.END_TAG:
                            // A person's row is inserted only when its end tag arrives, because
                            // the card and detail start tags keep adding columns to personValues until
                            // then.
                            if (xmlPullParser.getName().equalsIgnoreCase("person")) {
                                //insert into cards table
                                Uri insertedRow = fragment.contentResolver.insert(CardContract.cardsUri, personValues);
                                //insert any associated notes into notes table
                                if (!pendingNotes.isEmpty()) {
                                    // parseId reads the last path segment, e.g. a returned
                                    // ".../cards/42" gives 42 and notes go to the persons URI plus
                                    // "/42/notes"; a null or non-numeric URI throws here and fails
                                    // the restore.
                                    long id = ContentUris.parseId(insertedRow);
                                    for (ContentValues cv : pendingNotes) {
                                        //insert into db
                                        Uri notesUri = Uri.withAppendedPath(Uri.withAppendedPath(PersonContract.personsUri, String.valueOf(id)), "notes");
                                        fragment.contentResolver.insert(notesUri, cv);
                                    }
                                }
                                // Cleared on every person end, so notes never carry over to the
                                // next person.
                                pendingNotes.clear();
                                // Progress here counts persons against totalRecords, e.g. 4 of 8
                                // with factor 12.5 gives 50 percent.
                                fragment.processedCount++;
                                publishProgress();
                                // Resetting to null makes tags until the next person element skip
                                // the person-only branch.
                                personValues = null;
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (Throwable e) {
                Log.w(RestoreCardFragment.TAG, "encountered error while reading cards records file", e);
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.w(RestoreCardFragment.TAG, "encountered error while closing cards records file", e);
                        return false;
                    }
                }
            }
            // Reached only after END_DOCUMENT with no error or cancel; image copies that failed
            // are merely logged and don't change this result.
            return true;
        }
        // Only reached when the selected zip path does not exist; no data has been deleted in that
        // case.
        Log.w(RestoreCardFragment.TAG, "No backup file found in the downloads directory. Place backup file with the name " +
                zipFile.getName() + " in your downloads directory.");
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // NO_CARDS_FOUND is kept as set in the background, since that path returns true and would
        // otherwise read as a normal finish.
        if (fragment.state != RestoreState.NO_CARDS_FOUND) {
            // Cancel also returns false, so the cancelled flag decides between CANCELED and
            // FINISHED_WITH_ERRORS.
            if (result)
                fragment.state = RestoreState.FINISHED_WITHOUT_ERRORS;
            else if (cancelled)
                fragment.state = RestoreState.CANCELED;
            else
                fragment.state = RestoreState.FINISHED_WITH_ERRORS;
        }

        // Shown for every false result, which includes a cancel as well as real failures.
        if (!result)
            AppUtils.showErrorMessage(fragment.getActivity(),
                    "There was an error performing the requested operation. Please email logs from Settings to help diagnose the issue.");

        fragment.refreshStatus();
    }
}
