package com.lorlefen.andrd.bizcard.db;

/**
 * Class representing CardLabel table in SQLite DB.
 */
public final class CardLabelContract {
}
