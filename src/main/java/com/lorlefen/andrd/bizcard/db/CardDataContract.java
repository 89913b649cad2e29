package com.lorlefen.andrd.bizcard.db;

/**
 * Class representing Data table in SQLite DB.
 */
public final class CardDataContract {
}
