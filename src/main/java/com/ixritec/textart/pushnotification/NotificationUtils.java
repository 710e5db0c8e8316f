/*
 * Builds and posts one notification per call on the templates channel and registers that channel
 * each time. A tap opens the caller's intent. The picture is downloaded synchronously before
 * posting; if the download fails, the notification is posted without it.
 */
package com.ixritec.textart.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixritec.textart.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Posts the app's push notifications on its own channel.
 */
public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Channel id shared by every notification posted here; "Templates" is the name users see.
     */
    static final String CHANNEL_ID = "templates";
    private final Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Shows title and message, dated timeStamp (epoch milliseconds), with the picture at imageUrl
     * as a big picture when it can be fetched. A tap starts intent. Fetches on the calling thread.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an id that already exists does not create a second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Templates", NotificationManager.IMPORTANCE_DEFAULT));

        // With request code 0 and FLAG_UPDATE_CURRENT, a later notification's equal intent
        // replaces the extras of the earlier pending intent; FLAG_IMMUTABLE stops the receiver
        // from filling it in.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // timeStamp must parse as a decimal long, or NumberFormatException is thrown before
        // anything is posted.
        Notification.Builder builder = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(Long.parseLong(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Bitmap picture = null;
        // Any failure, such as a null or malformed URL or an unreadable stream, is logged and
        // leaves picture null.
        try (InputStream in = new URL(imageUrl).openStream()) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "Image not fetched: " + e.getMessage());
        }
        // decodeStream also returns null for data it cannot decode, which likewise drops the
        // picture.
        if (picture != null) {
            builder.setLargeIcon(picture)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        }
        // The id is the current milliseconds truncated to 32 bits, so notifications posted at
        // different moments normally get different ids and do not replace one another.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
