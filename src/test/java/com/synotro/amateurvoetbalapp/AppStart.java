package com.synotro.amateurvoetbalapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.synotro.amateurvoetbalapp.activities.SplashAndSponsorActivity;
import com.synotro.clubserver.ClubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host: `mvn -q test -Dtest=AppStart` (not part of the test run).
 * Runs the club server replacement, launches the launcher activity, lets the main looper run
 * through the delays, follows each started activity (and runs the push service when it is started)
 * and saves a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ClubServer.start();
        System.setProperty("twitter4j.restBaseURL", "http://localhost:18089/twitter/1.1/");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "start-device");
        Activity activity = Robolectric.buildActivity(SplashAndSponsorActivity.class).setup().get();
        int screen = 0;
        while (activity != null) {
            System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName());
            Intent next = null;
            // Up to 20 s of app time, in real time too, so network answers arrive.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
                runStartedServices();
            }
            save(activity, new File("target/start-" + screen++ + "-" + activity.getClass().getSimpleName() + ".png"));
            activity = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
        }
    }

    /** The host records started services; run them as the system would (the push registration). */
    private static void runStartedServices() throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class), started).create().get().onStartCommand(started, 0, 1);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
