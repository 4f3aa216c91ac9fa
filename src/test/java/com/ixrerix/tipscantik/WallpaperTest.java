/*
 * Tests the Set as wallpaper context-menu item. With write permission, the chosen photo is copied
 * under Pictures/cantik, registered in MediaStore and handed to a set-as chooser. Without the
 * permission, the gallery requests it with code 2, or first shows a rationale dialog, and acts on
 * the answer. When no app takes the chooser's intent, the wallpaper is set through
 * WallpaperManager and a single toast confirms it. Each test starts from a freshly opened gallery
 * with its thumbnails loaded.
 */
package com.ixrerix.tipscantik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The only permission these tests grant; the tests expect no copy while it is missing.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Gallery102961 gallery;

    @Before
    public void openGallery() throws Exception {
        gallery = GalleryTest.openGallery();
    }

    private void setAsWallpaper(int position) {
        // Item 0 of the context menu is Set as wallpaper.
        gallery.onContextItemSelected(GalleryTest.longPress(gallery, position).getItem(0));
    }

    private static File copy(String name) {
        // Copies are expected in the cantik folder inside the public Pictures folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cantik/" + name);
    }

    private byte[] photo(int position) throws Exception {
        return GalleryTest.photoBytes(gallery, position);
    }

    /** Checks that the "set as" chooser was started and returns the MediaStore row it was given. */
    private Uri assertSetAsChooser() {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The set-as target must be a row under MediaStore's external images table, not the file
        // path itself.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        return setAs.getData();
    }

    @Test
    public void menuOffersWallpaperAndShare() {
        ContextMenuBuilder menu = GalleryTest.longPress(gallery, 2);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        MenuItem share = menu.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals("Share", share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void withPermissionCopiesThePhotoAndOpensSetAs() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        setAsWallpaper(1);
        // The first copy takes the plain name wallpaper.jpg.
        assertArrayEquals(photo(1), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        ContentValues inserted = shadowOf(gallery.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The copy's absolute path goes into the MediaStore DATA column of the inserted row.
        assertEquals(copy("wallpaper.jpg").getAbsolutePath(), inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertSetAsChooser();

        // a copy that MediaStore already holds keeps its row
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.MediaColumns._ID));
        row.setResults(new Object[][]{{42}});
        // From here any query on the external images table returns one row with id 42.
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        setAsWallpaper(2);
        // wallpaper.jpg already exists, so the next copy becomes wallpaper1.jpg.
        assertArrayEquals(photo(2), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", assertSetAsChooser().toString());
        // The found row's id is reused, so the insert count stays at the first one.
        assertEquals(1, shadowOf(gallery.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void withoutPermissionAsksAndActsOnTheAnswer() throws Exception {
        setAsWallpaper(0);
        // Request code 2 is what the gallery's onRequestPermissionsResult reacts to below.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Nothing is copied while the answer is pending.
        assertFalse(copy("wallpaper.jpg").exists());
        // Clears recorded intents, so the null check below only sees what the denial starts.
        shadowOf(gallery).clearNextStartedActivities();

        // A denial copies nothing and starts nothing.
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(copy("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The permission is granted before the callback, so the package state agrees with the
        // GRANTED answer.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(photo(0), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertSetAsChooser();
    }

    @Test
    public void rationaleDialogAsksAgain() {
        // With a rationale due, the gallery shows a dialog instead of requesting at once.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        setAsWallpaper(0);
        // No request is made until the dialog's positive button is pressed.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before checking the request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsHandlerSetsTheWallpaperDirectly() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // With activity checking on, Robolectric's startActivity throws for an intent no app
        // resolves, which drives the direct WallpaperManager branch.
        shadowOf(gallery.getApplication()).checkActivities(true);
        setAsWallpaper(0);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int pixel = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        // Red dominating the centre of the first photo shows which bitmap became the wallpaper.
        assertTrue(Color.red(pixel) > Color.green(pixel) && Color.red(pixel) > Color.blue(pixel));

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts must still give a single "Wallpaper set" toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
