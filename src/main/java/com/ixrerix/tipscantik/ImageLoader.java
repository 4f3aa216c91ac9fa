package com.ixrerix.tipscantik;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the app's photos from its assets off the main thread and keeps each one once loaded.
 */
public final class ImageLoader {
    private static ImageLoader instance;
    private final Context context;
    private final Map<String, BitmapDrawable> cache = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * @return The one loader of the app.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the loaded photo at an asset path, or null after starting to load it; the request
     * then gets it on the main thread. A photo that cannot be read is not handed on.
     */
    public BitmapDrawable loadDrawable(final String path, final ThumbnailRequest request) {
        BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context.getAssets(), path);
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                            cache.put(path, drawable);
                            request.onLoaded(drawable);
                        }
                    });
                }
            }
        });
        return null;
    }

    private static Bitmap decode(AssetManager assets, String path) {
        try (InputStream inputStream = assets.open(path)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            return null;
        }
    }
}
