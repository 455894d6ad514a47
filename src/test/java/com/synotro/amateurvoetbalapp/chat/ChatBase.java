package com.synotro.amateurvoetbalapp.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.GcmIntentService;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.SplashAndSponsorActivity;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.gcm.GcmBroadcastReceiver;
import com.synotro.amateurvoetbalapp.net.dao.ClubDAO;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.clubserver.ClubState;

import org.junit.After;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A signed-in user (u1), the screens of the live chat, and pushes as the push service sends them. */
abstract class ChatBase extends ServerTest {

    /** Chats left open by a test would otherwise keep getting the pushes of the next one. */
    @After
    public void closeChats() {
        GcmIntentService.removeOnMessageReceivedListener();
    }

    protected void signIn() throws InterruptedException {
        await(new Reply<ClubSettings>() {{ new ClubDAO(context).getClub(key, this); }});
        Device device = new Device();
        device.setUniqueIdentifier("chat-device");
        prefs().edit().putString("com.synotro.amateurvoetbalapp.user", state.users.get("u1").toString())
                .putString("com.synotro.amateurvoetbalapp.device", new Gson().toJson(device)).commit();
    }

    /** Today's match m7 as the app gets it from the server. */
    protected Match m7() throws InterruptedException {
        Reply<ArrayList<Match>> matches = await(new Reply<ArrayList<Match>>() {{ new MatchDAO(context).getMatches(key, 1, this); }});
        return matches.item.stream().filter(m -> m.getUid().equals("m7")).findFirst().get();
    }

    /** Opens the chat the intent asks for and waits until it shows at least min rows. */
    protected Activity openChat(Intent intent, int min) throws InterruptedException {
        Activity chat = Robolectric.buildActivity(ChatLiveActivity.class, intent).setup().get();
        waitFor(() -> rows(chat).size() >= min);
        return chat;
    }

    protected Activity openChat(int min) throws InterruptedException {
        return openChat(new Intent(context, ChatLiveActivity.class).putExtra("item", m7()).putExtra("showButtons", true), min);
    }

    protected static ListView chatList(Activity chat) {
        return (ListView) chat.findViewById(R.id.fragment_chat_live_listview);
    }

    /** The rows of a list as its adapter shows them. */
    protected static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    protected static List<View> rows(Activity chat) {
        return rows(chatList(chat));
    }

    protected static View lastRow(Activity chat) {
        List<View> rows = rows(chat);
        return rows.get(rows.size() - 1);
    }

    protected static String text(View row) {
        return ((TextView) row.findViewById(R.id.row_chat_live_textview_message)).getText().toString();
    }

    /** Taps row i of the list and returns the activity that starts. */
    protected static Intent tap(ListView list, int i) {
        list.performItemClick(rows(list).get(i), i, i);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** The main screen after a tap on the drawer item of the given list; returns the list once filled. */
    protected ListView drawerList(Class<?> fragment) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        List<View> items = rows(drawer);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTag(R.fraction.fragment_class) == fragment) {
                drawer.performItemClick(items.get(i), i, i);
            }
        }
        waitFor(() -> fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))
                && ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView().getAdapter() != null);
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
    }

    protected static List<String> matchUids(ListView list) {
        List<String> uids = new ArrayList<>();
        for (View row : rows(list)) {
            uids.add(((Match) row.getTag(R.string.args)).getUid());
        }
        return uids;
    }

    /** Runs the splash's push registration, as the app does on start, until the server holds the push token. */
    protected void registerForPushes() throws InterruptedException {
        Robolectric.buildActivity(SplashAndSponsorActivity.class).setup();
        runStartedService();
        String unique = prefs().getString("com.synotro.amateurvoetbalapp.unique_identifier", null);
        waitFor(() -> state.devices.has(unique) && ClubState.str(state.devices.getAsJsonObject(unique), "token") != null);
    }

    /** Delivers a push to the app's receiver, as the push service does, and runs the service it starts. */
    protected void push(Intent push) throws InterruptedException {
        context.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setComponent(new ComponentName(context, GcmBroadcastReceiver.class)));
        runStartedService();
    }

    /** Runs the service the receiver started, as the system would (Robolectric only records it). */
    protected void runStartedService() throws InterruptedException {
        Application app = (Application) context;
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onStartCommand(started, 0, 1);
    }
}
