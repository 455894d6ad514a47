/*
 * Posts a notification for a chat message that carries an image. The sender's profile picture
 * becomes the large icon and the message's media becomes the big picture. notify starts two
 * separate downloads. Each callback fills one slot of a shared single-element array and then calls
 * realNotify, which builds and posts only when both slots are non-null. On ECLAIR and later each
 * post gets a fresh id recorded in sPostedIds, and cancel removes every recorded id under this
 * tag.
 */
package com.synotro.amateurvoetbalapp.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;
import com.synotro.amateurvoetbalapp.utils.BitmapFetcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewImageNotification {

    /**
     * Paired with a per-post id, so cancel here affects only image notifications and not those of
     * the other notification classes.
     */
    private static final String NOTIFICATION_TAG = "NewImage";

    /**
     * Ids of the posted image notifications, so cancel can remove them.
     */
    private static final List<Integer> sPostedIds = new CopyOnWriteArrayList<Integer>();



    public static void notify(final Context context, final Message message, final int number, final Match match) {

        final Resources res = context.getResources();
        // One-element arrays serve as writable holders for the anonymous callbacks, because
        // captured locals must be final; each callback writes one slot and reads both.
        final Bitmap[] picture = {null};
        final Bitmap[] contentPicture = {null};


        BitmapFetcher mediaFetcher = new BitmapFetcher();
        // A null bitmap, from a failed or absent download, is replaced by the bundled player icon,
        // so this slot is always filled and the notification can still appear.
        mediaFetcher.DownloadBitmap(message.getMediaUrl(), new BitmapFetcher.Callback() {
            @Override
            public void done(Bitmap bitmap) {
                if (bitmap != null) {
                    contentPicture[0] = bitmap;
                } else {
                    contentPicture[0] = BitmapFactory.decodeResource(res, R.drawable.icon_player);

                }
                realNotify(context,message, number, picture[0], contentPicture[0], match);
            }
        });

        BitmapFetcher profilePictureFetcher = new BitmapFetcher();
        // Same pattern for the profile picture, which is scaled to a 240 by 240 square without
        // filtering before it is used as the large icon.
        profilePictureFetcher.DownloadBitmap(message.getUserProfilePicture(), new BitmapFetcher.Callback() {
            @Override
            public void done(Bitmap bitmap) {
                if (bitmap != null) {
                    picture[0] = Bitmap.createScaledBitmap(bitmap, 240, 240, false);
                } else {
                    picture[0] = BitmapFactory.decodeResource(res, R.drawable.icon_player);

                }
                realNotify(context,message, number, picture[0], contentPicture[0], match);
            }
        });



    }

    /**
     * Both download callbacks call this with the current slot values; a call that sees either slot
     * still empty does nothing, so the notification is built only after both callbacks have stored
     * a bitmap.
     */
    private static void realNotify(Context context, Message message, int number, Bitmap picture, Bitmap contentPicture, Match match) {

        // Only shown once both the profile picture and the media image are available.
        if (picture != null &&  contentPicture != null) {

            String tickerText = message.getMessage();

            String title = message.getUser();


            // Tapping opens the live chat screen for this match; one request code per match, so
            // stacked notifications of other matches keep their own extras.
            Intent resultIntent = new Intent(context.getApplicationContext(), ChatLiveActivity.class);
            resultIntent.putExtra("item", match);

            // The collapsed view shows the sender and the profile picture; when expanded,
            // BigPictureStyle shows the media image under a fixed summary line. Auto cancel
            // removes the notification once it is tapped.
            android.support.v4.app.NotificationCompat.Builder builder =
                    new android.support.v4.app.NotificationCompat.Builder(context)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_DEFAULT)
                            .setLargeIcon(picture)
                            .setTicker(tickerText)
                            .setNumber(number)
                            .setContentIntent(
                                    PendingIntent.getActivity(
                                            context,
                                            match.getUid().hashCode(),
                                            resultIntent,

                                            PendingIntent.FLAG_UPDATE_CURRENT))
                            .setAutoCancel(true)
                            .setStyle(new android.support.v4.app.NotificationCompat.BigPictureStyle()
                                    .bigPicture(contentPicture)
                                    .setBigContentTitle(title)
                                    .setSummaryText("Team-A vs Team-B"));
            // The two-argument call resolves to the private overload below, not to the public
            // entry point.
            notify(context, builder.build());
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From ECLAIR on, the tag-and-id form is used; earlier releases fall back to the tag's
        // hash as one fixed id, so each post there replaces the last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Casting System.nanoTime to int keeps only its low 32 bits, which may be negative; a
            // new id per post lets image notifications stack, and recording it lets cancel find
            // them.
            int id = (int) System.nanoTime();
            sPostedIds.add(id);
            nm.notify(NOTIFICATION_TAG, id, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }


    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a concurrent post during the
            // loop raises no ConcurrentModificationException.
            for (int id : sPostedIds) {
                nm.cancel(NOTIFICATION_TAG, id);
            }
            // Clearing afterwards stops the list from growing across cancel calls and stops
            // already-cancelled ids from being cancelled again.
            sPostedIds.clear();
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
