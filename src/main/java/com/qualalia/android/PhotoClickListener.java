package com.qualalia.android;

/**
 * Callback for a photo click. It passes neither the photo nor its position.
 */
public interface PhotoClickListener {
    void onPhotoClick();
}
