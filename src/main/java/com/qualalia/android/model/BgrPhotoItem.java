package com.qualalia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One wallpaper of the wallpaper API, read by Gson, handed on in intents and stored as JSON in
 * the favourites. Its images are keyed by size: "thumbnail", "preview", "image", "max".
 */
public class BgrPhotoItem implements Parcelable {

    private int id;
    private int uuid;
    private String title;
    private String description;
    private License license;
    private int views_count;
    private int likes_count;
    private int comments_count;
    private int downloads_count;
    private User user;
    private List<Tags> tags;
    private Map<String, Images> images;
    @SerializedName("live_screen")
    private LiveScreen liveScreen;
    /** Publication time in epoch milliseconds. */
    private long pubdate;

    public int getId() {
        return id;
    }

    public int getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public License getLicense() {
        return license;
    }

    public int getViews_count() {
        return views_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public int getDownloads_count() {
        return downloads_count;
    }

    public User getUser() {
        return user;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public Map<String, Images> getImagesHashMap() {
        return images;
    }

    public List<Images> getImages() {
        return new ArrayList<>(images.values());
    }

    public LiveScreen getLiveScreen() {
        return liveScreen;
    }

    public long getPubdate() {
        return pubdate;
    }

    protected BgrPhotoItem(Parcel in) {
        id = in.readInt();
        uuid = in.readInt();
        title = in.readString();
        description = in.readString();
        license = in.readParcelable(License.class.getClassLoader());
        views_count = in.readInt();
        likes_count = in.readInt();
        comments_count = in.readInt();
        downloads_count = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        tags = in.createTypedArrayList(Tags.CREATOR);
        images = new LinkedHashMap<>();
        for (int i = in.readInt(); i > 0; i--) {
            images.put(in.readString(), in.readParcelable(Images.class.getClassLoader()));
        }
        liveScreen = in.readParcelable(LiveScreen.class.getClassLoader());
        pubdate = in.readLong();
    }

    public static final Creator<BgrPhotoItem> CREATOR = new Creator<BgrPhotoItem>() {
        @Override
        public BgrPhotoItem createFromParcel(Parcel in) {
            return new BgrPhotoItem(in);
        }

        @Override
        public BgrPhotoItem[] newArray(int size) {
            return new BgrPhotoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(uuid);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(license, flags);
        dest.writeInt(views_count);
        dest.writeInt(likes_count);
        dest.writeInt(comments_count);
        dest.writeInt(downloads_count);
        dest.writeParcelable(user, flags);
        dest.writeTypedList(tags);
        dest.writeInt(images == null ? 0 : images.size());
        if (images != null) {
            for (Map.Entry<String, Images> entry : images.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        dest.writeParcelable(liveScreen, flags);
        dest.writeLong(pubdate);
    }
}
