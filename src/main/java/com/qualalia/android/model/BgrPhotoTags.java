package com.qualalia.android.model;

/**
 * One page of a tag's wallpapers: the same shape as BgrPhotoRecents.
 */
public class BgrPhotoTags extends BgrPhotoRecents {
}
