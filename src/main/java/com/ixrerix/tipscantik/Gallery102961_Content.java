/*
 * Full-size photo screen. It reads the photo's position from the launching intent, turns it into
 * an asset path under the gallery's folder and asks ImageLoader for it. A photo already in the
 * loader's cache shows at once; otherwise ThumbnailRequest draws it on the main thread once
 * decoded. The base class's onCreate sets the layout and toolbar and asks this class whether the
 * Up arrow shows.
 */
package com.ixrerix.tipscantik;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Photo activity: shows the gallery's photo at the extra "index_position".
 */
public class Gallery102961_Content extends AndromoActivity {
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: the base onCreate sets the layout, so findViewById below can find the
        // photo view.
        super.onCreate(savedInstanceState);
        // Without the extra the first photo, index 0, is shown.
        int index = getIntent().getIntExtra("index_position", 0);
        String photoPath = "Gallery102961/gallery_667161_612866_102961/"
                + getResources().getStringArray(R.array.Gallery102961_photo_files)[index];
        ImageView photo = findViewById(R.id.photo);
        // The tag is set before loading, because ThumbnailRequest only draws while the tag still
        // equals this path.
        photo.setTag(photoPath);
        BitmapDrawable photoDrawable = ImageLoader.getInstance(this)
                .loadDrawable(photoPath, new ThumbnailRequest(photo, photoPath));
        if (photoDrawable != null) {
            photo.setImageDrawable(photoDrawable);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up shows when any class named in activity_001_classes loads; the style string does not
        // change the check.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
