/*
 * Robolectric tests of push handling: chat posts by other users become notifications, and club
 * announcements become a dialog on the main screen. The notification helper posts through
 * ApiMessage as another user and runs the push service that the post started. It waits for the
 * notification manager to change and returns the new notification; assertChat and largeIcon then
 * unpack its tap intent and icon. The announcement test pushes intents directly and follows the
 * message through the shared preferences into the dialog and back out.
 */
package com.synotro.amateurvoetbalapp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.MessageActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PushTest extends ChatBase {

    @Test
    public void chatItemsPostedByOthersGiveNotificationsThatOpenTheChat() throws Exception {
        registerForPushes();
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // u2 posts in m7, so the title is the poster's name.
        Notification text = notification(api -> api.postMessage(key, "m7", "u2", "Hup!"));
        assertEquals("Piet", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hup!", text.extras.getString(Notification.EXTRA_TEXT));
        // largeIcon walks back to the unscaled bitmap, so 64 pixels is the avatar's own width.
        assertEquals(64, largeIcon(text).getWidth()); // the avatar from the server
        assertChat(text.contentIntent);
        // The first action is the reply, which opens the message screen for m7 with both the match
        // uid and the match itself.
        Intent reply = shadowOf(text.actions[0].actionIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("m7", reply.getStringExtra("matchUid"));
        assertEquals("m7", ((Match) reply.getSerializableExtra("item")).getUid());

        byte[] image = Files.readAllBytes(Paths.get("stubs/server/images/avatar.png"));
        Notification photo = notification(api -> api.postMessageWithMedia(key, "m7", "u3", image));
        assertEquals(64, ((Bitmap) photo.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // The posted photo becomes the big picture, while the large icon falls back to the player
        // icon.
        assertEquals(R.drawable.icon_player, shadowOf(largeIcon(photo)).getCreatedFromResId()); // no picture
        assertChat(photo.contentIntent);

        Notification goal = notification(api -> api.postMessageWithStat(key, "m7", "u2", "VV De Club 1", "9", "1"));
        assertEquals("Goal", goal.extras.getString(Notification.EXTRA_TITLE));
        // Unlike the chat row, the notification text starts at the player number.
        assertEquals("9 van VV De Club 1 scoorde een goal.", goal.extras.getString(Notification.EXTRA_TEXT));
        assertChat(goal.contentIntent);
    }

    @Test
    public void statNotificationsOfTwoMatchesEachOpenTheirOwnChatAndReply() throws Exception {
        registerForPushes();
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        Notification m7 = notification(api -> api.postMessageWithStat(key, "m7", "u2", "VV De Club 1", "9", "1"));
        // Two stat posts go to different matches, and each notification must keep its own match,
        // so their tap intents cannot collapse into one.
        Notification m8 = notification(api -> api.postMessageWithStat(key, "m8", "u2", "VV De Club A1", "4", "2"));
        assertChat(m7.contentIntent);
        assertEquals("m8", ((Match) shadowOf(m8.contentIntent).getSavedIntent().getSerializableExtra("item")).getUid());
        Intent reply = shadowOf(m7.actions[0].actionIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("m7", reply.getStringExtra("matchUid"));
    }

    @Test
    public void announcementShowsInTheMainScreenDialog() throws Exception {
        signIn();
        // The announcement carries a url, which gives the dialog an open button.
        push(new Intent().putExtra("message", "Training gaat niet door").putExtra("url", "http://localhost/x"));
        // The main screen reads the announcement from the preferences, so the test waits until it
        // is stored there.
        waitFor(() -> !prefs().getString("com.synotro.amateurvoetbalapp.push.message", "").isEmpty());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Training gaat niet door", shadowOf(dialog).getMessage().toString());
        // The positive button opens the url and clears the stored message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/x", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("", prefs().getString("com.synotro.amateurvoetbalapp.push.message", ""));

        // Without a url, the positive button is hidden and only the negative one dismisses the
        // dialog and clears the message.
        push(new Intent().putExtra("message", "Kantine open"));
        waitFor(() -> !prefs().getString("com.synotro.amateurvoetbalapp.push.message", "").isEmpty());
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kantine open", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs().getString("com.synotro.amateurvoetbalapp.push.message", ""));
    }

    /** Another user's post to the server; returns the one notification that its push posts. */
    private Notification notification(Consumer<ApiMessage> post) throws InterruptedException {
        // Snapshot of the notifications before the post, used afterwards to pick out the new one.
        List<Notification> before = new ArrayList<>(notifications());
        ApiMessage api = new ApiMessage(context.getString(R.string.base_url));
        // An empty callback, because the post's answer is not needed here.
        api.addCallback(response -> { });
        post.accept(api);
        runStartedService();
        // A new notification raises the count, while one that replaces an earlier notification
        // leaves the count unchanged but drops an old entry; either change ends the wait.
        waitFor(() -> notifications().size() > before.size() || !notifications().containsAll(before));
        assertNull(shadowOf((Application) context).peekNextStartedService()); // pushed once
        List<Notification> added = new ArrayList<>(notifications());
        added.removeAll(before);
        // Only the first added notification is returned.
        return added.get(0);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The bitmap the notification's large icon was made from (the framework scales it down). */
    private static Bitmap largeIcon(Notification n) {
        // The bitmap inside the notification's Icon is read by calling getBitmap through
        // reflection.
        Bitmap icon = ReflectionHelpers.callInstanceMethod(n.getLargeIcon(), "getBitmap");
        // Each scaled copy records the bitmap it was made from, so following the chain ends at the
        // original.
        while (shadowOf(icon).getCreatedFromBitmap() != null) {
            icon = shadowOf(icon).getCreatedFromBitmap();
        }
        return icon;
    }

    private static void assertChat(PendingIntent tap) {
        Intent chat = shadowOf(tap).getSavedIntent();
        assertEquals(ChatLiveActivity.class.getName(), chat.getComponent().getClassName());
        // Every tapped notification in these tests must open m7's chat.
        assertEquals("m7", ((Match) chat.getSerializableExtra("item")).getUid());
    }
}
