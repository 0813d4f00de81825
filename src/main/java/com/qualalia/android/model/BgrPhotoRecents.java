package com.qualalia.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of wallpapers; next is the URL of the following page, its last_pos query parameter
 * the paging cursor.
 */
public class BgrPhotoRecents {

    @SerializedName("results")
    private List<BgrPhotoItem> bgrPhotoItems;
    private String next;

    public List<BgrPhotoItem> getBgrPhotoItems() {
        return bgrPhotoItems;
    }

    public String getNext() {
        return next;
    }
}
