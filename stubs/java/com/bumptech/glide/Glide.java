// Stand-in for Glide: one request at a time, from with(Context) to into(ImageView). It decodes a
// file or an http(s) image on one loader thread (Robolectric's native graphics can abort when two
// threads decode first at once), then shows it on the main thread, telling the listener, or shows
// the error image when it can't be had.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private Object model;
    private int placeholderId;
    private int errorId;
    private RequestListener<Drawable> listener;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(Uri uri) {
        model = uri;
        return this;
    }

    public Glide load(String pathOrUrl) {
        model = pathOrUrl;
        return this;
    }

    public Glide placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public Glide error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public Glide listener(RequestListener<Drawable> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the placeholder at once, and the picture or the error image when the load ends.
     */
    public void into(final ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Earlier loads into the same view are not cancelled, so the last to finish is shown;
        // Glide clears the view's previous request first.
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is cached and the full-size image is decoded, whereas Glide caches and
                // downsamples to the view's size.
                Bitmap bitmap = null;
                GlideException failure = null;
                String source = String.valueOf(model);
                try {
                    if (source.startsWith("http://") || source.startsWith("https://")) {
                        try (InputStream in = new URL(source).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
                    }
                    if (bitmap == null) {
                        failure = new GlideException("Cannot decode " + source);
                    }
                } catch (Exception e) {
                    failure = new GlideException(e.toString());
                }
                final Bitmap loaded = bitmap;
                final GlideException error = failure;
                final DataSource dataSource = source.startsWith("http") ? DataSource.REMOTE : DataSource.LOCAL;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            Drawable drawable = new BitmapDrawable(view.getResources(), loaded);
                            // The target is always null and isFirstResource always true, unlike
                            // Glide, which passes the real target.
                            if (listener == null || !listener.onResourceReady(drawable, model, null, dataSource, true)) {
                                view.setImageDrawable(drawable);
                            }
                        } else if ((listener == null || !listener.onLoadFailed(error, model, null, true)) && errorId != 0) {
                            view.setImageResource(errorId);
                        }
                    }
                });
            }
        });
    }
}
