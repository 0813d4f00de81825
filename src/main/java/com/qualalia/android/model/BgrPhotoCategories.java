package com.qualalia.android.model;

/**
 * One page of a category's wallpapers: the same shape as BgrPhotoRecents.
 */
public class BgrPhotoCategories extends BgrPhotoRecents {
}
