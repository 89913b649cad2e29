/*
 * Stores business cards in a SQLite database and serves them through Android's content-provider
 * interface; people own cards, cards own detail rows, people own notes, and labels and annotation
 * data sit in their own tables. Each public method matches the URI to an integer code with
 * uriMatcher and switches on it to pick tables, a projection map, a default sort and, for card
 * lists, a GROUP BY that folds detail rows into pipe-joined columns. Card inserts and updates take
 * one flat ContentValues with prefixed keys, which splitCardValues breaks into person, card and
 * ordered detail values before they are written in one transaction. Writes set the dirty flag on
 * the changed row and, through the markPersonDirty helpers, on the owning person, then call
 * notifyChange so cursors registered by query reload. The search URI reads a JSON selection, turns
 * it into sets of matching ids and rebuilds the selection as IN lists. onCreate must run before
 * any other method, since it creates the dbHelper they all use.
 */
package com.lorlefen.andrd.bizcard.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlefen.andrd.bizcard.list.SearchField;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is just dbHelper; the URI matcher and projection maps are static and filled once,
 * so every instance shares them.
 */
public class CardProvider extends ContentProvider {
  /**
   * Passed as the tag to every Log call in this class.
   */
  static final String tag = CardProvider.class.getSimpleName();
  
  // database helper
  private DatabaseHelper dbHelper;
  
  // matcher used to detect what type of Uri we received
  private static final UriMatcher uriMatcher;
  // types of Uri we handle
  private static final int CARDS = 1;
  /**
   * Codes returned by uriMatcher.match and switched on by every public method; a code a method has
   * no case for reaches its default branch and throws IllegalArgumentException, so LABEL and
   * CARD_LABELS cannot be queried and only four codes can be inserted into.
   */
  private static final int CARD = 2;
  private static final int PERSONS = 3;
  private static final int NOTES_BY_PERSON = 4;
  private static final int NOTE = 5;
  private static final int LABELS = 6;
  private static final int LABEL = 7;
  private static final int CARD_LABELS = 8;
  private static final int CARDS_BY_SEARCH = 9;
  private static final int DATA = 10;
  private static final int DATA_ITEM = 11;
 

  // Projection maps for queries
  private static HashMap cardProjectionMap;
  /**
   * Maps for card_detail, note, label and person are used both by query and by the private lookup
   * helpers, which run SQLiteQueryBuilder on a single table.
   */
  private static HashMap cardDetailProjectionMap;
  private static HashMap noteProjectionMap;
  private static HashMap labelProjectionMap;
  private static HashMap personProjectionMap;
  private static HashMap cardNoteProjectionMap;
  /**
   * Package-visible, unlike the other maps, so other classes in this package can read it.
   */
  static HashMap dataProjectionMap;
 
  static {
    // URI matcher
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // cards
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "cards", CARDS);
    // The "#" wildcard matches only a numeric segment, so getPathSegments().get(1) for these URIs
    // is always a run of digits when it is concatenated into where clauses.
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "cards/#", CARD);
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "cardlabels/#", CARD_LABELS);
    // notes
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "persons/#/notes", NOTES_BY_PERSON);
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "notes/#", NOTE);
    // labels
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "labels", LABELS);
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "labels/#", LABEL);
    // persons
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "persons", PERSONS);
    // search
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "search/all", CARDS_BY_SEARCH);
    // annotation data
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "data", DATA);
    uriMatcher.addURI("com.lorlefen.andrd.cardtocontact.Card", "data/#", DATA_ITEM);

    
    
    // projection map
    cardProjectionMap = new HashMap();
    // Columns are qualified with their table because card queries join card_detail, which also has
    // _id; an unqualified name would be ambiguous to SQLite. With a projection map set,
    // SQLiteQueryBuilder rejects any requested column that is not a key here.
    cardProjectionMap.put("_id", "card._id");
    cardProjectionMap.put("person_id", "card.person_id");
    cardProjectionMap.put("card_uuid", "card.card_uuid");
    cardProjectionMap.put("is_primary", "card.is_primary");
    cardProjectionMap.put("source_type", "card.source_type");
    cardProjectionMap.put("storage_loc", "card.storage_loc");
    cardProjectionMap.put("flip_storage_loc", "card.flip_storage_loc");
    cardProjectionMap.put("contact_uri", "card.contact_uri");
    cardProjectionMap.put("cache_name", "card.cache_name");
    cardProjectionMap.put("cache_company", "card.cache_company");
    cardProjectionMap.put("created", "card.created");
    cardProjectionMap.put("modified", "card.modified");
    cardProjectionMap.put("dirty", "card.dirty");
    // These aggregates only make sense with the GROUP BY card_id that query sets for card URIs; a
    // card with two detail rows on sides 0 and 1 yields concat_side "0|1", and a card with no
    // details yields null.
    cardProjectionMap.put("concat_side", "group_concat(card_detail.side,\"|\") AS concat_side");
    cardProjectionMap.put("concat_type", "group_concat(card_detail.type,\"|\") AS concat_type");
    cardProjectionMap.put("concat_value", "group_concat(card_detail.value,\"|\") AS concat_value");
    cardProjectionMap.put("concat_rect", "group_concat(card_detail.rect,\"|\") AS concat_rect");
    
    cardDetailProjectionMap = new HashMap();
    // Used when card_detail is queried alone, by the label and search lookups and
    // getCardDetailValues.
    cardDetailProjectionMap.put("_id", "card_detail._id");
    cardDetailProjectionMap.put("card_id", "card_detail.card_id");
    cardDetailProjectionMap.put("side", "card_detail.side");
    cardDetailProjectionMap.put("type", "card_detail.type");
    cardDetailProjectionMap.put("value", "card_detail.value");
    cardDetailProjectionMap.put("rect", "card_detail.rect");
    
    noteProjectionMap = new HashMap();
    noteProjectionMap.put("_id", "note._id");
    noteProjectionMap.put("person_id", "note.person_id");
    noteProjectionMap.put("note_uuid", "note.note_uuid");
    noteProjectionMap.put("content", "note.content");
    noteProjectionMap.put("created", "note.created");
    noteProjectionMap.put("modified", "note.modified");
    noteProjectionMap.put("dirty", "note.dirty");
    
    cardNoteProjectionMap = new HashMap();
    // putAll copies the card entries as they stand at this point, then adds note aggregates for
    // search queries that also join the note table.
    cardNoteProjectionMap.putAll(cardProjectionMap);
    cardNoteProjectionMap.put("concat_note_id", "group_concat(note._id,\"|\") AS concat_note_id");
    cardNoteProjectionMap.put("concat_note_content", "group_concat(note.content,\"|\") AS concat_note_content");
    
    labelProjectionMap= new HashMap();
    labelProjectionMap.put("_id", "label._id");
    labelProjectionMap.put("label_uuid", "label.label_uuid");
    labelProjectionMap.put("content", "label.content");
    labelProjectionMap.put("created", "label.created");
    labelProjectionMap.put("modified", "label.modified");
    labelProjectionMap.put("dirty", "label.dirty");
    
    personProjectionMap = new HashMap();
    personProjectionMap.put("_id", "person._id");
    personProjectionMap.put("person_uuid", "person.person_uuid");
    personProjectionMap.put("created", "person.created");
    personProjectionMap.put("dirty", "person.dirty");
    // Filled only because the PERSONS query joins card, letting one person row list all its card
    // ids and their dirty flags.
    personProjectionMap.put("concat_card_id", "group_concat(card._id,\"|\") AS concat_card_id");
    personProjectionMap.put("concat_card_dirty", "group_concat(card.dirty,\"|\") AS concat_card_dirty");
    
    dataProjectionMap = new HashMap();
    dataProjectionMap.put("_id", "data._id");
    dataProjectionMap.put("data_uuid", "data.data_uuid");
    dataProjectionMap.put("type", "data.type");
    dataProjectionMap.put("value", "data.value");
    dataProjectionMap.put("created", "data.created");
    dataProjectionMap.put("modified", "data.modified");
    dataProjectionMap.put("dirty", "data.dirty");
  }

  @Override
  public boolean onCreate() {
    // The file name and schema version are handed to DatabaseHelper; returning true tells the
    // framework the provider loaded.
    dbHelper = new DatabaseHelper(getContext(), "cardtocontact.db", null, 3);
    return true;
  }

  /**
   * Returns the ids of cards that have a LABEL-type detail row whose value equals the label
   * exactly; the HashSet drops duplicate hits and an unknown label gives an empty set.
   */
  private Set findCardIdsByLabel(SQLiteDatabase db, String label) {
    Set cardIdSet = new HashSet();
    
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("card_detail");
    qb.setProjectionMap(cardDetailProjectionMap);
    // The label is bound as an argument; only the numeric type id is concatenated into the SQL.
    String where = "value = ? AND type=" + ContactFieldType.LABEL.getId();
    String[] strSelectArgs = new String[] {label};
    String[] projection = new String[]{"card_id"};
    Cursor cursor = qb.query(db, projection, where, strSelectArgs, null, null, null);
    try {
      // On an empty cursor moveToFirst leaves the cursor after the last row, so the loop body
      // never runs and the empty set is returned.
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
        cardIdSet.add(cursor.getLong(cursor.getColumnIndexOrThrow("card_id")));
        cursor.moveToNext();
      }
      return cardIdSet;
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns card ids whose detail value matches the GLOB pattern in text, optionally limited to
   * NAME, ORGANIZATION and TITLE rows by the mask and to the ids in labelCardIds. GLOB is
   * case-sensitive and is compared against the upper-cased value.
   */
  private Set findCardIdsBySearch(SQLiteDatabase db, String text, int searchCriteriaMask, Set labelCardIds) {
    Set cardIdSet = new HashSet();
    
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("card_detail");
    qb.setProjectionMap(cardDetailProjectionMap);
    String[] projection = new String[]{"card_id"};
    StringBuilder where = new StringBuilder();
    where.append("UPPER(value) GLOB ? ");
    // The type filter is added only when at least one of the three field bits is set; otherwise a
    // value of any detail type can match.
    if((searchCriteriaMask & SearchField.NAME.getMask()) != 0
        || (searchCriteriaMask & SearchField.COMPANY.getMask()) != 0
        || (searchCriteriaMask & SearchField.TITLE.getMask()) != 0) {
      where.append(" AND (");
      // Tracks whether a type term is already written so " OR " goes only between terms; with NAME
      // and TITLE bits set the clause becomes " AND (type=<name id> OR type=<title id> ) ".
      boolean anded = false;
      if((searchCriteriaMask & SearchField.NAME.getMask()) != 0) {
        where.append("type"); where.append("="); where.append(ContactFieldType.NAME.getId());
        anded = true;
      }
      if((searchCriteriaMask & SearchField.COMPANY.getMask()) != 0) {
        if(anded) where.append(" OR ");
        where.append("type"); where.append("="); where.append(ContactFieldType.ORGANIZATION.getId());
        anded = true;
      }
      if((searchCriteriaMask & SearchField.TITLE.getMask()) != 0) {
        if(anded) where.append(" OR ");
        where.append("type"); where.append("="); where.append(ContactFieldType.TITLE.getId());
      }
      where.append(" ) ");
    }
    String[] strSelectArgs = new String[] {text};
    Cursor cursor = qb.query(db, projection, where.toString(), strSelectArgs, null, null, null);
    try {
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
        Long cardId = cursor.getLong(cursor.getColumnIndexOrThrow("card_id"));
        // A null set means no label filter; a non-null set keeps only cards also carrying the
        // label, so an empty set lets nothing through.
        if(labelCardIds != null) {
          if(labelCardIds.contains(cardId))
            cardIdSet.add(cardId);
        } else {
          cardIdSet.add(cardId);
        }
        cursor.moveToNext();
      }
      return cardIdSet;
    } finally {
      cursor.close();
    }
  }
  
  /**
   * Returns ids of people with at least one note whose upper-cased content matches the GLOB
   * pattern; search finds cards through these people.
   */
  private Set findPersonIdsByNote(SQLiteDatabase db, String text) {
    Set personIdSet = new HashSet();
    
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("note");
    qb.setProjectionMap(noteProjectionMap);
    String where = "UPPER(content) GLOB ?";
    String[] strSelectArgs = new String[] {text};
    String[] projection = new String[]{"person_id"};
    Cursor cursor = qb.query(db, projection, where, strSelectArgs, null, null, null);
    try {
      cursor.moveToFirst();
      while(!cursor.isAfterLast()) {
        personIdSet.add(cursor.getLong(cursor.getColumnIndexOrThrow("person_id")));
        cursor.moveToNext();
      }
      return personIdSet;
    } finally {
      cursor.close();
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Built only for the log line; each argument is followed by " : ".
    String strSelArgs = "";
    if(selectionArgs != null)
      for(String arg : selectionArgs) strSelArgs += arg + " : ";
    Log.w(tag, "query called : " + uri.toString() + " selection : " + selection
        + " strSelArgs : " + strSelArgs + " sortOrder : " + sortOrder);
    
    // set up data projection
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // Stays null for single-table URIs; card URIs set it so each card comes back as one row with
    // its details concatenated.
    String groupBy = null;
    
    switch(uriMatcher.match(uri)) {
    // the whole cards table
    case CARDS: {
      // LEFT OUTER JOIN keeps cards that have no detail rows.
      qb.setTables("card LEFT OUTER JOIN card_detail ON (card._id = card_detail.card_id)");
      qb.setProjectionMap(cardProjectionMap);
      // if no sort order is specified use the default
      if(TextUtils.isEmpty(sortOrder)) {
        // Newest-modified cards come first when the caller gives no order.
        sortOrder = "card.modified DESC, card_detail._id ASC";
      }
      groupBy = "card_id";
      break;
    }
    case CARD: {
      qb.setTables("card LEFT OUTER JOIN card_detail ON (card._id = card_detail.card_id)");
      qb.setProjectionMap(cardProjectionMap);
      // append the card id to the request
      qb.appendWhere("card._id=" + uri.getPathSegments().get(1));
      if(TextUtils.isEmpty(sortOrder)) {
        sortOrder = "card.modified DESC, card_detail._id ASC";
      }
      groupBy = "card_id";
      break;
    }
    case PERSONS: {
      // Joining card lets the person projection gather each person's card ids into concat_card_id.
      qb.setTables("person LEFT OUTER JOIN card ON (person._id = card.person_id)");
      qb.setProjectionMap(personProjectionMap);
      if(TextUtils.isEmpty(sortOrder)) {
        sortOrder = "person.created DESC";
      }
      groupBy = "person_id";
      break;
    }
    case NOTE:{
      qb.setTables("note");
      qb.setProjectionMap(noteProjectionMap);
      // The note id comes from the numeric path segment of "notes/#".
      qb.appendWhere("note._id=" + uri.getPathSegments().get(1));
      if(TextUtils.isEmpty(sortOrder)) {
        sortOrder = "note.modified DESC ";
      }
      break;
    }
    case NOTES_BY_PERSON:{
      qb.setTables("note");
      qb.setProjectionMap(noteProjectionMap);
      // Limits the list to the person in "persons/#/notes".
      qb.appendWhere("note.person_id=" + uri.getPathSegments().get(1));
      if(TextUtils.isEmpty(sortOrder)) {
        sortOrder = "note.modified DESC ";
      }
      break;
    }
    case LABELS:{
      qb.setTables("label");
      qb.setProjectionMap(labelProjectionMap);
      if(TextUtils.isEmpty(sortOrder)) {
        sortOrder = "label.created ASC ";
      }
      break;
    }
    // For this URI the selection is a JSON object, not SQL, with optional keys search, label and
    // searchCriteriaMask, for example {"search":"ACME","label":"work"}; selectionArgs are ignored
    // and the rebuilt selection inlines ids.
    case CARDS_BY_SEARCH: {
      try {
        JSONObject jsonObj = new JSONObject(selection);
        String search = jsonObj.optString("search", null);
        String label = jsonObj.optString("label", null);
        // When the key is absent the mask defaults to SearchField.ALL's mask.
        Integer searchCriteriaMask = jsonObj.optInt("searchCriteriaMask", SearchField.ALL.getMask());
        // set up projection to query
        boolean includeCardDetails, includeNoteDetails;
        List prjLst = new ArrayList();
        // The caller must pass a projection here; a null one throws NullPointerException in this
        // loop.
        for(String column : projection) {
          prjLst.add(column);
        }
        // A zero mask, or one sharing any bit with SearchField.ALL, searches both card details and
        // notes and adds the note aggregate columns.
        if(searchCriteriaMask == 0 || (searchCriteriaMask & SearchField.ALL.getMask()) != 0) {
          includeCardDetails = includeNoteDetails = true;
          prjLst.add("concat_note_id");
          prjLst.add("concat_note_content");
        } else {
          // Exactly the NOTES mask searches notes only; the detail aggregates are dropped from the
          // projection because card_detail is not joined in that branch below.
          if(searchCriteriaMask == SearchField.NOTES.getMask()) {
            includeCardDetails = false;
            includeNoteDetails = true;
            prjLst.remove("concat_side");
            prjLst.remove("concat_type");
            prjLst.remove("concat_value");
            prjLst.add("concat_note_id");
            prjLst.add("concat_note_content");
          } else {
            // Any other mask always searches details and adds notes only when the NOTES bit is
            // also set.
            includeNoteDetails = (searchCriteriaMask & SearchField.NOTES.getMask()) != 0;
            if(includeNoteDetails) {
              prjLst.add("concat_note_id");
              prjLst.add("concat_note_content");
            }
            includeCardDetails = true;
          }
        }
        // try to add wildcards to get GLOB directive to do "like" search
        if(search != null) {
          // Stars turn the term into a substring pattern for GLOB: "ACME" becomes "*ACME*".
          search = "*" + search + "*";
        }
        
        // get cardIds for cards that carry the given label
        Set labelCardIds = null;
        // optString returns null for an absent key, so both a missing and an empty label skip the
        // label filter.
        if(!TextUtils.isEmpty(label)) {
          labelCardIds = findCardIdsByLabel(db, label);
        }
        // get cardIds for cards whose details contain the given search text
        Set cardIds = null;
        if(includeCardDetails) {
          // Passing labelCardIds makes this set already the intersection of text hits and labelled
          // cards.
          cardIds = findCardIdsBySearch(db, search, searchCriteriaMask, labelCardIds);
        }
        // note search: get person ids whose notes match
        Set personIds = null;
        if(includeNoteDetails) {
          personIds = findPersonIdsByNote(db, search);
        }
        
        // configure query
        StringBuilder whereStr = new StringBuilder();
        // Writes the matching ids as a literal list, such as "card._id IN (3,7)"; set order does
        // not matter inside IN.
        if(includeCardDetails) {
          whereStr.append("card._id IN (");
          Iterator cardIdIter = cardIds.iterator();
          while(cardIdIter.hasNext()) {
            whereStr.append(cardIdIter.next());
            if(cardIdIter.hasNext()) whereStr.append(",");
          }
          whereStr.append(")");
        }
        // Cards of people with matching notes are ORed in, giving for example "card._id IN (3,7)
        // OR card.person_id IN (2)".
        if(includeNoteDetails) {
          if(whereStr.length() > 0) whereStr.append(" OR ");
          whereStr.append("card.person_id IN (");
          Iterator personIdIter = personIds.iterator();
          while(personIdIter.hasNext()) {
            whereStr.append(personIdIter.next());
            if(personIdIter.hasNext()) whereStr.append(",");
          }
          whereStr.append(")");
        }
        // When a label was given, its card ids are appended after an AND.
        if(labelCardIds != null) {
          whereStr.append(" AND ");
          whereStr.append("card._id IN (");
          Iterator cardIdIter = labelCardIds.iterator();
          while(cardIdIter.hasNext()) {
            whereStr.append(cardIdIter.next());
            if(cardIdIter.hasNext()) whereStr.append(",");
          }
          whereStr.append(")");
        }
        // The projection now carries the aggregate columns added or removed above.
        projection = (String[]) prjLst.toArray(new String[0]);
        selection = whereStr.toString();
        // Table joins, projection map and grouping follow the two flags; the notes-only case
        // groups by note.person_id rather than card_id.
        if(includeCardDetails && includeNoteDetails) {
          qb.setTables("card LEFT OUTER JOIN card_detail ON (card._id = card_detail.card_id)"
              + " LEFT OUTER JOIN note ON (card.person_id = note.person_id)");
          qb.setProjectionMap(cardNoteProjectionMap);
          
          if(TextUtils.isEmpty(sortOrder)) {
            sortOrder = "card.modified DESC, card_detail._id ASC";
          }
          groupBy = "card_id";
        } else if(includeCardDetails) {
          qb.setTables("card LEFT OUTER JOIN card_detail ON (card._id = card_detail.card_id) ");
          qb.setProjectionMap(cardProjectionMap);
          
          if(TextUtils.isEmpty(sortOrder)) {
            sortOrder = "card.modified DESC, card_detail._id ASC";
          }
          groupBy = "card_id";
        } else if(includeNoteDetails){
          qb.setTables("card LEFT OUTER JOIN note ON (card.person_id = note.person_id)");
          qb.setProjectionMap(cardNoteProjectionMap);
         
          // card_detail is not joined here, so the default order is by the card alone
          if(TextUtils.isEmpty(sortOrder)) {
            sortOrder = "card.modified DESC";
          }
          groupBy = "note.person_id";
        } else {
          // The branches above set at least one flag in every case, so this is not reached.
          throw new IllegalArgumentException("internal error : card and note details are both false");
        }
        // Cleared because the ids are inlined into selection and nothing is left to bind.
        selectionArgs = null;
      } catch(JSONException e) {
        Log.e(tag, "Internal error: args are not valid json", e);
        // Malformed JSON yields a null cursor instead of an exception.
        return null;
      }
      break;
    }
    case DATA:
      qb.setTables("data");
      qb.setProjectionMap(dataProjectionMap);
      if(TextUtils.isEmpty(sortOrder)) {
        // Newest data items come first by default.
        sortOrder = "data.created DESC";
      }
      break;
    case DATA_ITEM:
      qb.setTables("data");
      qb.setProjectionMap(dataProjectionMap);
      // The id comes from the numeric segment of "data/#".
      qb.appendWhere("data._id=" + uri.getPathSegments().get(1));
      if(TextUtils.isEmpty(sortOrder)) {
        sortOrder = "data.created DESC";
      }
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    
    // Grouping and sort chosen above feed one query; HAVING is never used.
    Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
    // Inserts, updates and deletes call notifyChange on their URIs, which tells cursors registered
    // here to reload.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public String getType(Uri uri) {
    String type = null;
    switch(uriMatcher.match(uri)) {
    case CARDS:
      type = "vnd.android.cursor.dir/vnd.com.lorlefen.card2contact.card";
      break;
    case CARD:
      type = "vnd.android.cursor.item/vnd.com.lorlefen.card2contact.card";
      break;
    case PERSONS:
      type = "vnd.android.cursor.dir/vnd.com.lorlefen.card2contact.person";
      break;
    case NOTES_BY_PERSON:
      type = "vnd.android.cursor.dir/vnd.com.lorlefen.card2contact.note";
      break;
    case NOTE:
      type = "vnd.android.cursor.item/vnd.com.lorlefen.card2contact.note";
      break;
    case LABELS:
      type = "vnd.android.cursor.dir/vnd.com.lorlefen.card2contact.label";
      break;
    case LABEL:
      type = "vnd.android.cursor.item/vnd.com.lorlefen.card2contact.label";
      break;
    case DATA:
      type = "vnd.android.cursor.dir/vnd.com.lorlefen.card2contact.data";
      break;
    case DATA_ITEM:
      type = "vnd.android.cursor.item/vnd.com.lorlefen.card2contact.datum";
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    
    return type;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri returnedUri = null;
    switch(uriMatcher.match(uri)) {
    case CARDS:
      returnedUri = insertCard(uri, values);
      break;
    case NOTES_BY_PERSON:
      returnedUri = insertNote(uri, values);
      break;
    case LABELS:
      returnedUri = insertLabel(uri, values);
      break;
    case DATA:
      returnedUri = insertData(uri, values);
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    
    return returnedUri;
  }
  
  /**
   * Inserts a new person, a card linked to it and the card's detail rows in one transaction; any
   * failure throws SQLException before setTransactionSuccessful, so endTransaction rolls all of
   * them back.
   */
  private Uri insertCard(Uri uri, ContentValues values) {
    // separate person, card and detail properties
    ContentValues personValues = new ContentValues();
    ContentValues cardValues = new ContentValues();
    List detailList = new ArrayList();
    
    // Fills the three targets from prefixed keys, with details already ordered by sequence.
    splitCardValues(values, personValues, cardValues, detailList);
    
    // set defaults for person, card, detail values if not set
    Long now = Long.valueOf(System.currentTimeMillis());
    // person
    if(!personValues.containsKey("created")) {
      personValues.put("created", now);
    }
    if(!personValues.containsKey("person_uuid")) {
      personValues.put("person_uuid", UUID.randomUUID().toString());
    }
    // dirty is forced to 1 even if the caller supplied a value.
    personValues.put("dirty", Integer.valueOf(1));
    // card
    if(!cardValues.containsKey("created")) {
      cardValues.put("created", now);
    }
    if(!cardValues.containsKey("modified")) {
      cardValues.put("modified", now);
    }
    // card cache
    Iterator cardDetailIter = detailList.iterator();
    while(cardDetailIter.hasNext()) {
      ContentValues detailValues = (ContentValues) cardDetailIter.next();
      ContactFieldType cft = ContactFieldType.fromId(detailValues.getAsInteger("type"));
      String strVal = detailValues.getAsString("value");
      if(cft.equals(ContactFieldType.NAME)) {
        cardValues.put("cache_name", strVal);
      } else if(cft.equals(ContactFieldType.ORGANIZATION)) {
        cardValues.put("cache_company", strVal);
      }
    }

    // start transaction to ensure atomicity of all inserts
    long personId;
    Uri cardUri = null;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.beginTransaction();
      try {
        // Exceptions are turned into -1 so both failure paths end in the same SQLException naming
        // the URI.
        personId = db.insertOrThrow("person", "created", personValues);
      } catch(SQLException e) {
        Log.w(tag, e);
        personId = -1;
      }
      if(personId <= 0) {
        throw new SQLException("Failed to insert row into " + uri);
      }
      
      long cardId;
      // The card is tied to the person just inserted; card_uuid is always a fresh random value,
      // replacing any caller-supplied one.
      cardValues.put("person_id", Long.valueOf(personId));
      cardValues.put("card_uuid", UUID.randomUUID().toString());
      cardValues.put("is_primary", 1);
      cardValues.put("dirty", Integer.valueOf(1));
      try {
        cardId = db.insertOrThrow("card", "contact_uri", cardValues);
      } catch(SQLException e) {
        Log.w(tag, e);
        cardId = -1;
      }
      if(cardId <= 0) {
        throw new SQLException("Failed to insert row into " + uri);
      }
  
      // uri of the new card
      cardUri = ContentUris.withAppendedId(CardContract.cardsUri, cardId);
      // serial insert all detail records
      int cardDetailId = 1;
      Iterator cardDetailIter1 = detailList.iterator();
      while(cardDetailIter1.hasNext()) {
        ContentValues detailValues = (ContentValues) cardDetailIter1.next();
        detailValues.put("_id", Integer.valueOf(cardDetailId++));
        detailValues.put("card_id", Long.valueOf(cardId));
        long cardDetailRowId = -1;
        try {
          cardDetailRowId = db.insertOrThrow("card_detail", null, detailValues);
        } catch(SQLException e) {
          Log.w(tag, e);
        }
        // cardDetailRowId stays -1 when insertOrThrow threw, which turns a logged failure into a
        // rollback.
        if(cardDetailRowId < 0) {
          throw new SQLException("error creating child row : " + valuesToString(detailValues));
        }
      }
      
      // Notification is sent after the transaction is marked successful but before endTransaction
      // commits it.
      db.setTransactionSuccessful();
      getContext().getContentResolver().notifyChange(cardUri, null);
    } finally {
      db.endTransaction();
    }
      
    return cardUri;

  }

  /**
   * Inserts a note for the person in "persons/#/notes" and marks that person dirty in the same
   * transaction; the caller's values object is modified in place with the defaults.
   */
  private Uri insertNote(Uri uri, ContentValues values) {
    // set defaults for note values if not set
    Long now = Long.valueOf(System.currentTimeMillis());
    // note
    if(!values.containsKey("created")) {
      values.put("created", now);
    }
    if(!values.containsKey("note_uuid")) {
      values.put("note_uuid", UUID.randomUUID().toString());
    }
    if(!values.containsKey("modified")) {
      values.put("modified", now);
    }
    // person
    values.put("person_id",
        Long.valueOf(uri.getPathSegments().get(1)));
    values.put("dirty", Integer.valueOf(1));

    // start transaction to ensure atomicity of all inserts
    long noteId = -1;
    Uri retUri = null;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.beginTransaction();
      try {
        // A failed insert throws, and the catch rewraps it as RuntimeException; endTransaction
        // then rolls back because success was never set.
        noteId = db.insertOrThrow("note", "created", values);
        
        // Reads back the new note's person_id and sets that person's dirty flag, so the note
        // change shows on its owner.
        markPersonDirtyForNote(db, noteId);
        
        retUri = ContentUris.withAppendedId(NoteContract.notesUri, noteId);
        db.setTransactionSuccessful();
        
        // notify observers of the new note
        getContext().getContentResolver().notifyChange(retUri, null);
      } catch(SQLException e) {
        throw new RuntimeException("error creating note row : "
            + valuesToString(values), e);
      }
    } finally {
      db.endTransaction();
    }
    return retUri;
  }
  
  /**
   * Inserts a label with default timestamps, a random uuid and dirty forced to 1; the caller's
   * values are modified in place.
   */
  private Uri insertLabel(Uri uri, ContentValues values) {
    // set defaults for label values if not set
    Long now = Long.valueOf(System.currentTimeMillis());
    if(!values.containsKey("created")) {
      values.put("created", now);
    }
    if(!values.containsKey("label_uuid")) {
      values.put("label_uuid", UUID.randomUUID().toString());
    }
    if(!values.containsKey("modified")) {
      values.put("modified", now);
    }
    values.put("dirty", Integer.valueOf(1));

    // start transaction to ensure atomicity of all inserts
    long labelId = -1;
    Uri retUri = null;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.beginTransaction();
      try {
        labelId = db.insertOrThrow("label", "created", values);
        
        retUri = ContentUris.withAppendedId(LabelContract.labelsUri, labelId);
        db.setTransactionSuccessful();
        
        // notify observers of the new label
        getContext().getContentResolver().notifyChange(retUri, null);
      } catch(SQLException e) {
        throw new RuntimeException("error creating label row : "
            + valuesToString(values), e);
      }
    } finally {
      db.endTransaction();
    }
    return retUri;
  }
  
  /**
   * Inserts an annotation data row from values whose keys may carry a "data." prefix; unlike the
   * other inserts, dirty is only defaulted to 1 and a caller can supply 0.
   */
  private Uri insertData(Uri uri, ContentValues values) {
    ContentValues dataValues = new ContentValues();
    copyDataValues(values, dataValues);
    // set defaults for annotation data values if not set
    Long now = Long.valueOf(System.currentTimeMillis());
    if(!dataValues.containsKey("created")) {
      dataValues.put("created", now);
    }
    if(!dataValues.containsKey("modified")) {
      dataValues.put("modified", now);
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Uri returnedUri = null;
    try {
      db.beginTransaction();
      if(!dataValues.containsKey("data_uuid")) {
        dataValues.put("data_uuid", UUID.randomUUID().toString());
      }
      if(!dataValues.containsKey("dirty")) {
        dataValues.put("dirty", Integer.valueOf(1));
      }

      try {
        // "value" is the null-column hack, letting an insert go through even if no columns were
        // supplied.
        long dataId = db.insertOrThrow("data", "value", dataValues);
        returnedUri = ContentUris.withAppendedId(DataContract.dataUri, dataId);
        db.setTransactionSuccessful();
        // notify the source table
        getContext().getContentResolver().notifyChange(returnedUri, null);
      } catch (SQLException e) {
        throw new RuntimeException("Failed to insert row into " + uri, e);
      }
    } finally {
      db.endTransaction();
    }
    return returnedUri;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    Log.w(tag, "delete called : " + uri.toString() + " selection : " + selection
        + " strSelArgs : " + selectionArgs);
    
    // set up data projection
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    
    int count = -1;
    switch(uriMatcher.match(uri)) {
    // Deletes the selected cards, then every person left without any card; these two statements do
    // not share a transaction.
    case CARDS: {
      count = db.delete("card", selection, selectionArgs);
      // For example, if person 4 owned only card 9 and card 9 was just deleted, person 4 is
      // removed here.
      db.delete("person", "person._id NOT IN (select distinct card.person_id from card)", null);
      break;
    }
    // The owning person is deleted before the card because deletePersonForCard reads person_id
    // from the card row; in the other order it would find nothing.
    case CARD: {
      String cardId = uri.getPathSegments().get(1);
      try {
        db.beginTransaction();
        String where = "_id=" + cardId
        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        // delete the person the card belongs to, looked up while the card is still there
        deletePersonForCard(db, cardId);
        count = db.delete("card", where, selectionArgs);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
      break;
    }
    // Empties card_detail, card, note and person together; count is the number of person rows.
    case PERSONS: {
      try {
        db.beginTransaction();
        db.delete("card_detail", null, null);
        db.delete("card", null, null);
        db.delete("note", null, null);
        count = db.delete("person", null, null);
        db.setTransactionSuccessful();
      }  finally {
        db.endTransaction();
      }
      break;
    }
    // markPersonDirtyForNote must run before the delete, since it looks up the owner through the
    // note row.
    case NOTE: {
      String noteId = uri.getPathSegments().get(1);
      try {
        db.beginTransaction();

        String where = "_id=" + noteId
          + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        // the owner is looked up while the note is still there
        markPersonDirtyForNote(db, Long.valueOf(noteId));
        count = db.delete("note", where, selectionArgs);

        db.setTransactionSuccessful();
      }  finally {
        db.endTransaction();
      }
      break;
    }
    case LABELS: {
      try {
        db.beginTransaction();
  
        // delete all labels
        count = db.delete("label", null, null);
          
        db.setTransactionSuccessful();
      }  finally {
        db.endTransaction();
      }
      break;
    }
    // Reads the label's text before deleting the label, then removes LABEL-type detail rows with
    // that exact text so no card keeps it.
    case LABEL: {
      String labelId = uri.getPathSegments().get(1);
      try {
        db.beginTransaction();
        
        String content = getLabelContent(db, Long.valueOf(labelId));
        // delete label
        String where = "_id=" + labelId
          + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        count = db.delete("label", where, selectionArgs);
        
        // delete label detail
        if(content != null) {
          where = "type=" + ContactFieldType.LABEL.getId()
            + " AND value=?";
          db.delete("card_detail", where, new String[] {content});
        }
          
        db.setTransactionSuccessful();
      }  finally {
        db.endTransaction();
      }
      break;
    }
    case DATA: {
      // Bulk delete driven entirely by the caller's selection.
      count = db.delete("data", selection, selectionArgs);
      break;
    }
    case DATA_ITEM: {
      String dataId = uri.getPathSegments().get(1);
      try {
        db.beginTransaction();

        String where = "_id=" + dataId
          + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        count = db.delete("data", where, selectionArgs);

        db.setTransactionSuccessful();
      }  finally {
        db.endTransaction();
      }
      break;
    }
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Sent for every handled URI, even when nothing was deleted.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
  
  /**
   * Sorts a flat key set into three targets: "card_detail.side.sequence.type.rect" becomes one
   * detail row, "card.x" a card column and "person.x" a person column; other keys are ignored.
   */
  private void splitCardValues(ContentValues values,
      ContentValues personValues, ContentValues cardValues, List detailList) {
    // card detail keys = card_detail.side.sequence.type.rect (sequence gives the sort order)
    // card keys = card.cardField
    // person keys = person.personField
    List sortEntries = new ArrayList();
    Set<Map.Entry<String, Object>> valueSet = values.valueSet();
    for(Map.Entry<String, Object> entry : valueSet) {
      // This test must precede the "card" test, since card_detail keys also start with "card".
      if(entry.getKey().startsWith("card_detail")) {
        SortEntry sortEntry = new SortEntry(this);
        sortEntries.add(sortEntry);
        ContentValues detailValues = new ContentValues();
        sortEntry.values = detailValues;
        
        // For "card_detail.0.2.5.10,20,30,40" this gives side 0, sequence 2, type 5 and rect
        // "10,20,30,40"; fewer than five parts throws ArrayIndexOutOfBoundsException and
        // non-numeric numbers throw NumberFormatException.
        String parts[] = entry.getKey().split("\\.", -1);
        int side = Integer.parseInt(parts[1]);
        int sequence = Integer.parseInt(parts[2]);
        Integer type = Integer.parseInt(parts[3]);
        String rect = parts[4];
        sortEntry.sortKey = sequence;
        // Detail values must be strings; any other type throws ClassCastException.
        String value = (String) entry.getValue();

        // put values in content values object
        detailValues.put("side", Integer.valueOf(side));
        detailValues.put("type", type);
        detailValues.put("value", value);
        detailValues.put("rect", rect);
      } else if(entry.getKey().startsWith("card")) {
        // Only the text between the first and second dots becomes the column: "card.cache_name"
        // gives cache_name; a key with no dot throws.
        String key = entry.getKey().split("\\.", -1)[1];
        Object value = entry.getValue();

        // check type of Object
        if(value == null) {
          Log.w(tag, "Null value found for key : " + key);
          continue;
        }
        if(value instanceof String)
          cardValues.put(key, (String) value);
        else if(value instanceof Long)
          cardValues.put(key, (Long) value);
        else if(value instanceof Integer)
          cardValues.put(key, (Integer) value);
        else
          throw new IllegalArgumentException("Unhandled type : " + value.getClass());
      } else if(entry.getKey().startsWith("person")) {
        String key = entry.getKey().split("\\.", -1)[1];
        Object value = entry.getValue();

        // check type of Object
        if(value == null) {
          Log.w(tag, "Null value found for key : " + key);
          continue;
        }
        if(value instanceof String)
          personValues.put(key, (String) value);
        else if(value instanceof Long)
          personValues.put(key, (Long) value);
        else if(value instanceof Integer)
          personValues.put(key, (Integer) value);
        else
          throw new IllegalArgumentException("Unhandled type : " + value.getClass());
      }
    }
    
    // Each SortEntry carries its sequence as sortKey; sorting with CardSortComparator decides the
    // order of detailList and so the _id numbers given on insert.
    Collections.sort(sortEntries, new CardSortComparator(this));
    Iterator sortEntryIter = sortEntries.iterator();
    while(sortEntryIter.hasNext()) {
      SortEntry se = (SortEntry) sortEntryIter.next();
      detailList.add(se.values);
    }
  }
  
  /**
   * Copies values into dataValues keyed by the text after the last dot, so "data.value" becomes
   * "value" and a key without a dot stays whole; nulls are skipped and non-String, non-Long,
   * non-Integer values throw.
   */
  private void copyDataValues(ContentValues values, ContentValues dataValues) {
    // data keys = data.dataField
    Set<Map.Entry<String, Object>> valueSet = values.valueSet();
    for(Map.Entry<String, Object> entry : valueSet) {
      String key = entry.getKey().substring(entry.getKey().lastIndexOf(".") +1);
      Object value = entry.getValue();

      // check type of Object
      if(value == null) {
        Log.w(tag, "Null value found for key : " + key);
        continue;
      }
      if(value instanceof String)
        dataValues.put(key, (String) value);
      else if(value instanceof Long)
        dataValues.put(key, (Long) value);
      else if(value instanceof Integer)
        dataValues.put(key, (Integer) value);
      else
        throw new IllegalArgumentException("Unhandled type : " + value.getClass());
    }
  }

  /**
   * Formats every pair as " key : k value : v" for error messages.
   */
  private String valuesToString(ContentValues values) {
    StringBuilder b = new StringBuilder();
    Set<Map.Entry<String, Object>> valueSet = values.valueSet();
    for(Map.Entry<String, Object> entry : valueSet) {
      b.append(" key : ");
      b.append(entry.getKey());
      b.append(" value : ");
      b.append(entry.getValue());
    }
    return b.toString();
  }

  /**
   * Deletes the person that owns the given card; a missing card does nothing. Column 0 is
   * person_id, the only projected column.
   */
  private void deletePersonForCard(SQLiteDatabase db, String cardId) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("card");
    qb.setProjectionMap(cardProjectionMap);
    qb.appendWhere("card._id=" + cardId);
    String projection[] = new String[]{"person_id"};
    Cursor cursor = qb.query(db, projection, null, null, null, null, null);
    try {
      cursor.moveToFirst();
      if(cursor.getCount() > 0) {
        int personId = cursor.getInt(0);
        db.delete("person", "_id=" + personId, null);
      }
    } finally {
      cursor.close();
    }
  }
  
  /**
   * Sets dirty to 1 on the person owning the given card; does nothing when the card id matches no
   * row.
   */
  private void markPersonDirtyForCard(SQLiteDatabase db, String cardId) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("card");
    qb.setProjectionMap(cardProjectionMap);
    qb.appendWhere("card._id=" + cardId);
    String projection[] = new String[]{"person_id"};
    Cursor cursor = qb.query(db, projection, null, null, null, null, null);
    try {
      cursor.moveToFirst();
      if(cursor.getCount() > 0) {
        int personId = cursor.getInt(0);
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(1));
        db.update("person", values, "_id=" + personId, null);
      }
    } finally {
      cursor.close();
    }
  }

  /**
   * Sets dirty to 1 on the person owning the given note; does nothing when the note id matches no
   * row.
   */
  private void markPersonDirtyForNote(SQLiteDatabase db, Long noteId) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("note");
    qb.setProjectionMap(noteProjectionMap);
    qb.appendWhere("note._id=" + noteId);
    String projection[] = new String[]{"person_id"};
    Cursor cursor = qb.query(db, projection, null, null, null, null, null);
    try {
      cursor.moveToFirst();
      if(cursor.getCount() > 0) {
        int personId = cursor.getInt(0);
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(1));
        db.update("person", values, "_id=" + personId, null);
      }
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns the label's content text, or null when no label has that id.
   */
  private String getLabelContent(SQLiteDatabase db, Long labelId) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("label");
    qb.setProjectionMap(labelProjectionMap);
    qb.appendWhere("label._id=" + labelId);
    String projection[] = new String[]{"content"};
    Cursor cursor = qb.query(db, projection, null, null, null, null, null);
    try {
      cursor.moveToFirst();
      if(cursor.getCount() > 0) {
        return cursor.getString(cursor.getColumnIndexOrThrow("content"));
      } else {
        return null;
      }
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns the card's non-label detail rows in _id order, each with side, type, value and rect
   * but without _id or card_id, which the caller assigns when rewriting them.
   */
  private List getCardDetailValues(SQLiteDatabase db, Long cardId) {
    List detailList = new ArrayList();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("card_detail");
    qb.setProjectionMap(cardDetailProjectionMap);
    qb.appendWhere("card_detail.card_id=" + cardId);
    String projection[] = new String[]{"side", "type", "value", "rect"};
    Cursor cursor = qb.query(db, projection, null, null, null, null, "_id");
    try {
      cursor.moveToFirst();
      if(cursor.getCount() > 0) {
        while(!cursor.isAfterLast()) {
          try {
            Integer side = cursor.getInt(cursor.getColumnIndexOrThrow("side"));
            Integer type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            String rect = cursor.getString(cursor.getColumnIndexOrThrow("rect"));
            
            // The continue still runs the finally block, so the cursor advances past a skipped
            // label row; without it the loop would revisit the same row forever.
            if(type == ContactFieldType.LABEL.getId()) {
              // labels are left out
              continue;
            } else {
              ContentValues detailValues = new ContentValues();
              detailValues.put("side", side);
              detailValues.put("type", type);
              detailValues.put("value", value);
              detailValues.put("rect", rect);
              
              detailList.add(detailValues);
            }
          } finally {
            cursor.moveToNext();
          }
        }
      }
    } finally {
      cursor.close();
    }
    return detailList;
   }


  
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = -1;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    switch(uriMatcher.match(uri)) {
    case CARDS: {
      // if someone tries updating everything by not putting the id in the URI they
      // are probably doing something wrong
      throw new IllegalArgumentException("Modifying several cards at once is not supported !");
    }
    // Replaces the card's detail rows wholesale: the card row is updated, all its card_detail rows
    // are deleted and only the details present in values are inserted again, so values must hold
    // every detail, labels included.
    case CARD: {
      String cardId = uri.getPathSegments().get(1);
      // separate person, card and detail properties
      ContentValues personValues = new ContentValues();
      ContentValues cardValues = new ContentValues();
      List detailList = new ArrayList();
      
      splitCardValues(values, personValues, cardValues, detailList);
      
      // set defaults for person, card, detail values if not set
      Long now = Long.valueOf(System.currentTimeMillis());
      // person
      personValues.put("dirty", Integer.valueOf(1));
      // card
      if(!cardValues.containsKey("modified")) {
        cardValues.put("modified", now);
      }
      // card cache
      Iterator cardDetailIter = detailList.iterator();
      while(cardDetailIter.hasNext()) {
        ContentValues detailValues = (ContentValues) cardDetailIter.next();
        ContactFieldType cft = ContactFieldType.fromId(detailValues.getAsInteger("type"));
        String strVal = detailValues.getAsString("value");
        if(cft.equals(ContactFieldType.NAME)) {
          cardValues.put("cache_name", strVal);
        } else if(cft.equals(ContactFieldType.ORGANIZATION)) {
          cardValues.put("cache_company", strVal);
        }
      }
      try {
        db.beginTransaction();
        // update the associated person object to be dirty
        markPersonDirtyForCard(db, cardId);

        cardValues.put("dirty", Integer.valueOf(1));
        count = db.update("card", cardValues, "_id=" + cardId, null);
        
        // remove all current detail entries
        db.delete("card_detail", "card_id=" + cardId, null);
        
        // insert all detail entries
        int tries = 0;
        // Each detail gets up to two insert attempts. Tracing a failure on _id 3: cardDetailId is
        // already 4, jumps by 50 to 54, the retry writes _id 54 and the next detail gets 55; a
        // second failure throws and the whole update rolls back.
        int cardDetailId = 1;
        Iterator cardDetailIter1 = detailList.iterator();
        while(cardDetailIter1.hasNext()) {
          ContentValues detailValues = (ContentValues) cardDetailIter1.next();
          tries = 0;
          while(tries++ < 2) {
            detailValues.put("_id", Integer.valueOf(cardDetailId++));
            detailValues.put("card_id", cardId);
            try {
              db.insertOrThrow("card_detail", null, detailValues);
              break;   // out of while tries loop
            } catch(SQLException e) {
              Log.w(tag, "card_detail_id = " + cardDetailId, e);
              if(tries < 2) {
                cardDetailId += 50;
              } else {
                throw new RuntimeException("error creating child row : " + valuesToString(detailValues), e);
              }
            }
          }
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
        
      break;
    }
    // Keeps the card's existing non-label details and replaces its labels with the comma-separated
    // list in "content"; the details are read before the delete below, which would otherwise leave
    // nothing to copy.
    case CARD_LABELS: {
      String cardId = uri.getPathSegments().get(1);
      ContentValues cardValues = new ContentValues();
      List detailList = getCardDetailValues(db, Long.valueOf(cardId));

      // get labels to save
      String strLabels = values.getAsString("content");

      // write values
      try {
        db.beginTransaction();
        // update the associated person object to be dirty
        markPersonDirtyForCard(db, cardId);

        // card
        cardValues.put("modified", Long.valueOf(System.currentTimeMillis()));
        cardValues.put("dirty", Integer.valueOf(1));
        count = db.update("card", cardValues, "_id=" + cardId, null);
        
        // remove all current detail entries
        db.delete("card_detail", "card_id=" + cardId, null);
        
        // insert all detail entries
        int cardDetailId = 1;
        Iterator cardDetailIter1 = detailList.iterator();
        while(cardDetailIter1.hasNext()) {
          ContentValues detailValues = (ContentValues) cardDetailIter1.next();
          detailValues.put("_id", Integer.valueOf(cardDetailId++));
          detailValues.put("card_id", cardId);
          try {
            db.insertOrThrow("card_detail", null, detailValues);
          } catch(SQLException e) {
            throw new RuntimeException("error creating child row : " + valuesToString(detailValues), e);
          }
        }
        // write labels
        if(!TextUtils.isEmpty(strLabels)) {
          // "work,golf" adds two LABEL rows on side 0 numbered after the kept details; split does
          // not trim, so "work, golf" stores " golf".
          String labels[] = strLabels.split(",");
          for(String label : labels) {
            ContentValues detailValues = new ContentValues();
            detailValues.put("_id", Integer.valueOf(cardDetailId++));
            detailValues.put("card_id", cardId);
            detailValues.put("side", Integer.valueOf(0));
            detailValues.put("type", Integer.valueOf(ContactFieldType.LABEL.getId()));
            detailValues.put("value", label);
            try {
              db.insertOrThrow("card_detail", null, detailValues);
            } catch(SQLException e) {
              throw new RuntimeException("error creating child row : " + valuesToString(detailValues), e);
            }
          }
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
        
      break;
    }
    // Updates one note, forcing dirty to 1 and defaulting modified; the caller's values are
    // modified in place.
    case NOTE: {
      String noteId = uri.getPathSegments().get(1);
      
      // set values
      Long now = Long.valueOf(System.currentTimeMillis());
      values.put("dirty", Integer.valueOf(1));
      if(!values.containsKey("modified")) {
        values.put("modified", now);
      }
      try {
        db.beginTransaction();
        
        // update person and associated entities
        markPersonDirtyForNote(db, Long.valueOf(noteId));
        
        count = db.update("note", values, "_id=" + noteId, null);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
        
      break;
    }
    case DATA: {
      // if someone tries updating everything by not putting the id in the URI they
      // are probably doing something wrong
      throw new IllegalArgumentException("Modifying several data items at once is not supported !");
    }
    // Updates one data row from prefix-stripped values; here dirty is always forced to 1, unlike
    // in insertData.
    case DATA_ITEM: {
      String dataId = uri.getPathSegments().get(1);
      // separate data properties
      ContentValues dataValues = new ContentValues();
      copyDataValues(values, dataValues);
      // set defaults for annotation values if not set
      Long now = Long.valueOf(System.currentTimeMillis());
      if(!dataValues.containsKey("modified")) {
        dataValues.put("modified", now);
      }
      // write values
      try {
        db.beginTransaction();
        dataValues.put("dirty", Integer.valueOf(1));
        count = db.update("data", dataValues, "_id=" + dataId, null);
       
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
        
      break;
    }
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Sent for every handled URI, including when no row matched the id.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
}
