/*
 * Factory the framework uses through CardDetailParcel.CREATOR to rebuild cards from a Parcel with
 * the package-private constructor and to allocate typed arrays of them.
 */
package com.lorlefen.andrd.bizcard.dto;

import android.os.Parcel;
import android.os.Parcelable;

class CardDetailParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createCardDetailParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createCardDetailParcelArray(size);
    }

    public CardDetailParcel createCardDetailParcel(Parcel in) {
        return new CardDetailParcel(in);
    }

    public CardDetailParcel[] createCardDetailParcelArray(int size) {
        return new CardDetailParcel[size];
    }
}
