/*
 * Shows the photos bundled in the app's assets as a grid (or list) of square thumbnails, opens a
 * detail screen when one is tapped, and offers a long-press menu to set a photo as wallpaper or
 * share it. onCreate sizes the thumbnails from the display and attaches a PhotoAdapter. Its
 * ThumbnailHolders build the context menu using the adapter position as the item id.
 * onContextItemSelected sends the wallpaper choice through a storage-permission check, which may
 * resume in onRequestPermissionsResult, to setAsWallpaper, and sends the share choice to
 * getShareIntent. setAsWallpaper copies the asset into public Pictures storage, finds or creates a
 * MediaStore entry for it and opens a "set as" chooser, with direct WallpaperManager paths as
 * fallbacks. The wallpaperPending flag links those direct paths to WallpaperReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ixrerix.tipscantik;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gallery activity.
 */
public class Gallery102961 extends AndromoActivity {
    /**
     * Values for layoutType: onCreate uses a LinearLayoutManager for TYPE_LIST and for any unknown
     * value, and a GridLayoutManager with spanCount columns for TYPE_GRID.
     */
    private static final int TYPE_LIST = 0;
    private static final int TYPE_GRID = 1;
    /**
     * Static, so one checker serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    PhotoAdapter photoAdapter;
    int themeId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the adapter position chosen from the context menu so it survives the asynchronous
     * permission request and can be read again in onRequestPermissionsResult.
     */
    private int pendingItemId;
    private int pendingIndex = -1;
    /**
     * Fixed when the activity is constructed; when false, the wallpaper menu item is not added and
     * setAsWallpaper returns at once.
     */
    private boolean wallpaperAllowed = !AdPolicy.isActive();
    private boolean shareAllowed = true;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on IOException
     * or by WallpaperReceiver once it shows the success toast; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are computed in onCreate before the adapter is attached, so every ThumbnailHolder reads
     * the final square size.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    private int layoutType = TYPE_GRID;
    /**
     * Set to 2 before any permission request; onRequestPermissionsResult handles that same value
     * in its case 2.
     */
    int permissionRequestCode;

    /**
     * Copies a given photo to primary external storage and adds it to the media gallery index, returning its URI.
     * @param photoIndex the index of the photo to copy
     * @param forWallpaper if true, the copy is named "wallpaper"
     * @return The Uri of the copied photo, or null if no target could be determined or the copy failed.
     */
    private Uri copyPhotoToStorage(int photoIndex, boolean forWallpaper) {
        // Relative asset path such as "Gallery102961/gallery_667161_612866_102961/<name>", or the
        // empty-string literal when the array entry is empty.
        String filePath = getPhotoAssetPath(photoIndex);
        String fileRoot = "image";
        String fileExtension = ".jpg";
        Uri targetPathUri = null;
        File targetFile = null;
        AssetFileDescriptor assetFd;
        if (filePath != "") {
            Uri filePathUri = Uri.parse(filePath);
            if (filePathUri != null) {
                String fileName = filePathUri.getLastPathSegment();
                // Keeps everything from the last dot onward, for example "sunset.jpg" gives
                // ".jpg".
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies always use the root "wallpaper", so repeated copies become
                // wallpaper.jpg, wallpaper1.jpg and so on; other copies use the whole asset file
                // name as the root.
                if (forWallpaper) {
                    fileRoot = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        fileRoot = fileName;
                    }
                }

                String targetFolder;
                File targetFolderFile;
                // API 8 and later use the public Pictures directory; older devices build the same
                // "Pictures" path under the external storage root. Both then use the "cantik"
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetFolderFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "cantik");
                } else {
                    targetFolderFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "cantik");
                }
                // Creates the folder and any missing parents on first use.
                if (!targetFolderFile.exists()) {
                    targetFolderFile.mkdirs();
                }

                targetFolder = targetFolderFile.getAbsolutePath();
                String targetPath = null;
                if (targetFolder != null) {
                    targetPath = uniqueFileUri(targetFolder, fileRoot, fileExtension);
                }
                if (targetPath != null) {
                    targetPathUri = Uri.parse(targetPath);
                    if (targetPathUri != null) {
                        // Turns the URI back into a filesystem path for the copy.
                        targetFile = new File(targetPathUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which the catch turns into
                        // a null result.
                        assetFd = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(assetFd, targetFile);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, so setAsWallpaper cannot rely on the index entry being
                        // present right after this returns.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetPathUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any copy failure returns null, and setAsWallpaper then shows a failure
                        // toast.
                        targetPathUri = null;
                    }
                }
            }
        }
        return targetPathUri;
    }

    /**
     * Gets the asset path for a photo input.
     * @param index the index of the photo to get the asset path for
     * @return The asset path for the photo, or an empty string.
     */
    private String getPhotoAssetPath(int index) {
        // Reads a different array from the one PhotoAdapter shows (photo_files instead of
        // photo_index_files), indexed by the same adapter position, so the two arrays are matched
        // entry by entry.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery102961_photo_files);
        return photoFiles[index] != "" ? "Gallery102961/gallery_667161_612866_102961/" + photoFiles[index] : "";
    }

    /**
     * Returns a unique filename on a given path.
     * @param folderPath The path to look for the file.
     * @param fileRoot The string file to check.
     * @param fileExtension The file extension.
     * @return The file URI of the unique file.
     */
    private static String uniqueFileUri(String folderPath, String fileRoot, String fileExtension) {
        String fileName = fileRoot + fileExtension;
        int index = 0;
        File fileTest = new File(folderPath, fileName);
        while (fileTest.exists()) {
            index++;
            fileName = fileRoot + index + fileExtension;
            fileTest = new File(folderPath, fileName);
        }
        return "file://" + folderPath + File.separator + fileName;
    }

    /**
     * Streams the asset's bytes into outputFile in 8192-byte chunks, replacing any existing
     * content. IOExceptions are logged and rethrown, and the finally block closes whichever
     * streams were opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];
        int bytesRead = 0;

        try {
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            // read returns -1 at end of stream. A short read writes only bytesRead bytes, so the
            // last partial chunk is copied exactly.
            while (bytesRead != -1) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream also flushes its last buffered bytes to the file.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the photo to media storage, then invokes the "set as" chooser. On older devices,
     * or if no chooser is available, the wallpaper is set directly.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperAllowed) {
            return;
        }
        // API 9 and later, or devices where WallpaperSupport forces it, go through the chooser;
        // others take the else-if branch straight to WallpaperManager. The early return above
        // means the wallpaperAllowed checks here are always true.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.forcesChooser()) && wallpaperAllowed) {
            Uri mediaStorageUri = null;

            String srcPath = getPhotoAssetPath(index);
            if (srcPath != "") {
                // wallpaperAllowed is true at this point, so the copy is named with the
                // "wallpaper" root.
                Uri photoPathUri = copyPhotoToStorage(index, wallpaperAllowed);
                if (photoPathUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File photoFile = new File(photoPathUri.getPath());
                String photoPath = photoFile.getAbsolutePath();
                // Looks for an existing MediaStore row whose DATA column equals the copy's
                // absolute path.
                Cursor mediaStoreCursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.MediaColumns._ID},
                        MediaStore.MediaColumns.DATA + "=? ",
                        new String[]{photoPath}, null);
                // If the scanner has already indexed the file, its row id builds a content URI;
                // otherwise a row with only DATA is inserted. This covers the case where the
                // asynchronous scan has not finished yet.
                if (mediaStoreCursor != null && mediaStoreCursor.moveToFirst()) {
                    int mediaId = mediaStoreCursor.getInt(mediaStoreCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    mediaStorageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  String.valueOf(mediaId));
                } else if (photoFile.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, photoPath);
                    mediaStorageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                if (mediaStoreCursor != null) {
                    mediaStoreCursor.close();
                }

                // If neither lookup nor insert produced a URI, the method ends with no chooser and
                // no toast.
                if (mediaStorageUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets other apps offer to use the
                    // picture, for example as wallpaper; the "mimeType" extra repeats the type for
                    // receivers that read it from extras.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaStorageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no activity can handle the chooser: a WallpaperSupport
                        // fallback runs if one exists; otherwise the original asset stream, not
                        // the stored copy, is passed to WallpaperManager.
                        if (WallpaperSupport.hasFallbackHandler()) {
                            WallpaperSupport.runFallbackHandler(this);
                        } else {
                            try {
                                if (srcPath != "") {
                                    try {
                                        // Set before setStream so that the
                                        // ACTION_WALLPAPER_CHANGED broadcast that follows makes
                                        // WallpaperReceiver show the success toast.
                                        wallpaperPending = true;
                                        InputStream photoInputStream = getResources().getAssets().open(srcPath);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(photoInputStream);
                                        } finally {
                                            photoInputStream.close();
                                        }
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                            }
                        }
                    }
                }
            }
        } else if (wallpaperAllowed) {
            // Pre-Gingerbread path without a chooser: the asset goes straight to WallpaperManager,
            // with the same pending-flag handling as the fallback above.
            try {
                String srcPath = getPhotoAssetPath(index);
                if (srcPath != "") {
                    wallpaperPending = true;
                    InputStream photoInputStream = getResources().getAssets().open(srcPath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(photoInputStream);
                    } finally {
                        photoInputStream.close();
                    }
                }
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared static checker with the key
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // onCreateContextMenu stores the adapter position as the item id and the action as the
        // group id: 1 means wallpaper and 3 means share.
        int position = item.getItemId();
        // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no current
        // position; such items go to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        // Must stay 2 to match the case in onRequestPermissionsResult, which
                        // resumes the wallpaper action after the user answers.
                        permissionRequestCode = 2;
                        pendingItemId = position;
                        // With WRITE_EXTERNAL_STORAGE already granted, the wallpaper is set at
                        // once. Otherwise either an explanation dialog or a direct request
                        // follows, and the result arrives in onRequestPermissionsResult.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {

                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The user has seen the explanation; request the permission again.
                                                ActivityCompat.requestPermissions(Gallery102961.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                                builder.create().show();
                            } else {
                                // Request the permission.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                            }
                        } else {
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                // onCreateContextMenu never adds group 2; such an item is consumed without any
                // action.
                case 2:
                    break;
                // Share: getShareIntent returns null when the photo has no asset path, and in that
                // case nothing is started.
                case 3:
                    Intent intent = null;
                    if (shareAllowed) {
                        intent = getShareIntent(position);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Creates a share Intent for the given photo index item.
     * @param index The index of the photo to share.
     * @return The Intent to share the photo, or null if the photo has no asset path.
     */
    private Intent getShareIntent(int index) {
        Intent intent = null;
        if (shareAllowed) {
            // The MIME type is always image/jpeg, whatever the asset's extension.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String srcPath = getPhotoAssetPath(index);
            if (srcPath != "") {
                // Builds a content URI under the app's FileAssetProvider authority with the asset
                // path appended; unlike the wallpaper path, no storage copy or permission is
                // needed here.
                Uri photoUri = Uri.parse("content://com.ixrerix.tipscantik.provider.FileAssetProvider/" + srcPath);
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            } else {
                intent = null;
            }
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole life, including while it is paused.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        // themeId starts at -1, so the theme is resolved only once per instance.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery102961_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            // Example: a 1080x1920 display gives min(360, 640) = 360, spanCount 1080/360 = 3,
            // which needs no rounding, so thumbnails are 360. A 1000x1920 display gives 333,
            // spanCount 3, which rounds up to 4 because 1000/333.0 > 3, so thumbnails are 1000/4 =
            // 250.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            spanCount = display.getWidth() / thumbnailSize;
            // try to use whole screen width, but round up...
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount++;
            }
            // Recomputed so that spanCount thumbnails fill the display width with at most a few
            // leftover pixels.
            thumbnailSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case TYPE_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case TYPE_GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this);
            // Spacing decoration is added only for the grid layout.
            if (layoutType == TYPE_GRID) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // The banner loads even when no recycler view was found.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; without it the receiver would leak after
        // the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Note: If the request is cancelled, grantResults will be empty
            case 2: {
                // A cancelled request gives an empty grantResults, which falls to the denial
                // branch, so nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                } else {
                    // permission denied, do nothing
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter over the photo_index_files array, read once when the adapter is constructed; the
     * item count is that array's length, and each position also indexes the wallpaper and share
     * arrays.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private final LayoutInflater inflater;
        private ImageLoader thumbnailLoader = null;
        int photoFilesResId = R.array.Gallery102961_photo_index_files;
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoFilesResId);

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // One shared loader instance serves all thumbnail requests.
            thumbnailLoader = ImageLoader.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Tags the view with the requested path before loading. When the loader returns a
                // drawable straight away, it is shown and the tag is cleared. A null result leaves
                // the tag and the ThumbnailRequest, which names this view and path, in place.
                String photoRequestPath = "Gallery102961/gallery_667161_612866_102961/" + photoFiles[position];
                ThumbnailRequest photoRequest = new ThumbnailRequest(thumbnailHolder.thumbnail, photoRequestPath);
                thumbnailHolder.thumbnail.setTag(photoRequestPath);
                BitmapDrawable photoDrawable = thumbnailLoader
                        .loadDrawable(photoRequestPath, photoRequest);
                if (photoDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(photoDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same grid-entry layout is inflated for every view type.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(rootView);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The context-menu listener is registered only when at least one menu action is
                // allowed.
                if (wallpaperAllowed || shareAllowed) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a square of the size computed in onCreate, so
                    // columns fill the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // The tapped position is passed as the "index_position" extra. The detail class is
                // looked up by name at run time, and a ClassNotFoundException leaves the tap with
                // no effect.
                int index = getAdapterPosition();
                // switch to link-target class
                Class contentClass = null;
                try {
                    contentClass = Class.forName("com.ixrerix.tipscantik.Gallery102961_Content");
                    Intent contentIntent = new Intent(Gallery102961.this, contentClass);
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    contentIntent.putExtra("index_position", index);
                    Navigator.start(Gallery102961.this, contentIntent);
                } catch (ClassNotFoundException e) {
                    // fail silently
                }

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the item id of each menu entry, and the group ids 1 and 3
                // match the cases in onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);//groupId, itemId, order, title
                }
                if (shareAllowed) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);//groupId, itemId, order, title
                }
            }
        }
    }

    /**
     * Receives every ACTION_WALLPAPER_CHANGED broadcast, but shows the toast only while a direct
     * set from this activity is pending, then clears the flag so each pending set produces at most
     * one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
