package com.qualalia.android.model;

/**
 * One page of a user's wallpapers: the same shape as BgrPhotoRecents.
 */
public class BgrPhotoUsers extends BgrPhotoRecents {
}
