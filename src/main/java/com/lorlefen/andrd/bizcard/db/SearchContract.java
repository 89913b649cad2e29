package com.lorlefen.andrd.bizcard.db;

/**
 * Class representing Search view in SQLite DB.
 */
public final class SearchContract {
}
