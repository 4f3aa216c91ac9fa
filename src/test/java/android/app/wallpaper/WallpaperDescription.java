package android.app.wallpaper;

/**
 * A class of Android SDK 36 that Robolectric's WallpaperManager shadow names; empty, so that
 * WallpaperManager initialises at sdk 35.
 */
public class WallpaperDescription {
}
