/*
 * Builds and migrates the SQLite schema for persons, cards, card details, notes, labels and
 * generic data rows. onCreate writes the newest schema in one pass. onUpgrade walks version by
 * version: schema steps run first inside one transaction, then row copies run afterwards. The
 * version 2 to 3 step copies rows from a separate data.db file into the new data table. onOpen
 * turns on foreign key enforcement so that the cascade deletes declared on card_detail and note
 * take effect.
 */
package com.lorlefen.andrd.bizcard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.lorlefen.andrd.bizcard.util.Log;

/**
 * Creates and upgrades the card database.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept so that migrateData can open the separate data.db file with a second helper.
     */
    private Context context;

    DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);

        if (!sqLiteDatabase.isReadOnly()) {
            // Enable foreign key constraints
            sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create new tables
        String createSql = "CREATE TABLE person (" +
                "_id INTEGER PRIMARY KEY, " +
                "person_uuid TEXT NOT NULL, " +
                "created INTEGER NOT NULL, " +
                "dirty INTEGER NOT NULL" +
                ");";
        db.execSQL(createSql);

        // Both card and note point to person through person_id, but only note declares a foreign
        // key to it. Deleting a person therefore cascades to notes and not to cards.
        createSql = "CREATE TABLE card (" +
                "_id INTEGER PRIMARY KEY, " +
                "person_id INTEGER NOT NULL, " +
                "card_uuid TEXT NOT NULL, " +
                "is_primary INTEGER NOT NULL," +
                "source_type INTEGER NOT NULL," +
                "storage_loc TEXT," +
                "flip_storage_loc TEXT," +
                "contact_uri TEXT," +
                "cache_name TEXT," +
                "cache_company TEXT," +
                "created INTEGER NOT NULL," +
                "modified INTEGER NOT NULL, " +
                "dirty INTEGER NOT NULL" +
                ");";
        db.execSQL(createSql);

        // The composite key lets the same detail _id appear under different cards, so _id only has
        // to be unique within one card. Deleting a card removes its details through the cascade.
        createSql = "CREATE TABLE card_detail (" +
                "_id INTEGER NOT NULL, " +
                "card_id INTEGER REFERENCES card(_id) ON DELETE CASCADE," +
                "side INTEGER NOT NULL," +
                "type INTEGER NOT NULL," +
                "value TEXT NOT NULL," +
                "rect TEXT DEFAULT ''," +
                "PRIMARY KEY (_id, card_id)" +
                ");";
        db.execSQL(createSql);

        // The note, label and data tables and their indices must stay identical to the DDL in the
        // onUpgrade steps. Otherwise a fresh install and an upgraded database would end up with
        // different schemas.
        createSql = "CREATE TABLE note (" +
                "_id INTEGER PRIMARY KEY, " +
                "person_id INTEGER REFERENCES person(_id) ON DELETE CASCADE," +
                "note_uuid TEXT NOT NULL, " +
                "content TEXT," +
                "created INTEGER NOT NULL," +
                "modified INTEGER NOT NULL, " +
                "dirty INTEGER NOT NULL" +
                ");";
        db.execSQL(createSql);

        createSql = "CREATE TABLE label (" +
                "_id INTEGER PRIMARY KEY, " +
                "label_uuid TEXT NOT NULL, " +
                "content TEXT," +
                "created INTEGER NOT NULL," +
                "modified INTEGER NOT NULL, " +
                "dirty INTEGER NOT NULL" +
                ");";
        db.execSQL(createSql);

        createSql = "CREATE TABLE data (" +
                "_id INTEGER PRIMARY KEY, " +
                "data_uuid TEXT NOT NULL, " +
                "type INTEGER NOT NULL," +
                "value TEXT NOT NULL," +
                "created INTEGER NOT NULL, " +
                "modified INTEGER NOT NULL, " +
                "dirty INTEGER NOT NULL" +
                ");";
        db.execSQL(createSql);

        // create indices
        createSql = "CREATE INDEX person_person_uuid_idx ON person(person_uuid);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX person_dirty_idx ON person(dirty);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX card_modified_idx ON card(modified);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX card_person_id_idx ON card(person_id);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX card_cache_name_idx ON card(cache_name);";
        db.execSQL(createSql);
        createSql = "CREATE INDEX card_cache_company_idx ON card(cache_company);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX card_detail_card_id_idx ON card_detail(card_id);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX card_detail_value_idx ON card_detail(value);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX note_person_id_idx ON note(person_id);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX note_content_idx ON note(content);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX data_data_uuid_idx ON data(data_uuid);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX data_type_idx ON data(type);";
        db.execSQL(createSql);

        createSql = "CREATE INDEX data_dirty_idx ON data(dirty);";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(CardProvider.tag, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Migrate schema
        if (newVersion > oldVersion) {
            // Set to true by each step that finishes. If it is left false, the loop stops and the
            // transaction ends without being marked successful, so none of the schema changes are
            // kept.
            boolean success = false;
            try {
                db.beginTransaction();

                // Applies each step from oldVersion + 1 up to newVersion. Going from 1 to 3 runs
                // case 2 (note and label) and then case 3 (data). Going from 2 to 3 runs only case
                // 3. A step with no matching case leaves success as the previous step set it.
                for (int i = oldVersion; i < newVersion; i++) {
                    int nextVersion = i + 1;
                    switch (nextVersion) {
                        case 2:
                            Log.w(CardProvider.tag, "Upgrading db from version 1 to 2");

                            // add note and label tables (and note indices)
                            String createSql = "CREATE TABLE note (" +
                                    "_id INTEGER PRIMARY KEY, " +
                                    "person_id INTEGER REFERENCES person(_id) ON DELETE CASCADE," +
                                    "note_uuid TEXT NOT NULL, " +
                                    "content TEXT," +
                                    "created INTEGER NOT NULL," +
                                    "modified INTEGER NOT NULL, " +
                                    "dirty INTEGER NOT NULL" +
                                    ");";
                            db.execSQL(createSql);

                            createSql = "CREATE TABLE label (" +
                                    "_id INTEGER PRIMARY KEY, " +
                                    "label_uuid TEXT NOT NULL, " +
                                    "content TEXT," +
                                    "created INTEGER NOT NULL," +
                                    "modified INTEGER NOT NULL, " +
                                    "dirty INTEGER NOT NULL" +
                                    ");";
                            db.execSQL(createSql);

                            createSql = "CREATE INDEX note_person_id_idx ON note(person_id);";
                            db.execSQL(createSql);

                            createSql = "CREATE INDEX note_content_idx ON note(content);";
                            db.execSQL(createSql);

                            Log.w(CardProvider.tag, "Finished upgrading db from version 1 to 2");
                            success = true; // safe to commit db again
                            break;

                        case 3:
                            Log.w(CardProvider.tag, "Upgrading db from version 2 to 3");

                            // add data table (and associated indices)
                            createSql = "CREATE TABLE data (" +
                                    "_id INTEGER PRIMARY KEY, " +
                                    "data_uuid TEXT NOT NULL, " +
                                    "type INTEGER NOT NULL," +
                                    "value TEXT NOT NULL," +
                                    "created INTEGER NOT NULL, " +
                                    "modified INTEGER NOT NULL, " +
                                    "dirty INTEGER NOT NULL" +
                                    ");";
                            db.execSQL(createSql);

                            createSql = "CREATE INDEX data_data_uuid_idx ON data(data_uuid);";
                            db.execSQL(createSql);

                            createSql = "CREATE INDEX data_type_idx ON data(type);";
                            db.execSQL(createSql);

                            createSql = "CREATE INDEX data_dirty_idx ON data(dirty);";
                            db.execSQL(createSql);

                            Log.w(CardProvider.tag, "Finished upgrading db from version 2 to 3");
                            success = true; // safe to commit db again
                            break;
                    }

                    // Stops at the first step that did not report success, so later steps never
                    // run on a partial schema.
                    if (!success) {
                        break;
                    }
                }

                // Skipping setTransactionSuccessful here makes endTransaction roll back every step
                // in this block.
                if (success) {
                    db.setTransactionSuccessful();
                }
            } finally {
                // Runs even when execSQL throws, so the transaction never stays open.
                db.endTransaction();
            }
        }

        // migrate data
        if (newVersion > oldVersion) {
            // Runs after the schema transaction has ended, so the data table from step 3 already
            // exists. Only the step into version 3 copies rows. From version 1 to 3, i = 1 does
            // nothing and i = 2 calls migrateData.
            for (int i = oldVersion; i < newVersion; i++) {
                int nextVersion = i + 1;
                switch (nextVersion) {
                    case 3:
                        Log.w(CardProvider.tag, "Upgrading data from version 2 to 3");
                        // Each row is copied in its own transaction inside migrateData, not in the
                        // schema transaction above.
                        migrateData(db);

                        Log.w(CardProvider.tag, "Finished upgrading data from version 2 to 3");
                        break;
                }
            }
        }
    }

    // copies the rows of the old data.db data table into the given database
    private void migrateData(SQLiteDatabase db) {
        // A second helper at version 1 opens data.db read-only. It reuses this class, so its
        // onOpen and onCreate behave as described above.
        DatabaseHelper dbHelperOld = new DatabaseHelper(context, "data.db", null, 1);
        SQLiteDatabase dbOldV1 = dbHelperOld.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("data");
        qb.setProjectionMap(CardProvider.dataProjectionMap);
        // _id is not selected, so each copied row gets a fresh primary key in the target table
        // while keeping its data_uuid.
        String[] columns = new String[]{"data_uuid", "type", "value",
                "created", "modified", "dirty"};

        Cursor cursor = qb.query(dbOldV1, columns, null, null, null, null, null);

        try {
            // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and nothing is inserted.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String dataUuid = cursor.getString(cursor.getColumnIndexOrThrow("data_uuid"));
                Integer type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                Long created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
                Long modified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
                Integer dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
                // The cursor moves ahead before the insert. A row whose insert fails is still
                // passed over, and the loop always ends.
                cursor.moveToNext();

                ContentValues values = new ContentValues();
                values.put("data_uuid", dataUuid);
                values.put("type", type);
                values.put("value", value);
                values.put("created", created);
                values.put("modified", modified);
                values.put("dirty", dirty);

                try {
                    // Each row gets its own transaction: an SQLException is logged, the failed
                    // insert leaves nothing behind, and copying continues with the next row. The
                    // row's transaction still ends successful, since a failed nested one would roll
                    // back the whole upgrade that the helper runs in its own transaction.
                    db.beginTransaction();
                    try {
                        // Insert row
                        String nullColumnHack = "value";
                        db.insertOrThrow("data", nullColumnHack, values);
                    } catch (SQLException e) {
                        Log.w(CardProvider.tag, e);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            // Closes the cursor before the old database and its helper, and this runs even when
            // reading a row throws.
            cursor.close();
            dbOldV1.close();
            dbHelperOld.close();
        }
    }
}
