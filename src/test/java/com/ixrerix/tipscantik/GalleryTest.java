/*
 * Robolectric tests of the gallery grid and the photo screen, plus helpers that ShareTest and
 * WallpaperTest reuse. openGallery starts the manifest's launcher activity and polls until every
 * visible thumbnail has a drawable. The polling is needed because ImageLoader decodes on its own
 * thread and delivers through the main looper. The tests check the toolbar title and three
 * 96-pixel thumbnails. They also check that tapping the second cell starts the photo screen with
 * index 1, which shows a 480-pixel-wide photo and finishes on Up.
 */
package com.ixrerix.tipscantik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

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
        // The launcher is found through the package manager, so the test follows the manifest; the
        // cast below then requires it to be Gallery102961.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume, so the grid has views to lay out.
        Gallery102961 gallery = (Gallery102961) Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // The wait gives up after 5 s without failing; the callers' asserts then report the
        // missing thumbnails.
        waitUntil(() -> allShown(grid));
        return gallery;
    }

    /** Lets the loader's thread and the main looper run until done holds, for 5 s at most. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s ceiling; the condition is checked before each sleep, so
        // a condition already true returns at once.
        for (int wait = 0; wait < 500 && !done.getAsBoolean(); wait++) {
            Thread.sleep(10);
            // Runs the tasks the loader posted to the main looper, which only run when the test
            // thread drives them.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Long-presses the thumbnail at position and returns the context menu that it builds. */
    static ContextMenuBuilder longPress(Gallery102961 gallery, int position) {
        View cell = ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
        // Fails unless the cell takes the long press.
        assertTrue(cell.performLongClick());
        // A fresh menu filled by the cell's context-menu callback holds exactly the items the
        // activity adds, in order.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        cell.createContextMenu(menu);
        return menu;
    }

    /** The bytes of the full photo at position, as the app ships it. */
    static byte[] photoBytes(Context context, int position) throws Exception {
        // Asset names count from 1, so position 0 reads photo1.jpg.
        try (InputStream in = context.getAssets().open("Gallery102961/gallery_667161_612866_102961/photo" + (position + 1) + ".jpg")) {
            return in.readAllBytes();
        }
    }

    private static boolean allShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid counts as not loaded, so the wait cannot end before cells exist.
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
            // Thumbnails are 96 pixels wide, against 480 for the full photo below.
            assertEquals(96, drawable.getBitmap().getWidth());
        }
    }

    @Test
    public void tapOpensThatPhotoAndUpReturns() throws Exception {
        Gallery102961 gallery = openGallery();
        // The grid screen shows no Up arrow.
        assertFalse(upShown(gallery));
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(1).performClick();
        // Robolectric records started activities instead of opening them, so the intent is turned
        // into an activity by hand below.
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery102961_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        Gallery102961_Content content = Robolectric.buildActivity(Gallery102961_Content.class, started).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        waitUntil(() -> photo.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(480, shown.getWidth());
        int pixel = shown.getPixel(240, 320);
        // Green dominating the centre pixel (240, 320) shows that the second photo, not another,
        // was decoded.
        assertTrue(Color.green(pixel) > Color.red(pixel) && Color.green(pixel) > Color.blue(pixel));

        assertTrue(upShown(content));
        // Home runs AndromoActivity's handler, which finishes the screen.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertTrue(content.isFinishing());
    }

    private static boolean upShown(AndromoActivity activity) {
        // Reads the DISPLAY_HOME_AS_UP bit that setDisplayHomeAsUpEnabled sets.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
