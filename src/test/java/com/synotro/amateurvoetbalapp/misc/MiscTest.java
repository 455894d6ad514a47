package com.synotro.amateurvoetbalapp.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.SettingsActivity;
import com.synotro.amateurvoetbalapp.fragments.LogoutDialogPreference;
import com.synotro.amateurvoetbalapp.utils.Menu.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;


/** A signed-in user of the seeded club, the start, and the drawer of the main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MiscTest extends ServerTest {

    /** Club settings as the start stores them, and user u1 of team 1 on device seed-device-1. */
    protected void signIn() {
        prefs().edit().putString("com.synotro.amateurvoetballapp.club.settings", state.club.toString())
                .putString("com.synotro.amateurvoetbalapp.device", "{\"uniqueIdentifier\":\"seed-device-1\",\"pushEnabled\":true}")
                .putString("com.synotro.amateurvoetbalapp.session", "{\"token\":\"t\"}")
                .putString("com.synotro.amateurvoetbalapp.user", state.users.get("u1").toString())
                .putString("com.synotro.amateurvoetballapp.my.team", state.teams.get("1").toString())
                .putBoolean("com.synotro.amateurvoetbalapp.team.selection", true).commit();
    }

    protected static final String PUSH = "com.synotro.amateurvoetballapp.push.notification.enabled";

    protected SettingsActivity settings() {
        return settings(new Intent(context, SettingsActivity.class));
    }

    protected SettingsActivity settings(Intent intent) {
        // The start sets the preference defaults (SplashAndSponsorActivity).
        PreferenceManager.setDefaultValues(context, R.xml.pref_general, false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the entry whose key is key, or the logout entry for null. */
    protected static void click(Activity settings, String key) {
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            if (key == null ? p instanceof LogoutDialogPreference : key.equals(p.getKey())) {
                tap(list, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    protected MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the drawer entry with that label and returns the fragment then shown. */
    protected Fragment openFromDrawer(MainActivity main, int label) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getLabel().equals(main.getString(label))) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return main.getSupportFragmentManager().findFragmentById(R.id.container);
            }
        }
        throw new AssertionError("no drawer entry " + main.getString(label));
    }

    /** Waits for the list of a list screen to have rows and returns it. */
    protected static ListView rows(ListView list) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps row i of the list like a user. */
    protected static View tap(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, i);
        return row;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }
}
