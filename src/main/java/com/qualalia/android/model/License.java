package com.qualalia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper's licence; its type ("cc0", "by", anything else is all rights reserved) picks the
 * text and icon (Utils.getLicenseText / getLicenseIcon).
 */
public class License implements Parcelable {

    private String type;

    public String getType() {
        return type;
    }

    protected License(Parcel in) {
        type = in.readString();
    }

    public static final Creator<License> CREATOR = new Creator<License>() {
        @Override
        public License createFromParcel(Parcel in) {
            return new License(in);
        }

        @Override
        public License[] newArray(int size) {
            return new License[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }
}
