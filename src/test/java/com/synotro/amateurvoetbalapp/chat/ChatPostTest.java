/*
 * Robolectric tests of posting to a live chat: text through the message screen, photos from the
 * camera or the gallery chooser, and stats through the stat screen. A further test saves a chat
 * photo to storage. Each test signs in, opens match m7's chat and starts a post screen from a chat
 * button. It then checks the stub server's state, meaning the message count and stored media, and
 * the rows of the updated or reopened chat. The stub data holds five messages, two of them m7's,
 * so a count of six means exactly one new post.
 */
package com.synotro.amateurvoetbalapp.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MessageActivity;
import com.synotro.amateurvoetbalapp.activities.StatActivity;
import com.synotro.amateurvoetbalapp.fragments.LatestLiveChatReportsFragment;
import com.wba.android.camera.app.WBACameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ChatPostTest extends ChatBase {

    @Test
    public void postTextOnceAndSeeItInTheOpenChatAndTheLatestChats() throws Exception {
        // With m7's messages gone, the chat opens with no rows and the store holds three messages;
        // after one post it must hold four, and m7 can only reappear in the latest chats list
        // through that post.
        state.messages.asList().removeIf(m -> m.getAsJsonObject().get("match_uid").getAsString().equals("m7"));
        registerForPushes();
        signIn();
        Activity chat = openChat(0);
        chat.findViewById(R.id.fragment_chat_live_button_message).performClick();
        Intent post = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MessageActivity.class.getName(), post.getComponent().getClassName());

        Activity message = Robolectric.buildActivity(MessageActivity.class, post).setup().get();
        ((EditText) message.findViewById(R.id.fragment_post_message_edittext_content)).setText("Hup De Club!");
        // Send is pressed twice on purpose; the count of four below proves that a double press
        // posts only once.
        shadowOf(message).clickMenuItem(R.id.action_message_send);
        shadowOf(message).clickMenuItem(R.id.action_message_send);
        waitFor(message::isFinishing);
        assertEquals("Message successfully posted", ShadowToast.getTextOfLatestToast());
        assertEquals(4, state.messages.size()); // posted once

        runStartedService(); // the server's push
        waitFor(() -> rows(chat).size() == 1);
        assertEquals("Hup De Club!", text(lastRow(chat)));
        // The user's own post, arriving while its chat is open, must not raise a notification.
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(Arrays.asList("m7", "m2"), matchUids(drawerList(LatestLiveChatReportsFragment.class)));
    }

    @Test
    public void postRefusedByTheServerShowsAnErrorAndCloses() throws Exception {
        signIn();
        Activity chat = openChat(2);
        chat.findViewById(R.id.fragment_chat_live_button_message).performClick();
        Activity message = Robolectric.buildActivity(MessageActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        // Removed after the message screen opened, so only the send itself is refused.
        state.users.remove("u1"); // the server answers 404
        ((EditText) message.findViewById(R.id.fragment_post_message_edittext_content)).setText("Hup!");
        shadowOf(message).clickMenuItem(R.id.action_message_send);
        waitFor(message::isFinishing);
        // Compared with the exact text the app shows.
        assertEquals("An error occourd, try again later", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the chat's photo button and returns the chooser that it starts for a result. */
    private static Intent photoChooser(Activity chat) {
        chat.findViewById(R.id.fragment_chat_live_button_photo).performClick();
        // The chooser is started for a result, so a test can later answer it with receiveResult.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    @Test
    public void takePhotoUploadsItAndTheChatShowsIt() throws Exception {
        signIn();
        Activity chat = openChat(2);
        Intent chooser = photoChooser(chat);
        // The chooser's first initial intent is the camera activity.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(WBACameraActivity.class.getName(), camera.getComponent().getClassName());

        // Setting up the camera activity is enough to start the upload; the wait below follows it
        // to the server.
        Robolectric.buildActivity(WBACameraActivity.class, camera).setup();
        waitFor(() -> state.messages.size() == 6);
        // More than 100 stored bytes shows that image data reached the server, not an empty body.
        assertTrue(state.media.values().iterator().next().length > 100);

        // Reopening with three rows puts the new photo message last.
        ImageView photo = (ImageView) lastRow(openChat(3)).findViewById(R.id.row_chat_live_imageview_media);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // the placeholder until the photo is loaded from the server
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
    }

    @Test
    public void photoPickedFromTheGalleryIsPostedAndACancelledPickIsNot() throws Exception {
        signIn();
        Activity chat = openChat(2);
        Intent chooser = photoChooser(chat);
        // A cancelled pick must post nothing; the stored media checked below must equal the picked
        // file's bytes.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        File picked = File.createTempFile("picked", ".png");
        // The stub server's avatar image is copied to a temp file, so the result carries a plain
        // file URI.
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/images/avatar.png"));
        Files.write(picked.toPath(), image);
        chooser = photoChooser(chat);
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> state.messages.size() == 6);
        assertArrayEquals(image, state.media.values().iterator().next());
    }

    @Test
    public void postGoalAndSeeItInTheChat() throws Exception {
        signIn();
        Activity chat = openChat(2);
        chat.findViewById(R.id.fragment_chat_live_button_stat).performClick();
        Activity stat = Robolectric.buildActivity(StatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The first stat in the stat list and then the first team; with player number 9, this
        // becomes the goal row checked below.
        tap((ListView) stat.findViewById(R.id.fragment_stat_dialog_list_stat), 0);
        tap((ListView) stat.findViewById(R.id.fragment_stat_list_team), 0);
        ((EditText) stat.findViewById(R.id.fragment_stat_dialog_edit)).setText("9");
        shadowOf(stat).clickMenuItem(R.id.action_stat_send);
        waitFor(stat::isFinishing);

        View goal = lastRow(openChat(3));
        // The row text is built from the player number and the team name.
        assertEquals("Nr. 9 van VV De Club 1 scoorde een goal.", text(goal));
        ImageView icon = (ImageView) goal.findViewById(R.id.row_chat_live_imageview_user_profile_image);
        assertEquals(R.drawable.goal, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savePhotoFromTheChatButNotAText() throws Exception {
        String url = context.getString(R.string.base_url) + "images/avatar.png";
        // A photo message from u2 is added straight to the server state, with media_url pointing
        // at the stub server's avatar, so m7's chat opens with three rows: its two stub messages
        // and this photo.
        state.messages.add(JsonParser.parseString("{\"uid\":\"msg9\",\"match_uid\":\"m7\",\"user_uid\":\"u2\",\"post_date\":\""
                + state.now() + "\",\"type\":\"\",\"message\":\"0\",\"player_name\":\"\",\"team_name\":\"\",\"media_url\":\"" + url + "\"}"));
        signIn();
        Activity chat = openChat(3);
        // Saving needs the bitmap in the image cache, so the test waits for the download first.
        waitFor(() -> UrlImageViewHelper.getCachedBitmap(url) != null);

        // Row 0 is not a photo, so tapping it must open no dialog.
        tap(chatList(chat), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(chatList(chat), 2);
        // Confirming the dialog saves the photo, and idling runs the queued work that shows the
        // toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Afbeelding in gallery opgeslagen", ShadowToast.getTextOfLatestToast());
        // The photo lands in a folder named after the club under external storage; exactly one
        // non-empty file is expected there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "VV De Club").listFiles();
        assertEquals(1, saved.length);
        assertNotEquals(0, saved[0].length());
    }
}
