/*
 * Checks the Share context-menu item end to end. Long-pressing the third thumbnail and choosing
 * item 1 must start a chooser wrapping an ACTION_SEND of image/jpeg. Its stream URI must resolve
 * through FileAssetProvider to the same bytes as the asset photo3.jpg. A URI naming an absent
 * asset must fail with FileNotFoundException.
 */
package com.ixrerix.tipscantik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharedPhotoReadsBackThroughItsUri() throws Exception {
        Gallery102961 gallery = GalleryTest.openGallery();
        // Item 0 is Set as wallpaper and item 1 is Share, as WallpaperTest checks.
        gallery.onContextItemSelected(GalleryTest.longPress(gallery, 2).getItem(1));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = gallery.getContentResolver();
        // The resolver asks the provider, whose getType answers image/jpeg for any URI.
        assertEquals("image/jpeg", resolver.getType(stream));
        try (InputStream shared = resolver.openInputStream(stream)) {
            // Position 2 maps to photo3.jpg, so the shared stream must match that asset byte for
            // byte.
            assertArrayEquals(GalleryTest.photoBytes(gallery, 2), shared.readAllBytes());
        }

        // The path after the authority names an asset that is not packed, so openAssetFile turns
        // the IOException into FileNotFoundException.
        Uri missing = Uri.parse("content://com.ixrerix.tipscantik.provider.FileAssetProvider/Gallery102961/none.jpg");
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
    }
}
