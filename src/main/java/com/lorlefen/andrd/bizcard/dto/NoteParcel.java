/*
 * Carries a note's id, its person's id and its text through a Parcel. writeToParcel and the Parcel
 * constructor must handle the three fields in the same order, and writeValue lets any of them be
 * null.
 */
package com.lorlefen.andrd.bizcard.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note of a person, carried to the note editor. The id is null for a note not yet stored.
 */
public class NoteParcel implements Parcelable {

    private Long id;
    private Long personId;
    private String content;

    public NoteParcel(Long id, Long personId, String content) {
        this.id = id;
        this.personId = personId;
        this.content = content;
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new NoteParcelCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor below; writeValue keeps nulls.
        dest.writeValue(id);
        dest.writeValue(personId);
        dest.writeValue(content);
    }

    NoteParcel(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        personId = (Long) in.readValue(Long.class.getClassLoader());
        content = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public Long getId() {
        return id;
    }
    public Long getPersonId() {
        return personId;
    }
    public String getContent() {
        return content;
    }
}
