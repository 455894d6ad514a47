/*
 * Robolectric tests that open a live chat and check what it shows and what its stat button starts.
 * One test reads the home team, the two stub messages with their poster and the stat icon. The
 * other drives the activity lifecycle by hand, removing the club settings after create and before
 * the later stages. It then checks that the stat screen still receives the user's uid.
 */
package com.synotro.amateurvoetbalapp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ChatLiveTest extends ChatBase {

    @Test
    public void chatShowsItsMessages() throws Exception {
        signIn();
        Activity chat = openChat(2);
        assertEquals("VV De Club 1", ((TextView) chat.findViewById(R.id.fragment_chat_live_home_team)).getText().toString());

        List<View> rows = rows(chat);
        assertEquals(2, rows.size());
        // The header begins with the poster's name followed by " - ".
        assertTrue(((TextView) rows.get(0).findViewById(R.id.row_chat_live_textview_message_header)).getText().toString().startsWith("Jan - "));
        assertEquals("Vanmiddag thuis tegen SV Oranje, kom kijken!", text(rows.get(0)));
        assertEquals("Nr. 7 van VV De Club 1 nam een hoekschop.", text(rows.get(1)));
        ImageView icon = (ImageView) rows.get(1).findViewById(R.id.row_chat_live_imageview_user_profile_image);
        // A stat message row shows the icon of its stat in place of a profile image; here that
        // stat is a corner kick.
        assertEquals(R.drawable.icon_corner, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatWithoutStoredClubSettingsShowsItsMessagesAndPostsAsTheUser() throws Exception {
        signIn();
        Intent intent = new Intent(context, ChatLiveActivity.class).putExtra("item", m7()).putExtra("showButtons", true);
        // Only create() runs here; the remaining lifecycle steps follow the removal on the next
        // line.
        ActivityController<ChatLiveActivity> created = Robolectric.buildActivity(ChatLiveActivity.class, intent).create();
        prefs().edit().remove("com.synotro.amateurvoetballapp.club.settings").commit(); // before the chat reads them
        Activity chat = created.start().postCreate(null).resume().visible().get();
        waitFor(() -> rows(chat).size() == 2);
        chat.findViewById(R.id.fragment_chat_live_button_stat).performClick();
        assertEquals("u1", shadowOf(chat).getNextStartedActivity().getStringExtra("userUid"));
    }
}
