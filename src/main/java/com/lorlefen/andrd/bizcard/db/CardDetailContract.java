package com.lorlefen.andrd.bizcard.db;

/**
 * Class representing CardDetail table in SQLite DB.
 */
public final class CardDetailContract {
}
