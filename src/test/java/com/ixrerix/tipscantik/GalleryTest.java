package com.ixrerix.tipscantik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Starts the launcher screen as Android does and waits until the thumbnails have loaded. */
    static Gallery102961 openGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Gallery102961 gallery = (Gallery102961) Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        for (int wait = 0; wait < 500 && !allShown(grid); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return gallery;
    }

    private static boolean allShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    @Test
    public void galleryShowsTitleAndOneThumbnailPerPhoto() throws Exception {
        Gallery102961 gallery = openGallery();
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals("Gallery", toolbar.getTitle().toString());
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
            assertNotNull(drawable);
            assertEquals(96, drawable.getBitmap().getWidth());
        }
    }
}
