package com.synotro.amateurvoetbalapp.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.synotro.amateurvoetbalapp.activities.SplashAndSponsorActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.clubserver.ClubState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends ChatBase {

    @Test
    public void registrationGivesTheServerTheDevicesPushToken() throws Exception {
        Robolectric.buildActivity(SplashAndSponsorActivity.class).setup();
        runStartedService();
        String unique = prefs().getString("com.synotro.amateurvoetbalapp.unique_identifier", null);
        waitFor(() -> !prefs().getString("com.synotro.amateurvoetbalapp.push_token", "").isEmpty()
                && prefs().getString("com.synotro.amateurvoetbalapp.push_token", "").equals(
                        ClubState.str(state.devices.getAsJsonObject(unique), "token")));
    }

    @Test
    public void chatPushesGiveNotificationsThatOpenTheChat() throws Exception {
        String avatar = context.getString(R.string.base_url) + "images/avatar.png";
        Notification text = notification(chatPush("", "Hup!", null, avatar));
        assertEquals("Jan", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hup!", text.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(64, largeIcon(text).getWidth()); // the avatar from the server
        assertChat(text.contentIntent);
        Intent reply = shadowOf(text.actions[0].actionIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("m7", reply.getStringExtra("matchUid"));
        assertEquals("m7", ((Match) reply.getSerializableExtra("item")).getUid());

        Notification photo = notification(chatPush("", "0", avatar, ""));
        assertEquals(64, ((Bitmap) photo.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(R.drawable.icon_player, shadowOf(largeIcon(photo)).getCreatedFromResId()); // no picture
        assertChat(photo.contentIntent);

        Notification goal = notification(chatPush("Goal", "", null, ""));
        assertEquals("Goal", goal.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("9 van VV De Club 1 scoorde een goal.", goal.extras.getString(Notification.EXTRA_TEXT));
        assertChat(goal.contentIntent);
    }

    @Test
    public void announcementShowsInTheMainScreenDialog() throws Exception {
        signIn();
        push(new Intent().putExtra("message", "Training gaat niet door").putExtra("url", "http://localhost/x"));
        waitFor(() -> !prefs().getString("com.synotro.amateurvoetbalapp.push.message", "").isEmpty());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Training gaat niet door", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/x", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("", prefs().getString("com.synotro.amateurvoetbalapp.push.message", ""));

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

    /** Sends the push and returns the notification it posts. */
    private Notification notification(Intent push) throws InterruptedException {
        List<Notification> before = new ArrayList<>(notifications());
        push(push);
        waitFor(() -> notifications().size() > before.size() || !notifications().containsAll(before));
        List<Notification> added = new ArrayList<>(notifications());
        added.removeAll(before);
        return added.get(0);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The bitmap the notification's large icon was made from (the framework scales it down). */
    private static Bitmap largeIcon(Notification n) {
        Bitmap icon = ReflectionHelpers.callInstanceMethod(n.getLargeIcon(), "getBitmap");
        while (shadowOf(icon).getCreatedFromBitmap() != null) {
            icon = shadowOf(icon).getCreatedFromBitmap();
        }
        return icon;
    }

    private static void assertChat(PendingIntent tap) {
        Intent chat = shadowOf(tap).getSavedIntent();
        assertEquals(ChatLiveActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("m7", ((Match) chat.getSerializableExtra("item")).getUid());
    }
}
