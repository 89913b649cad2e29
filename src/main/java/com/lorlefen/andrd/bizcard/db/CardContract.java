/*
 * Content URIs for the card provider, all under one authority: cards, search across all entries,
 * and card labels. CardWriter inserts into cardsUri and appends a card id to it for updates.
 */
package com.lorlefen.andrd.bizcard.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class representing Card table in SQLite DB.
 */
public final class CardContract implements BaseColumns {
    public static final Uri cardsUri = Uri.parse("content://com.lorlefen.andrd.cardtocontact.Card/cards");
    public static final Uri searchUri = Uri.parse("content://com.lorlefen.andrd.cardtocontact.Card/search/all");
    public static final Uri cardLabelsUri = Uri.parse("content://com.lorlefen.andrd.cardtocontact.Card/cardlabels");
}
