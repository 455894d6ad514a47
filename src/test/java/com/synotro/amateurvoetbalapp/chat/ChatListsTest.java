/*
 * Robolectric tests of the two match lists that the main screen's drawer opens: the live chats and
 * the latest live chat reports. Each test signs in, reaches a list and compares the match uids it
 * shows with the expected stub matches. Some tests then open a chat from a row. Two tests remove
 * the stored club settings just before a list reads them. One test holds the stub server's monitor
 * so that the screen is destroyed before the list's answer arrives.
 */
package com.synotro.amateurvoetbalapp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.fragments.ChatLiveListFragment;
import com.synotro.amateurvoetbalapp.fragments.LatestLiveChatReportsFragment;

import com.synotro.clubserver.ClubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class ChatListsTest extends ChatBase {

    @Test
    public void liveChatsListTodaysMatchesAndOpenTheChat() throws Exception {
        signIn();
        ListView list = drawerList(ChatLiveListFragment.class);
        assertEquals(Arrays.asList("m7"), matchUids(list)); // m6, today too, is cancelled
        Intent chat = tap(list, 0);
        assertEquals(ChatLiveActivity.class.getName(), chat.getComponent().getClassName());
        // The live list opens a chat with showButtons true, so the user may post; the latest list
        // passes false, and its chat hides the bottom bar.
        assertTrue(chat.getBooleanExtra("showButtons", false));
        assertEquals(2, rows(openChat(chat, 2)).size());
    }

    @Test
    public void latestLiveChatsListMatchesWithMessagesReadOnly() throws Exception {
        signIn();
        ListView list = drawerList(LatestLiveChatReportsFragment.class);
        assertEquals(Arrays.asList("m7", "m2"), matchUids(list));
        // Row 1 is m2, the second entry in the expected order m7, m2.
        Intent chat = tap(list, 1);
        assertFalse(chat.getBooleanExtra("showButtons", true));
        Activity readOnly = openChat(chat, 3);
        assertEquals(View.GONE, readOnly.findViewById(R.id.fragment_chat_live_rl_bottom).getVisibility());
    }

    /** Taps the live chats in the drawer of the main screen; the list then asks for its matches. */
    private static ListFragment tapLiveChats(MainActivity main) {
        // Each drawer row carries its fragment class as a tag under R.fraction.fragment_class;
        // every row tagged with ChatLiveListFragment gets an item click.
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        List<View> items = rows(drawer);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTag(R.fraction.fragment_class) == ChatLiveListFragment.class) {
                drawer.performItemClick(items.get(i), i, i);
            }
        }
        // Idling the main looper runs the pending fragment transaction; without it,
        // findFragmentById below would not yet see the live chats fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void liveChatsListWithoutStoredClubSettings() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removed after the main screen was set up but before the list opens, so the list itself
        // must load without club settings.
        prefs().edit().remove("com.synotro.amateurvoetballapp.club.settings").commit();
        ListFragment list = tapLiveChats(main);
        // The matches arrive asynchronously, and the adapter stays null until then.
        waitFor(() -> list.getListView().getAdapter() != null);
        assertEquals(Arrays.asList("m7"), matchUids(list.getListView()));
    }

    @Test
    public void liveChatsListLeftBeforeItsMatchesArrive() throws Exception {
        signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        synchronized (ClubServer.get()) { // the server answers once the screen is gone
            tapLiveChats(main.get());
            // The screen is paused, stopped and destroyed while the monitor is still held, so the
            // list's answer can only arrive after the screen is gone; the test passes if that late
            // answer throws nothing.
            main.pause().stop().destroy();
        }
        m7(); // a later answer: the list's has come too
    }

    @Test
    public void latestLiveChatsListShowsWithoutClubSettings() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestLiveChatReportsFragment latest = new LatestLiveChatReportsFragment();
        // commit() only schedules the transaction, so the removal on the next line still happens
        // before the fragment is created.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, latest).commit();
        prefs().edit().remove("com.synotro.amateurvoetballapp.club.settings").commit(); // read as the list opens
        waitFor(() -> latest.getView() != null && latest.getListView().getAdapter() != null);
        assertEquals(Arrays.asList("m7", "m2"), matchUids(latest.getListView()));
    }
}
