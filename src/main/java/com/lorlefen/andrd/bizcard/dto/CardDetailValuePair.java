/*
 * Holds one recognised item on a card: the side it came from, its text, its contact field type and
 * an optional rectangle. It is parcelable so that a CardDetailParcel can carry a list of them.
 * writeToParcel and the Parcel constructor must keep the same field order: int, string, int
 * ordinal, then the nullable Rect.
 */
package com.lorlefen.andrd.bizcard.dto;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorlefen.andrd.bizcard.db.ContactFieldType;

public class CardDetailValuePair implements Parcelable {

    private int side;
    private String value;
    private ContactFieldType valueType;
    private Rect rect;

    //no-arg constructor; fields are filled in through the setters
    public CardDetailValuePair() {}

    //constructor
    public CardDetailValuePair(int side, ContactFieldType valueType, String value) {
        this.side = side;
        this.value = value;
        this.valueType = valueType;
    }

    //methods for transferring object to and from a parcelable
    public static final Parcelable.Creator CREATOR = new CardDetailValuePairCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(side);
        dest.writeString(value);

        // valueType must be set before parceling, because its ordinal is written here, and reading
        // it back depends on ContactFieldType keeping the same constant order.
        dest.writeInt(valueType.ordinal());

        //nulls out okay
        dest.writeValue(rect);
    }

    /**
     * CardDetailValuePairCreator calls this when an item is unparceled, reading the fields back in
     * the order writeToParcel wrote them.
     */
    CardDetailValuePair(Parcel in) {
        side = in.readInt();
        value = in.readString();

        valueType = ContactFieldType.values()[in.readInt()];

        //rect may be null
        rect = (android.graphics.Rect)in.readValue(android.graphics.Rect.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    // getters and setters
    public int getSide() {
        return side;
    }
    public void setSide(int side) {
        this.side = side;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public ContactFieldType getValueType() {
        return valueType;
    }
    public Rect getRect() {
        return rect;
    }
    public void setRect(Rect rect) {
        this.rect = rect;
    }
    public void setValueType(ContactFieldType valueType) {
        this.valueType = valueType;
    }
}
