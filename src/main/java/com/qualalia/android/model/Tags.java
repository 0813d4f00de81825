package com.qualalia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper's tag; TagsActivity gets it in its intent.
 */
public class Tags implements Parcelable {

    private String tag;

    public String getTag() {
        return tag;
    }

    protected Tags(Parcel in) {
        tag = in.readString();
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
    }
}
