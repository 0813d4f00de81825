package com.qualalia.android.model;

/**
 * The category list; nothing reads it.
 */
public class BgrCategories {
}
