package com.qualalia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One size of a wallpaper (or a user's avatar): the URL it is fetched from.
 */
public class Images implements Parcelable {

    private String url;

    public String getUrl() {
        return url;
    }

    protected Images(Parcel in) {
        url = in.readString();
    }

    public static final Creator<Images> CREATOR = new Creator<Images>() {
        @Override
        public Images createFromParcel(Parcel in) {
            return new Images(in);
        }

        @Override
        public Images[] newArray(int size) {
            return new Images[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
