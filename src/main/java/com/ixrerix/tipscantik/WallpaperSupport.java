package com.ixrerix.tipscantik;

import android.app.Activity;
import android.content.Intent;

/**
 * How this build sets a wallpaper: through the "set as" chooser, with the direct
 * WallpaperManager branch of the gallery as its fallback.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * @return true to use the chooser below API level 9 as well.
     */
    public static boolean forcesChooser() {
        return false;
    }

    /**
     * @return true when runFallbackHandler, not the direct branch, takes over where no app
     * takes the chooser's intent.
     */
    public static boolean hasFallbackHandler() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void runFallbackHandler(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
