package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 type in its fields
 * and methods, which android-all 35 lacks, so WallpaperManager cannot load under sdk=35 without it.
 * Nothing here uses it.
 */
public final class WallpaperDescription {
}
