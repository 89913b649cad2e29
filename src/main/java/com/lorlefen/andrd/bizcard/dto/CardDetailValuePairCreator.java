/*
 * Factory the framework uses through CardDetailValuePair.CREATOR, for example while
 * CardDetailParcel reads its list, to rebuild each item from a Parcel and to allocate typed
 * arrays.
 */
package com.lorlefen.andrd.bizcard.dto;

import android.os.Parcel;
import android.os.Parcelable;

class CardDetailValuePairCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createValuePair(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createValuePairArray(size);
    }

    public CardDetailValuePair createValuePair(Parcel in) {
        return new CardDetailValuePair(in);
    }

    public CardDetailValuePair[] createValuePairArray(int size) {
        return new CardDetailValuePair[size];
    }
}
