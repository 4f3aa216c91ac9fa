package com.ixrerix.tipscantik;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A photo asked for an image view; the view's tag holds the path it still waits for.
 */
public class ThumbnailRequest {
    private final ImageView view;
    private final String path;

    public ThumbnailRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    /**
     * Shows the loaded photo if the view still waits for it: a recycled view may wait for another.
     */
    void onLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
