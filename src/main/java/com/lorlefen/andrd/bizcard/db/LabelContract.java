package com.lorlefen.andrd.bizcard.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class representing Label table in SQLite DB.
 */
public final class LabelContract implements BaseColumns {
    public static final Uri labelsUri = Uri.parse("content://com.lorlefen.andrd.cardtocontact.Card/labels");
}
