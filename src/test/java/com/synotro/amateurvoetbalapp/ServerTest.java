package com.synotro.amateurvoetbalapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.synotro.amateurvoetbalapp.activities.SplashAndSponsorActivity;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.dao.BaseDAO;
import com.synotro.amateurvoetbalapp.net.dao.DeviceDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.clubserver.ClubServer;
import com.synotro.clubserver.ClubState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to the in-process club server: a fresh server state per test and
 * a wait for answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected Context context;
    protected String key;
    protected ClubState state;

    @Before
    public void startServer() {
        ClubServer server = ClubServer.start();
        server.reset();
        state = server.state();
        context = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; the host leaves it empty.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        key = context.getString(R.string.public_api_key);
        new OneRequestAtATime();
    }

    /**
     * loopj 1.4.6 runs the DAOs' requests on parallel threads that share one HttpContext, so a
     * request now and then picks up the connection another one has just released and fails with
     * "Connection has been shut down". The tests send the requests one at a time.
     */
    private static class OneRequestAtATime extends BaseDAO {
        private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

        OneRequestAtATime() {
            mClient.setThreadPool(SERIAL);
        }
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Runs the start (splash) through its delays and returns the activity it opens. */
    protected static Intent startApp() throws InterruptedException {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashAndSponsorActivity.class).setup().get());
        Intent[] next = new Intent[1];
        waitFor(() -> {
            if (next[0] == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next[0] = splash.getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    protected static <T> Reply<T> await(Reply<T> reply) throws InterruptedException {
        waitFor(() -> reply.done);
        return reply;
    }

    /** Registers a device (with an owner when userUid is not null) and returns its session. */
    protected Session registerDevice(String uniqueIdentifier, String userUid) throws InterruptedException {
        Device device = new Device();
        device.setUniqueIdentifier(uniqueIdentifier);
        device.setPushEnabled(true);
        device.setUserUid(userUid);
        Reply<Session> reply = new Reply<>();
        new DeviceDAO(context).createDevice(device, reply);
        return await(reply).item;
    }

    /** Records the answer and whether the one-argument form was called. */
    public static class Reply<T> extends ResponseHandler<T> {
        public T item;
        public int code;
        public boolean oneArg;
        volatile boolean done;

        @Override
        public void responseReceived(T response) {
            oneArg = true;
            super.responseReceived(response);
        }

        @Override
        public void responseReceived(T response, int statusCode) {
            item = response;
            code = statusCode;
            done = true;
        }
    }
}
