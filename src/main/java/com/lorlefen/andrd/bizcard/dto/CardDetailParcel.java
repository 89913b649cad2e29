/*
 * Carries one business card across Android component boundaries and to and from a JSON string: its
 * id, source type, front and flip-side storage locations, and a list of CardDetailValuePair
 * entries. writeToParcel and the package-private Parcel constructor form a matched pair that must
 * write and read the same fields in the same order. When the framework unparcels a card,
 * CardDetailParcelCreator, reached through CREATOR, calls that constructor. toJson and fromJson
 * give a second, text-based round trip that stores enums by their codes and ids rather than by
 * ordinal, so it does not depend on enum declaration order.
 */
package com.lorlefen.andrd.bizcard.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable card detail for passing a card between contexts (Activity or Service).
 * JSON helper methods convert the card to and from a String.
 */
public class CardDetailParcel implements Parcelable {

    private int cardId;
    private CardSourceType sourceType;
    private String storageLocation;
    private String flipStorageLocation;
    /**
     * Raw list that is expected to hold only CardDetailValuePair items, because toJson and
     * getDetails treat every element as that type and the parcel reader loads them with its class
     * loader.
     */
    private List details;

    /**
     * The framework finds this public static field by the exact name CREATOR to rebuild instances,
     * so the field must keep that name.
     */
    public static final Parcelable.Creator CREATOR = new CardDetailParcelCreator();

    //constructor
    public CardDetailParcel(int cardId, CardSourceType sourceType,
                            String storageLocation, String flipStorageLocation,
                            List details) {
        this.cardId = cardId;
        this.sourceType = sourceType;
        this.storageLocation = storageLocation;
        this.flipStorageLocation = flipStorageLocation;
        this.details = details;
    }

    // Getters and Setters
    public void setCardId(int id) {
        cardId = id;
    }
    public int getCardId() {
        return cardId;
    }
    public CardSourceType getSourceType() {
        return sourceType;
    }
    public String getStorageLocation() {
        return storageLocation;
    }
    public String getFlipStorageLocation() {
        return flipStorageLocation;
    }

    public void setStorageLocation(String s) {
        storageLocation = s;
    }
    public void setFlipStorageLocation(String s) {
        flipStorageLocation = s;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this card, and the typed
     * return is an unchecked view of the raw field.
     */
    public List<CardDetailValuePair> getDetails() {
        return details;
    }
    public void setDetails(List details) {
        this.details = details;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly: int id, int source-type
        // ordinal, two strings, then the list. A null source type is written as UNKNOWN's ordinal,
        // so it comes back as UNKNOWN rather than null.
        dest.writeInt(cardId);
        //note that if the ordinal placement of the enum values are changed,
        //it will break the app
        dest.writeInt((sourceType != null) ? sourceType.ordinal() : CardSourceType.UNKNOWN.ordinal() );
        dest.writeString(storageLocation);
        dest.writeString(flipStorageLocation);
        // writeList writes each element with writeValue, which for a Parcelable records its class
        // name and then calls its writeToParcel.
        dest.writeList(details);
    }

    /**
     * This is the read side of writeToParcel. The ordinal read here indexes
     * CardSourceType.values(), so a number outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    CardDetailParcel(Parcel in) {
        cardId = in.readInt();
        //note that if the ordinal placement of the enum values are changed,
        //it will break the app
        sourceType = CardSourceType.values()[in.readInt()];
        storageLocation = in.readString();
        flipStorageLocation = in.readString();
        details = new ArrayList();
        // The class loader lets readList find CardDetailValuePair and its CREATOR, and the items
        // go into a fresh ArrayList owned by this object.
        in.readList(details, CardDetailValuePair.class.getClassLoader());
    }

    /**
     * JSON helper method
     * @return the serialized JSON string
     * @throws JSONException
     */
    public String toJson() throws JSONException {

        JSONObject jsonObj = new JSONObject();

        jsonObj.put("id", cardId);
        // The source type is stored by getCode() rather than ordinal, so the JSON survives
        // reordering of the enum, and null is stored as UNKNOWN's code.
        jsonObj.put("sourceType", (sourceType != null) ? sourceType.getCode() : CardSourceType.UNKNOWN.getCode() );
        // In Android's org.json, put with a null value removes the key, so a null location is left
        // out and fromJson's null fallback restores it.
        jsonObj.put("storageLoc", storageLocation);
        jsonObj.put("flipStorageLoc", flipStorageLocation);

        // When details is null the "details" key is omitted entirely, and fromJson then produces
        // an empty list, not null.
        if (details != null) {
            JSONArray nameValuePairArray = new JSONArray();
            Iterator it = details.iterator();
            while (it.hasNext()) {
                CardDetailValuePair pair = (CardDetailValuePair) it.next();
                JSONObject pairJSON = new JSONObject();
                pairJSON.put("side", pair.getSide());
                pairJSON.put("value", pair.getValue());
                pairJSON.put("rect", AppUtils.rectToString(pair.getRect()));
                // Each pair needs a non-null value type here, since its id is read directly.
                pairJSON.put("valueType", pair.getValueType().getId());

                nameValuePairArray.put(pairJSON);
            }
            jsonObj.put("details", nameValuePairArray);
        }

        return jsonObj.toString();
    }

    /**
     * JSON helper method
     *
     * @param jsonStr card as JSON string to transform to CardDetailParcel
     * @return CardDetailParcel the detailed representation, encapsulated in Parcelable object
     * @throws JSONException
     */
    public static CardDetailParcel fromJson(String jsonStr) throws JSONException {

        // A malformed string makes this constructor throw JSONException, while missing keys fall
        // back to defaults below; for example, an absent id gives -1.
        JSONObject jsonObj = new JSONObject(jsonStr);
        List nameValPairArray = new ArrayList();
        JSONArray jsonNameValPairs = jsonObj.optJSONArray("details");

        if (jsonNameValPairs != null) {
            for (int i = 0; i < jsonNameValPairs.length(); i++) {
                // getJSONObject throws JSONException if an array element is not an object, which
                // aborts the whole parse.
                JSONObject jsonNameValPair = jsonNameValPairs.getJSONObject(i);
                CardDetailValuePair pair = new CardDetailValuePair();
                pair.setSide(jsonNameValPair.optInt("side", 0));
                pair.setValue(jsonNameValPair.optString("value", null));
                pair.setRect(AppUtils.stringToRect(jsonNameValPair.optString("rect", null)));

                // A missing valueType falls back to OTHER's id before it is mapped through
                // ContactFieldType.fromId.
                pair.setValueType(ContactFieldType.fromId(
                                    jsonNameValPair.optInt("valueType", ContactFieldType.OTHER.getId()))
                );

                nameValPairArray.add(pair);
            }
        }

        // The card is built through the public constructor with the freshly filled list, so the
        // returned card owns its details.
        return new CardDetailParcel(
                        jsonObj.optInt("id", -1),
                        CardSourceType.fromCode(
                                jsonObj.optInt("sourceType", CardSourceType.UNKNOWN.getCode())
                        ),
                        jsonObj.optString("storageLoc", null),
                        jsonObj.optString("flipStorageLoc", null),
                        nameValPairArray);
    }
}
