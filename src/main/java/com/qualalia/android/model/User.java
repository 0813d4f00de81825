package com.qualalia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper's author; UserProfileActivity gets it in its intent and lists the author's
 * wallpapers by name.
 */
public class User implements Parcelable {

    private String name;
    private Images avatar;
    private String homepage;
    private String description;
    private String location;

    public String getName() {
        return name;
    }

    public Images getAvatar() {
        return avatar;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    protected User(Parcel in) {
        name = in.readString();
        avatar = in.readParcelable(Images.class.getClassLoader());
        homepage = in.readString();
        description = in.readString();
        location = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(avatar, flags);
        dest.writeString(homepage);
        dest.writeString(description);
        dest.writeString(location);
    }
}
