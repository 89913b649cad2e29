package com.lorlefen.andrd.bizcard.db;

/**
 * Class representing Note table in SQLite DB.
 */
public final class PersonNoteContract {
}
