/*
 * Factory that rebuilds NoteParcel objects from a Parcel through their Parcel-taking constructor
 * and allocates typed NoteParcel arrays when the framework asks for them.
 */
package com.lorlefen.andrd.bizcard.dto;

import android.os.Parcel;
import android.os.Parcelable;

class NoteParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createNoteParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createNoteParcelArray(size);
    }

    public NoteParcel createNoteParcel(Parcel source) {
        return new NoteParcel(source);
    }

    public NoteParcel[] createNoteParcelArray(int size) {
        return new NoteParcel[size];
    }
}
