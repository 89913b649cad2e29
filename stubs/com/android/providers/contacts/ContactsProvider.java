/*
 * Stand-in for the device's contacts provider (authority ContactsContract.AUTHORITY), which the
 * Android host here lacks. It keeps the raw contacts, data rows and groups written to it in an
 * in-memory SQLite database and answers queries on them; it does no aggregation and no syncing.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    /** The tables behind the paths raw_contacts, data and groups, in that order. */
    private static final String[] TABLES = {"raw_contacts", "data", "contact_groups"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[] paths = {"raw_contacts", "data", "groups"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(ContactsContract.AUTHORITY, paths[i], 2 * i);
            MATCHER.addURI(ContactsContract.AUTHORITY, paths[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0,"
                + " is_super_primary INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i);
        }
        db.execSQL(data.append(')').toString());
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, title TEXT, group_visible INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** The selection, narrowed to the row whose id the URI ends in. */
    private static String where(Uri uri, String selection) {
        if (match(uri) % 2 == 0) {
            return selection;
        }
        return "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) % 2 == 0) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads only the table's own columns; the platform provider's data rows also carry contact
        // columns such as contact_id and display_name, and none of those exist here.
        return db.query(TABLES[match(uri) / 2], projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLES[match(uri) / 2], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLES[match(uri) / 2], values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed at once, with no deleted flag set; the platform provider keeps a synced
        // raw contact or group, marked deleted, until its sync adapter removes it.
        return db.delete(TABLES[match(uri) / 2], where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform contacts provider, which returns the MIME
        // type of raw contact, data and group directories and items.
        return null;
    }
}
