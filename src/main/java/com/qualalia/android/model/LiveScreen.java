/*
 * Carries a single preview string that Gson fills from the JSON "preview" field, and that Android
 * passes between components as a Parcelable.
 */
package com.qualalia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveScreen implements Parcelable {

    @SerializedName("preview")
    private String preview;

    public String getPreview() {
        return preview;
    }

    /**
     * Reads fields in the order writeToParcel writes them, so a new field needs matching changes
     * in both.
     */
    protected LiveScreen(Parcel in) {
        preview = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparceling.
     */
    public static final Creator<LiveScreen> CREATOR = new Creator<LiveScreen>() {
        @Override
        public LiveScreen createFromParcel(Parcel in) {
            return new LiveScreen(in);
        }

        @Override
        public LiveScreen[] newArray(int size) {
            return new LiveScreen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preview);
    }
}
