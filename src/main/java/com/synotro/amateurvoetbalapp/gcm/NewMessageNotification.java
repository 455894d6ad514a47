/*
 * Posts a text notification for a new chat message, with the sender's profile picture, an expanded
 * big-text view and a reply action. The public notify starts one profile-picture download and
 * builds and posts everything inside its callback, so nothing appears until that download
 * completes or fails. Every post uses the same tag and id 0, so a new message replaces the
 * previous notification, and cancel removes that single slot.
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
import com.synotro.amateurvoetbalapp.activities.MessageActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;
import com.synotro.amateurvoetbalapp.utils.BitmapFetcher;

public class NewMessageNotification {

    /**
     * Paired with the fixed id 0; it differs from the tags of the other notification classes, so
     * their notifications are kept apart from this one.
     */
    private static final String NOTIFICATION_TAG = "NewMessage";

    public static void notify(final Context context, final Message message, final Match match, final int number) {

        final Resources res = context.getResources();
        final Bitmap[] picture = {null};

        BitmapFetcher bitmapFetcher = new BitmapFetcher();
        bitmapFetcher.DownloadBitmap(message.getUserProfilePicture(), new BitmapFetcher.Callback() {
            @Override
            public void done(Bitmap bitmap) {
                // A null bitmap falls back to the bundled player icon, so the notification is
                // posted even when the download fails; a downloaded picture is scaled to 240 by
                // 240 without filtering.
                if (bitmap != null) {
                    picture[0] = Bitmap.createScaledBitmap(bitmap, 240, 240, false);
                } else {
                    picture[0] = BitmapFactory.decodeResource(res, R.drawable.icon_player);

                }

                String tickerText = message.getMessage();

                String title = message.getUser();
                String text = message.getMessage();


                // Both target activities receive the match under "item"; the reply screen also
                // receives the match uid separately under "matchUid".
                Intent messageIntent = new Intent(context.getApplicationContext(), ChatLiveActivity.class);
                Intent replyIntent = new Intent(context.getApplicationContext(), MessageActivity.class);
                messageIntent.putExtra("item", match);
                replyIntent.putExtra("item", match);
                replyIntent.putExtra("matchUid",match.getUid());


                // Both PendingIntents use request code 0 but name different activities, so the
                // system keeps them distinct. With FLAG_UPDATE_CURRENT each new message rewrites
                // the stored extras with its own match, so the single surviving notification opens
                // the newest message's match.
                android.support.v4.app.NotificationCompat.Builder builder =
                        new android.support.v4.app.NotificationCompat.Builder(context)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_DEFAULT)
                                .setLargeIcon(picture[0])
                                .setTicker(tickerText)
                                .setNumber(number)
                                .setContentIntent(
                                        PendingIntent.getActivity(
                                                context,
                                                0,
                                                messageIntent,
                                                PendingIntent.FLAG_UPDATE_CURRENT))
                                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                                        .bigText(text)
                                        .setBigContentTitle(title)
                                        .setSummaryText("New message"))
                                .addAction(
                                        R.drawable.ic_action_stat_reply,
                                        res.getString(R.string.new_message_notification_reply_button_title),
                                        PendingIntent.getActivity(
                                                context,
                                                0,
                                                replyIntent,
                                                PendingIntent.FLAG_UPDATE_CURRENT))
                                .setAutoCancel(true);

                // Qualified with the class name because, inside the anonymous callback, the bare
                // name notify resolves to the inherited Object.notify methods, which hide the
                // outer static overloads.
                NewMessageNotification.notify(context, builder.build());
            }
        });


    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From ECLAIR on, the post goes under the tag and id 0; earlier releases use the tag's
        // hash as the id. Either way one slot is reused by every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }


    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Cancels the one slot that notify uses, taking the same branch on the platform
            // version.
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
