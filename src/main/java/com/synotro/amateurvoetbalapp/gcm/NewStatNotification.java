/*
 * Posts a notification for a match event, such as a card, goal or substitution, choosing an icon
 * and a Dutch title and sentence from the message type. No download is needed: icons come from
 * bundled drawables, and notify builds and posts the notification synchronously. On ECLAIR and
 * later each post gets its own id recorded in sPostedIds, so event notifications stack, and cancel
 * removes all recorded ids under this class's tag.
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewStatNotification {

    /**
     * Differs from NewMessageNotification's tag, so cancelling chat notifications there leaves
     * event notifications here untouched, and the reverse.
     */
    private static final String NOTIFICATION_TAG = "NewMessage2";

    /**
     * Exact, case-sensitive values that notify compares the message type against; SUBSTITUTE
     * matches "Substitution".
     */
    private static final String RED_CARD = "RedCard";
    private static final String YELLOW_CARD = "YellowCard";
    private static final String PENALTY = "Penalty";
    private static final String CORNER = "Corner";
    private static final String FREE_KICK = "FreeKick";
    private static final String GOAL = "Goal";
    private static final String INJURY = "Injury";
    private static final String SUBSTITUTE = "Substitution";

    /**
     * Ids of the posted stat notifications, so cancel can remove them.
     */
    private static final List<Integer> sPostedIds = new CopyOnWriteArrayList<Integer>();

    /**
     * The match must have a non-null uid, because that uid's hash becomes the request code for
     * both PendingIntents.
     */
    public static void notify(final Context context, final Message message, final int number, final Match match) {

        Resources res = context.getResources();

        // The launcher icon is the default large icon and stays in place when the type matches
        // none of the known values.
        Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
        String text = null;
        String tickerText = null;
        String title = null;


        // type.equals is called on the message's value, so a null type throws
        // NullPointerException. Any unlisted type leaves title, text and ticker null, and a
        // notification is still posted with the launcher icon.
        String type = message.getType();

        // Each branch builds its sentence from the player name, the word van, the team name and an
        // event phrase; a goal by player P of team T reads "P van T scoorde een goal.". Text and
        // ticker always get the same string.
        if (type.equals(YELLOW_CARD)){
            picture = BitmapFactory.decodeResource(res, R.drawable.icon_yellowcard);
            title = "Gele kaart";
            text = message.getPlayerName()+" van "+message.getTeamName()+" kreeg een gele kaart.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" kreeg een gele kaart.";

        }else if (type.equals(RED_CARD)){
            title = "Rode kaart";
            picture = BitmapFactory.decodeResource(res, R.drawable.icon_redcard);
            text = message.getPlayerName()+" van "+message.getTeamName()+" kreeg een rode kaart.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" kreeg een rode kaart.";

        }else if (type.equals(PENALTY)){
            title = "Penalty";
            picture = BitmapFactory.decodeResource(res, R.drawable.icon_penalty);
            text = message.getPlayerName()+" van "+message.getTeamName()+" nam een penalty.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" nam een penalty.";
        }else if (type.equals(CORNER)){
            title = "Hoekschop";
            picture = BitmapFactory.decodeResource(res, R.drawable.icon_corner);
            text = message.getPlayerName()+" van "+message.getTeamName()+" nam een hoekschop.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" nam een hoekschop.";
        }else if (type.equals(FREE_KICK)){
            title = "Vrije trap";
            picture = BitmapFactory.decodeResource(res, R.drawable.icon_freekick);
            text = message.getPlayerName()+" van "+message.getTeamName()+" nam een vrije trap.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" nam een vrije trap.";

        }else if (type.equals(GOAL)){
            title = "Goal";
            picture = BitmapFactory.decodeResource(res, R.drawable.goal);
            text = message.getPlayerName()+" van "+message.getTeamName()+" scoorde een goal.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" scoorde een goal.";
        }else if (type.equals(SUBSTITUTE)){
            title = "Wissel";
            picture = BitmapFactory.decodeResource(res, R.drawable.icon_substitue);
            text = message.getPlayerName()+" van "+message.getTeamName()+" kwam het veld in.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" kwam het veld in.";
        }else if (type.equals(INJURY)){
            title = "Blessure";
            picture = BitmapFactory.decodeResource(res, R.drawable.icon_injury);
            text = message.getPlayerName()+" van "+message.getTeamName()+" raakte geblaseerd.";
            tickerText = message.getPlayerName()+" van "+message.getTeamName()+" raakte geblaseerd.";
        }

        // Tapping opens the live chat screen for this match; reply opens the message screen.
        Intent messageIntent = new Intent(context.getApplicationContext(), ChatLiveActivity.class);
        Intent replyIntent = new Intent(context.getApplicationContext(), MessageActivity.class);

        messageIntent.putExtra("item", match);
        replyIntent.putExtra("item", match);
        // The reply screen also receives the match uid separately under "matchUid".
        replyIntent.putExtra("matchUid", match.getUid());
        // One request code per match, so stacked notifications of other matches keep their own
        // extras.
        int requestCode = match.getUid().hashCode();


        // Both PendingIntents share requestCode but target different activities, so they stay
        // distinct; FLAG_UPDATE_CURRENT refreshes their extras when another event of the same
        // match arrives.
        android.support.v4.app.NotificationCompat.Builder builder =
                new android.support.v4.app.NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_DEFAULT)
                        .setLargeIcon(picture)
                        .setTicker(tickerText)
                        .setNumber(number)
                        .setContentIntent(
                                PendingIntent.getActivity(
                                        context,
                                        requestCode,
                                        messageIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT))

                        .addAction(
                                R.drawable.ic_action_stat_reply,
                                res.getString(R.string.new_message_notification_reply_button_title),
                                PendingIntent.getActivity(
                                        context,
                                        requestCode,
                                        replyIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true);


        // The two-argument call resolves to the private overload, which picks the id.
        notify(context, builder.build());

    }




    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From ECLAIR on, each post gets a new id from the low 32 bits of System.nanoTime,
        // possibly negative, so several events stack. Earlier releases reuse the tag's hash as one
        // id, so there each event replaces the last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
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
            // Iterating the copy-on-write list walks a snapshot, so a post arriving during the
            // loop raises no ConcurrentModificationException; the list is cleared afterwards so
            // ids are not cancelled twice.
            for (int id : sPostedIds) {
                nm.cancel(NOTIFICATION_TAG, id);
            }
            sPostedIds.clear();
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
