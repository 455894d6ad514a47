package com.synotro.amateurvoetbalapp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;

import org.junit.Test;

import java.util.List;

public class ChatLiveTest extends ChatBase {

    @Test
    public void chatShowsItsMessages() throws Exception {
        signIn();
        Activity chat = openChat(2);
        assertEquals("VV De Club 1", ((TextView) chat.findViewById(R.id.fragment_chat_live_home_team)).getText().toString());

        List<View> rows = rows(chat);
        assertEquals(2, rows.size());
        assertTrue(((TextView) rows.get(0).findViewById(R.id.row_chat_live_textview_message_header)).getText().toString().startsWith("Jan - "));
        assertEquals("Vanmiddag thuis tegen SV Oranje, kom kijken!", text(rows.get(0)));
        assertEquals("Nr. 7 van VV De Club 1 nam een hoekschop.", text(rows.get(1)));
        ImageView icon = (ImageView) rows.get(1).findViewById(R.id.row_chat_live_imageview_user_profile_image);
        assertEquals(R.drawable.icon_corner, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
