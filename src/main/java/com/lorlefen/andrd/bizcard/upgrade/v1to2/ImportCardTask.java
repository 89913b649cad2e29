/*
 * Background job that fills the card store with generated cards. onPreExecute fixes the count at
 * 3000 and sets the fragment's progressStep and RUNNING status on the UI thread. doInBackground
 * copies a logo asset to the app's external pictures folder. Then, for each card, it builds a
 * CardRecord of random fields, saves the image to the album, inserts the card through CardWriter,
 * looks up its person_id and adds five random notes, incrementing fragment.imported and publishing
 * progress each time. onPostExecute turns the Boolean result and the cancel flag into the final
 * status.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.lorlefen.andrd.bizcard.db.CardRecord;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.CardWriter;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.NoteWriter;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Inserts generated cards with notes, reporting progress to the fragment.
 */
class ImportCardTask extends AsyncTask<Void, Void, Boolean> {
    final ImportCardFragment fragment;

    /**
     * Volatile because cancel() is called on the UI thread while doInBackground reads the flag on
     * the worker thread.
     */
    private volatile boolean cancelled = false;

    ImportCardTask(ImportCardFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does not interrupt the card in progress; the loop stops at the start of its next iteration,
     * and cards already inserted remain.
     */
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.total = 3000;
        // The total is fixed at 3000, so this branch always runs; with a total of 0 the status
        // would stay NONE and updateViews would change nothing.
        if (fragment.total > 0) {
            fragment.progressStep = (float)100 / fragment.total;
            fragment.status = ImportStatus.RUNNING;
        }
        fragment.updateViews();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        fragment.updateViews();
    }

    /**
     * Returns 12 characters drawn from the 36 digits and lowercase letters, using a new Random on
     * each call.
     */
    private String randomWord()
    {
        char[] chars = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 12; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * Returns 10 decimal digits as a string, so leading zeros are kept.
     */
    private String randomDigits()
    {
        char[] chars = "0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String cardPath = null;
            try {
                // The asset is copied once before the loop, and every card's image is saved from
                // that same file path.
                InputStream is = fragment.getActivity().getAssets().open("logo_red.png");

                File destinationFile = new File(fragment.getActivity().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), "logo_red.png");

                org.apache.commons.io.IOUtils.copy(is, new FileOutputStream(destinationFile));

                cardPath = destinationFile.getAbsolutePath();
            } catch (IOException e) {
                Log.e(ImportCardFragment.TAG, "error reading file from assets", e);
                // Returning FALSE here while cancelled is unset leads onPostExecute to
                // FINISHED_WITH_ERRORS.
                return Boolean.FALSE;
            }
            CardWriter cardWriter = new CardWriter();
            for (int i = 0; i < fragment.total; i++) {
                if (this.cancelled)
                    return Boolean.FALSE;

                CardRecord record = new CardRecord();

                record.setSourceType(CardSourceType.ANDROID_PHONEBOOK);

                record.getDetails().add(
                        new CardDetailValuePair(0, ContactFieldType.NAME, randomWord() + " " + randomWord()));
                record.getDetails().add(
                        new CardDetailValuePair(0, ContactFieldType.TITLE,
                            randomWord()));
                record.getDetails().add(
                    new CardDetailValuePair(0, ContactFieldType.ORGANIZATION,
                            randomWord()));
                record.getDetails().add(
                    new CardDetailValuePair(0, ContactFieldType.PHONE_MOBILE,
                        randomDigits()));
                record.getDetails().add(
                    new CardDetailValuePair(0, ContactFieldType.PHONE_HOME,
                        randomDigits()));
                record.getDetails().add(
                    new CardDetailValuePair(0, ContactFieldType.PHONE_FAX,
                        randomDigits()));
                record.getDetails().add(
                    new CardDetailValuePair(0, ContactFieldType.EMAIL_WORK,
                        randomWord()));
                record.getDetails().add(
                    new CardDetailValuePair(0, ContactFieldType.EMAIL_OTHER,
                        randomWord()));
                record.getDetails().add(
                    new CardDetailValuePair(0, ContactFieldType.ADDR_WORK,
                            randomDigits() + " " + randomWord()));

                // Saved once per card from the shared source path; the returned location is stored
                // on the record.
                record.setStorageLoc(StorageUtil.saveImageToAlbum(
                        fragment.getActivity(), cardPath));

                Uri resultUri = cardWriter.insertCard(record, fragment.resolver);

                // queries for the inserted card's person id
                String[] columns = new String[]{
                        "person_id"
                };
                // If the person_id column is missing, getColumnIndexOrThrow throws and the outer
                // catch ends the task with FALSE.
                Cursor c = fragment.resolver.query(resultUri, columns, null, null, null);
                Long personId = -1L;
                try {
                    c.moveToFirst();
                    int pidIndex = c.getColumnIndexOrThrow("person_id");
                    personId = c.getLong(pidIndex);
                } finally {
                    // Closed in finally so the cursor is released even when reading the id fails.
                    c.close();
                }

                new NoteWriter().insertNote(fragment.resolver, personId, randomDigits() + " " + randomWord());
                new NoteWriter().insertNote(fragment.resolver, personId, randomDigits() + " " + randomWord());
                new NoteWriter().insertNote(fragment.resolver, personId, randomDigits() + " " + randomWord());
                new NoteWriter().insertNote(fragment.resolver, personId, randomDigits() + " " + randomWord());
                new NoteWriter().insertNote(fragment.resolver, personId, randomDigits() + " " + randomWord());

                // Written on the worker thread and read by updateViews on the UI thread after
                // publishProgress.
                fragment.imported++;
                publishProgress();

            }
            return true;
        } catch (Throwable t) {
            Log.w(ImportCardFragment.TAG, "encountered error while importing cards", t);
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // This task never sets NO_CARDS_FOUND, so the check only preserves it. Otherwise a cancel
        // gives FALSE with the flag set, so CANCELED; an exception gives FALSE without the flag,
        // so FINISHED_WITH_ERRORS; and completing all 3000 cards gives FINISHED_WITHOUT_ERRORS.
        if (fragment.status != ImportStatus.NO_CARDS_FOUND) {
            if (success)
                fragment.status = ImportStatus.FINISHED_WITHOUT_ERRORS;
            else if (this.cancelled)
                fragment.status = ImportStatus.CANCELED;
            else
                fragment.status = ImportStatus.FINISHED_WITH_ERRORS;
        }
        fragment.updateViews();
    }
}
