package com.ixrerix.tipscantik;

import android.content.Context;

/**
 * Resolves the app's theme.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /**
     * @return The theme resource that the manifest gives the app.
     */
    public static int resolve(Context context) {
        return context.getApplicationInfo().theme;
    }
}
