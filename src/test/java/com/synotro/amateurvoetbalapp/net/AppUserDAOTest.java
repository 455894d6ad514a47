/*
 * Exercises user creation and sign-in through AppUserDAO and ApiUser against the test server. Each
 * test first registers a device for a session token, which user() puts on the User it builds.
 * Replies are awaited and carry the status in code and the parsed user in item. The tests cover a
 * round trip whose signed-in user is saved to preferences, the statuses for a duplicate email, an
 * unknown email and an unknown session, and two ApiUser creates queued before either task runs.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiUser;
import com.synotro.amateurvoetbalapp.net.dao.AppUserDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AppUserDAOTest extends ServerTest {

    /**
     * Nickname is fixed at "Nieuw"; email and token vary so tests can pick new or existing
     * accounts and issued or unknown sessions.
     */
    private User user(String emailAddress, String token) {
        User user = new User();
        user.setEmailAddress(emailAddress);
        user.setNickName("Nieuw");
        user.setToken(token);
        return user;
    }

    @Test
    public void registeredUserCanSignInAndIsStored() throws Exception {
        User user = user("nieuw@example.com", registerDevice("test-device", null).getToken());
        Reply<User> created = new Reply<>();
        new AppUserDAO(context).createAppUser(key, user, created);
        await(created);
        assertEquals(200, created.code);
        assertNotNull(created.item.getUid());
        assertEquals("Nieuw", created.item.getNickName());

        Reply<User> signedIn = new Reply<>();
        // Signing in by email with the same User must return the uid just created.
        new AppUserDAO(context).getAppUserByEmailAddress(key, user, signedIn);
        await(signedIn);
        assertEquals(200, signedIn.code);
        assertEquals(created.item.getUid(), signedIn.item.getUid());
        // Sign-in stores the user as JSON under the user key; reading it back with Gson shows what
        // the app later loads.
        User stored = new Gson().fromJson(prefs().getString("com.synotro.amateurvoetbalapp.user", ""), User.class);
        assertEquals(created.item.getUid(), stored.getUid());
        assertEquals("nieuw@example.com", stored.getEmailAddress());
    }

    @Test
    public void loginErrorsCarryTheStatusTheLoginScreenBranchesOn() throws Exception {
        String token = registerDevice("test-device", null).getToken();
        AppUserDAO dao = new AppUserDAO(context);
        // Three requests run at once on one DAO, each with its own Reply so their answers stay
        // apart.
        Reply<User> duplicate = new Reply<>(), unknownEmail = new Reply<>(), unknownSession = new Reply<>();
        dao.createAppUser(key, user("jan@example.com", token), duplicate);
        dao.getAppUserByEmailAddress(key, user("niemand@example.com", token), unknownEmail);
        // A known email with a token the server never issued yields 403, and no user is parsed.
        dao.getAppUserByEmailAddress(key, user("jan@example.com", "no-such-session"), unknownSession);
        await(duplicate);
        await(unknownEmail);
        await(unknownSession);

        assertEquals(409, duplicate.code);
        assertEquals(404, unknownEmail.code);
        assertEquals(403, unknownSession.code);
        assertNull(unknownSession.item);
    }

    @Test
    public void apiUserCreatesStartedBeforeTheirTasksRunEachSendTheirOwnUser() throws Exception {
        String token = registerDevice("test-device", null).getToken();
        // The paused executor holds the AsyncTasks, so both creates are set up before either runs.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ApiUser api = new ApiUser(context.getString(R.string.base_url));
        List<Response> answers = new ArrayList<>();
        api.addCallback(answers::add);
        api.create(user("een@example.com", token));
        api.create(user("twee@example.com", token));
        // Both tasks run only now; finding both emails on the server shows each task sent the user
        // it was created with.
        tasks.runAll();
        waitFor(() -> answers.size() == 2);
        assertNotNull(state.findUser("een@example.com"));
        assertNotNull(state.findUser("twee@example.com"));
    }
}
