/*
 * Exports the business-card data to an XML records file in temporary storage, then packs that file
 * and every card image file it names into a zip archive, on a background thread. onPreExecute
 * opens the person cursor and sets counts and state on the fragment, backupCards runs the XML
 * phase and then the archive phase on the worker thread, and handleResult closes the cursor and
 * sets the final state. The fragment is the shared state: it supplies the content resolver, paths,
 * line separator and log tag, and receives state, counts and the archive path, with updateView
 * called after each change. Cancellation is cooperative, through a flag that the XML phase polls.
 */
package com.lorlefen.andrd.bizcard.backup;

import android.content.ContentUris;
import android.database.Cursor;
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
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.CardQueryUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;

/** Backup Business Card information */
class CardBackupTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Read on both the UI thread and the worker thread; processedCount, state and backupFilePath
     * are written into it as the run advances.
     */
    final BackupFragment fragment;
    /**
     * Volatile because cancel() sets it from another thread while backupCards reads it on the
     * worker thread.
     */
    private volatile boolean cancelled = false;
    /**
     * Opened and moved to its first row in onPreExecute, walked by the person loop in backupCards,
     * and closed in handleResult.
     */
    private Cursor personCursor = null;
    /**
     * Temporary XML file; it becomes the first entry of the archive.
     */
    private File recordsFile = null;
    /**
     * Zip target; its absolute path is handed to the fragment only when the run succeeds.
     */
    private File archiveFile = null;

    CardBackupTask(final BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on the worker thread; the returned Boolean reaches onPostExecute.
        return backupCards(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread after backupCards returns.
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Invoked on the UI thread for each publishProgress call made in the person loop.
        reportProgress(values);
    }

    /**
     * Takes no arguments, so it sits beside AsyncTask's cancel(boolean) and only sets the flag;
     * work stops at the next check in the XML phase, which then returns false.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * A null value leaves the attribute out. Any other value is inserted through toString, with
     * its markup characters escaped.
     */
    private void appendAttribute(StringBuilder sb, String name, Object value) {
        if(value != null) {
            sb.append(" ").append(name).append("=\"").append(TextUtils.htmlEncode(value.toString())).append("\"");
        }
    }

    /**
     * A null value writes nothing; any other value is wrapped in CDATA without escaping, one
     * element per line, so "content" with "a<b" gives <content><![CDATA[a<b]]></content>.
     */
    private void appendElement(StringBuilder sb, String name, Object value) {
        if(value != null) {
            sb.append("<").append(name).append(">")
                    .append("<![CDATA[").append(value).append("]]>")
                    .append("</").append(name).append(">")
                    .append(fragment.lineSeparator);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the files and the cursor exist before
        // backupCards touches them.
        super.onPreExecute();

        this.recordsFile = StorageUtil.getTempFile("backup-records.xml", fragment.getActivity());

        // The archive file is placed under the folder the user picked in the fragment.
        this.archiveFile = StorageUtil.createBackupFile(fragment.getActivity(), fragment.selectedPath, true);

        // Columns read for each person in backupCards.
        final String[] projection = new String[]{"_id",
                "person_uuid",
                "created",
                "concat_card_id"};

        // The cursor stays open past this method because the worker thread iterates it.
        personCursor = fragment.contentResolver.query(PersonContract.personsUri, projection, null, null, null);
        // moveToFirst also leaves the cursor on its first row, which the person loop in
        // backupCards relies on, since it reads before moving.
        if(personCursor.moveToFirst()) {
            fragment.totalCount = personCursor.getCount();
            if(fragment.totalCount > 0) {
                // progressStep is the percentage one person adds: 4 persons give 25.0.
                fragment.progressStep = 100.0f/fragment.totalCount;
                fragment.state = BackupStatus.RUNNING;
            }
            else{
                fragment.state = BackupStatus.NO_CARDS_FOUND;
            }
        }
        else {
            fragment.state = BackupStatus.NO_CARDS_FOUND;
        }

        // Shows the starting state before any background work begins.
        fragment.updateView();
    }

    /**
     * Called once per processed person; the view is redrawn from the fragment's processedCount.
     */
    protected void reportProgress(Void... val) {
        super.onProgressUpdate(val);
        fragment.updateView();
    }

    /**
     * Phase one writes <cardtocontact> with the user's own card, all labels and the persons with
     * their cards and notes; phase two zips the records file and the images it names. A cancel or
     * any error in phase one returns false before any archive is written.
     */
    protected Boolean backupCards(Void... val) {
        Boolean result = null;

        Writer writer = null;
        try {
            // The false flag truncates any records file left by an earlier run.
            writer = new BufferedWriter(new FileWriter(recordsFile, false));
            writer.write("<cardtocontact version=\"1\">" + fragment.lineSeparator);

            // An early return here still passes through the finally below, which closes the
            // writer.
            if(cancelled) return false;

            // my card information
            {
                // data record
                final String[] projection = new String[]{
                        "type",
                        "data_uuid",
                        "value",
                        "created"};

                // Selects the data rows of the user's own card type.
                final String where = "data.type=" + PersonType.MYCARD.getCode();
                final Cursor myCardC = fragment.contentResolver.query(DataContract.dataUri, projection, where, null, null);
                try {
                    StringBuilder sb = new StringBuilder();
                    // Only the first matching row is written; with none, an empty <myCard> element
                    // is still emitted so the element is always present.
                    myCardC.moveToFirst();
                    if (!myCardC.isAfterLast()) {
                        final Integer type = myCardC.getInt(myCardC.getColumnIndexOrThrow("type"));
                        final String uuid = myCardC.getString(myCardC.getColumnIndexOrThrow("data_uuid"));
                        final String content = myCardC.getString(myCardC.getColumnIndexOrThrow("value"));
                        final Long created = myCardC.getLong(myCardC.getColumnIndexOrThrow("created"));

                        sb.append("<myCard");
                        appendAttribute(sb, "type", type);
                        appendAttribute(sb, "uuid", uuid);
                        appendAttribute(sb, "createdDate", created);
                        sb.append(">").append(fragment.lineSeparator);
                        appendElement(sb, "content", content);
                    }
                    else {
                        sb.append("<myCard>" + fragment.lineSeparator);
                    }

                    sb.append("</myCard>" + fragment.lineSeparator);

                    writer.write(sb.toString());
                    // Flushing after each record keeps everything written so far on disk if a
                    // later step fails.
                    writer.flush();
                }
                finally {
                    myCardC.close();
                }
            }

            // label information
            {
                final String[] projection = new String[]{"label_uuid",
                        "content",
                        "created"};

                final Cursor labelsC = fragment.contentResolver.query(LabelContract.labelsUri, projection, null, null, null);
                try {
                    // The count comes from the cursor before iteration, so it matches the label
                    // elements written.
                    writer.write("<labels totalRecords=\"" + labelsC.getCount() + "\">"
                            + fragment.lineSeparator);

                    labelsC.moveToFirst();
                    while (!labelsC.isAfterLast()) {
                        // Returning inside the try still closes the label cursor and then the
                        // writer, leaving an unfinished records file that is never archived.
                        if(cancelled) return false;

                        final String uuid = labelsC.getString(labelsC.getColumnIndexOrThrow("label_uuid"));
                        final Long created = labelsC.getLong(labelsC.getColumnIndexOrThrow("created"));
                        final String content = labelsC.getString(labelsC.getColumnIndexOrThrow("content"));
                        final StringBuilder sb = new StringBuilder();
                        sb.append("<label");
                        appendAttribute(sb, "uuid", uuid);
                        appendAttribute(sb, "createdDate", created);
                        sb.append(">").append(fragment.lineSeparator);
                        appendElement(sb, "content", content);
                        sb.append("</label>").append(fragment.lineSeparator);

                        writer.write(sb.toString());
                        writer.flush();

                        labelsC.moveToNext();
                    }

                    writer.write("</labels>" + fragment.lineSeparator);
                }
                finally {
                    labelsC.close();
                }
            }

            // person information
            writer.write("<persons totalRecords=\"" + fragment.totalCount + "\">"
                    + fragment.lineSeparator);

            // No moveToFirst here: the loop starts on the row onPreExecute moved to.
            while (!personCursor.isAfterLast()) {
                if(cancelled) return false;

                // hasCards stays false when concat_card_id is null. Such a person, and its notes, are
                // left out of the file, yet totalRecords on <persons> still counts them.
                boolean hasCards = false;

                final Long personId = personCursor.getLong(personCursor.getColumnIndexOrThrow("_id"));
                final String uuid = personCursor.getString(personCursor.getColumnIndexOrThrow("person_uuid"));
                final Long created = personCursor.getLong(personCursor.getColumnIndexOrThrow("created"));
                final String concatCardIds = personCursor.getString(personCursor.getColumnIndexOrThrow("concat_card_id"));

                String[] cardIDs = null;
                if (concatCardIds != null) {
                    // The column holds card ids joined by "|", so "3|7" gives ["3", "7"]; a piece
                    // that is not a number makes Long.valueOf throw below, which ends phase one
                    // with false.
                    cardIDs = concatCardIds.split("\\|");
                }

                final StringBuilder sb = new StringBuilder();
                sb.append("<person");
                appendAttribute(sb, "uuid", uuid);
                appendAttribute(sb, "createdDate", created);
                sb.append(">").append(fragment.lineSeparator);

                // card information
                if(cardIDs != null) {
                    for (final String cardID : cardIDs) {
                        if(cancelled) return false;

                        final String cardProjection[] = new String[]{
                                "card_uuid",
                                "is_primary",
                                "source_type",
                                "created",
                                "storage_loc",
                                "flip_storage_loc",
                                "contact_uri",
                                "cache_name",
                                "cache_company",
                                "concat_side",
                                "concat_type",
                                "concat_value",
                                "concat_rect"};

                        // The card row is fetched by appending its id to the cards URI.
                        final Uri cardUri = ContentUris.withAppendedId(CardContract.cardsUri, Long.valueOf(cardID));
                        final Cursor cardsC = fragment.contentResolver.query(cardUri, cardProjection, null, null, null);
                        try {
                            // An id with no row writes no <card> element, but the person still
                            // counts as having cards.
                            if (cardsC.moveToFirst()) {
                                final String cardUUID = cardsC.getString(cardsC.getColumnIndexOrThrow("card_uuid"));
                                // Primary flag and source type are stored as integers and written
                                // as attributes.
                                final Integer isPrimary = cardsC.getInt(cardsC.getColumnIndexOrThrow("is_primary"));
                                final Integer sourceType = cardsC.getInt(cardsC.getColumnIndexOrThrow("source_type"));
                                final Long cardCreated = cardsC.getLong(cardsC.getColumnIndexOrThrow("created"));
                                final String cardStorageLocation = cardsC.getString(cardsC.getColumnIndexOrThrow("storage_loc"));
                                final String cardFlipStorageLocation = cardsC.getString(cardsC.getColumnIndexOrThrow("flip_storage_loc"));
                                final String cardContactUri = cardsC.getString(cardsC.getColumnIndexOrThrow("contact_uri"));

                                final String cardCacheName = cardsC.getString(cardsC.getColumnIndexOrThrow("cache_name"));
                                final String cardCacheComp = cardsC.getString(cardsC.getColumnIndexOrThrow("cache_company"));

                                final String concatSide = cardsC.getString(cardsC.getColumnIndexOrThrow("concat_side"));
                                final String concatType = cardsC.getString(cardsC.getColumnIndexOrThrow("concat_type"));
                                final String concatValue = cardsC.getString(cardsC.getColumnIndexOrThrow("concat_value"));
                                final String concatRect = cardsC.getString(cardsC.getColumnIndexOrThrow("concat_rect"));

                                sb.append("<card");
                                appendAttribute(sb, "uuid", cardUUID);
                                appendAttribute(sb, "isPrimary", isPrimary);
                                appendAttribute(sb, "sourceType", sourceType);
                                appendAttribute(sb, "createdDate", cardCreated);
                                appendAttribute(sb, "storageLoc", cardStorageLocation);
                                appendAttribute(sb, "flipStorageLoc", cardFlipStorageLocation);
                                appendAttribute(sb, "contactUri", cardContactUri);
                                sb.append(">").append(fragment.lineSeparator);

                                appendElement(sb, "cacheName", cardCacheName);
                                appendElement(sb, "cacheCompany", cardCacheComp);

                                // details
                                List<CardDetailValuePair> pairs = CardQueryUtils.parseCardDetails(concatSide, concatType, concatValue, concatRect);
                                // Each pair becomes a <detail> with its side, value type id and
                                // rect as attributes and its value in CDATA.
                                for(CardDetailValuePair pair : pairs) {
                                    sb.append("<detail");
                                    appendAttribute(sb, "side", Integer.valueOf(pair.getSide()));
                                    appendAttribute(sb, "type", Integer.valueOf(pair.getValueType().getId()));
                                    appendAttribute(sb, "rect", AppUtils.rectToString(pair.getRect()));
                                    sb.append(">").append(fragment.lineSeparator);
                                    appendElement(sb, "value", pair.getValue());
                                    sb.append("</detail>").append(fragment.lineSeparator);
                                }

                                sb.append("</card>").append(fragment.lineSeparator);
                            }
                        }
                        finally {
                            cardsC.close();
                        }

                        // a person is written once at least one of its card ids was looked up
                        hasCards = true;
                    }
                }

                // note information
                {
                    final String[] projection = new String[]{"note_uuid",
                            "content",
                            "created"};

                    // Notes are read from the sub-path persons/<id>/notes.
                    final Uri noteUri = Uri.withAppendedPath(Uri.withAppendedPath(PersonContract.personsUri, personId.toString()), "notes");
                    final Cursor noteC = fragment.contentResolver.query(noteUri, projection, null, null, null);

                    try {
                        // The <notes> wrapper is written only when the person has at least one
                        // note.
                        if (noteC.moveToFirst()) {
                            sb.append("<notes>").append(fragment.lineSeparator);

                            while (!noteC.isAfterLast()) {
                                final String noteUuid = noteC.getString(noteC.getColumnIndexOrThrow("note_uuid"));
                                final String noteContent = noteC.getString(noteC.getColumnIndexOrThrow("content"));
                                final Long noteCreated = noteC.getLong(noteC.getColumnIndexOrThrow("created"));

                                sb.append("<note");
                                appendAttribute(sb, "uuid", noteUuid);
                                appendAttribute(sb, "createdDate", noteCreated);
                                sb.append(">").append(fragment.lineSeparator);
                                appendElement(sb, "content", noteContent);
                                sb.append("</note>").append(fragment.lineSeparator);

                                noteC.moveToNext();
                            }

                            // No line separator here, so </person> follows on the same line.
                            sb.append("</notes>");
                        }
                    }
                    finally {
                        noteC.close();
                    }
                }

                // The person element is always closed, even when it is discarded below.
                sb.append("</person>").append(fragment.lineSeparator);

                // A person without card ids is dropped here along with its notes.
                if(hasCards) {
                    writer.write(sb.toString());
                    writer.flush();
                }

                // Progress counts every person, written or not, so processedCount reaches
                // totalCount when the loop ends.
                personCursor.moveToNext();

                fragment.processedCount++;
                publishProgress();
            }

            writer.write("</persons>" + fragment.lineSeparator);
            writer.write("</cardtocontact>");

            // Reached only when the whole XML document was written without cancel or error.
            result = true;
        } catch (Throwable e) {
            Log.w(fragment.logTag, "encountered error while backing up cards", e);
            result = false;
        } finally {
            if (writer != null) {
                // Runs on every exit from phase one, including the early cancel returns.
                try {
                    writer.flush();
                    writer.close();
                }
                catch (IOException e) {
                    Log.e(fragment.logTag, "Error closing stream", e);
                    // A close failure sets the error state directly, and the return from finally
                    // replaces any result the try produced.
                    fragment.state = BackupStatus.FINISHED_WITH_ERRORS;
                    fragment.updateView();
                    return false;
                }
            }
        }

        // The archive is attempted only after a complete records file.
        if(!result) return result;

        // create archive (.zip) file

        InputStream recordsIS = null;
        ZipOutputStream zout = null;
        try {
            // FileOutputStream truncates an existing archive at this path.
            zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(this.archiveFile)));

            addFileToZip(recordsFile.getAbsolutePath(), zout);

            // The finished records file is parsed again to find the image paths, instead of
            // collecting them while writing.
            recordsIS = new BufferedInputStream(new FileInputStream(recordsFile));

            final XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(recordsIS, null);

            // Only START_TAG events matter; every other event just advances the parser.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        final String name = parser.getName();

                        if (name.equalsIgnoreCase("card")) {
                            // The parser undoes the HTML encoding that appendAttribute applied,
                            // giving back the stored path.
                            final String storageLoc = parser.getAttributeValue(null, "storageLoc");
                            final String flipStorageLoc = parser.getAttributeValue(null, "flipStorageLoc");

                            // Cards with no front or back image path add no entry.
                            if(!TextUtils.isEmpty(storageLoc)) {
                                addFileToZip(storageLoc, zout);
                            }

                            if(!TextUtils.isEmpty(flipStorageLoc)) {
                                addFileToZip(flipStorageLoc, zout);
                            }
                        }

                        // card details for the user's own business card
                        else if(name.equalsIgnoreCase("myCard")) {
                            // For the empty <myCard> form, nextTag lands on its END_TAG, so
                            // nothing is added.
                            if(parser.nextTag() == XmlPullParser.START_TAG) { // content
                                // next() reports the CDATA section of content as TEXT, which holds
                                // the JSON form of the user's own card.
                                if(parser.getName().equals("content") && parser.next() == XmlPullParser.TEXT) {
                                    final CardDetailParcel cardDetailParcel = CardDetailParcel.fromJson(parser.getText());

                                    if(!TextUtils.isEmpty(cardDetailParcel.getStorageLocation())) {
                                        addFileToZip(cardDetailParcel.getStorageLocation(), zout);
                                    }

                                    if(!TextUtils.isEmpty(cardDetailParcel.getFlipStorageLocation())) {
                                        addFileToZip(cardDetailParcel.getFlipStorageLocation(), zout);
                                    }
                                }
                            }
                        }

                        break;
                    }
                }
            }

            result = true;
        } catch (Throwable e) {
            Log.w(fragment.logTag, "encountered error while reading cards records file", e);
            result = false;
        } finally {
            if (recordsIS != null) {
                try {
                    // Closing happens here whether or not the archive phase succeeded; a failed
                    // close returns false from the finally.
                    recordsIS.close();
                } catch (IOException e) {
                    Log.w(fragment.logTag, "encountered error while closing cards records file", e);
                    return false;
                }
            }

            if (zout != null) {
                try {
                    // Closing the zip stream writes the archive's central directory, so the file
                    // is incomplete until this succeeds.
                    zout.close();
                } catch (IOException e) {
                    Log.w(fragment.logTag, "encountered error while closing cards backup file", e);
                    return false;
                }
            }
        }

        return result;
    }

    /**
     * Copies one file into a new entry in 4096-byte chunks; a missing file throws
     * FileNotFoundException to the caller.
     */
    private void addFileToZip(String fileToZip, ZipOutputStream zipOutputStream) throws IOException {
        final byte cBuf[] = new byte[4096];

        final BufferedInputStream origin = new BufferedInputStream(new FileInputStream(fileToZip), cBuf.length);
        try {
            int lastIndex = fileToZip.lastIndexOf("/");

            // The entry is named by the text after the last "/", so "/a/b/front.jpg" becomes
            // "front.jpg" and a path with no slash is used whole; two files with the same name
            // give a duplicate entry, which ZipOutputStream rejects with an exception.
            String zipEntryName = fileToZip.substring(lastIndex + 1);
            ZipEntry entry = new ZipEntry(zipEntryName);
            // putNextEntry also closes the previous entry, so no explicit closeEntry is needed
            // between files.
            zipOutputStream.putNextEntry(entry);

            int count;
            while ((count = origin.read(cBuf, 0, cBuf.length)) != -1) {
                zipOutputStream.write(cBuf, 0, count);
            }
        } finally {
            origin.close();
        }
    }

    /**
     * Runs on the UI thread after either phase ends.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);

        // Closes the cursor opened in onPreExecute, whatever the outcome.
        if(!personCursor.isClosed()) {
            personCursor.close();
        }

        // NO_CARDS_FOUND is kept even though an archive may have been written, and then no backup
        // path is published.
        if(fragment.state != BackupStatus.NO_CARDS_FOUND) {
            if (result) {
                fragment.state = BackupStatus.FINISHED_WITHOUT_ERRORS;
                fragment.backupFilePath = archiveFile.getAbsolutePath();
            }
            else {
                // A false result is reported as CANCELED only when the flag was set; any other
                // false result is an error.
                if (cancelled) {
                    fragment.state = BackupStatus.CANCELED;
                }
                else {
                    fragment.state = BackupStatus.FINISHED_WITH_ERRORS;
                }
            }
        }

        fragment.updateView();
    }
}
