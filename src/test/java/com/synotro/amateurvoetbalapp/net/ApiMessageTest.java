/*
 * Posts chat messages through ApiMessage against the test server and reads them back. call() wraps
 * the callback API: it registers a callback that keeps the response in a one-element array, runs
 * the request and polls with waitFor until an answer is there, so each call returns the Response
 * for one request on a fresh ApiMessage. The second test checks that a callback can unregister
 * itself while it is being notified.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The api/net classes go through api.Http; ApiMessage uses its get, form post and multipart post.
 */
public class ApiMessageTest extends ServerTest {

    private Response call(Consumer<ApiMessage> request) throws Exception {
        ApiMessage api = new ApiMessage(context.getString(R.string.base_url));
        // The array lets the lambda hand out its result, since a captured local must be
        // effectively final.
        Response[] answer = new Response[1];
        api.addCallback(response -> answer[0] = response);
        request.accept(api);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void postedTextAndPhotoAppearInTheChat() throws Exception {
        // A text post and a three-byte photo post for match m7 as user u3 must both be answered
        // 200.
        assertEquals(200, call(api -> api.postMessage(key, "m7", "u3", "Hup De Club!")).getCode());
        assertEquals(200, call(api -> api.postMessageWithMedia(key, "m7", "u3", new byte[] {1, 2, 3})).getCode());

        Response chat = call(api -> api.getMessages(key, "m7"));
        assertEquals(200, chat.getCode());
        JSONArray messages = new JSONArray(chat.getData());
        // The two new messages are expected as the last two entries, text before photo, so the
        // list must come back in posting order.
        JSONObject text = messages.getJSONObject(messages.length() - 2);
        JSONObject photo = messages.getJSONObject(messages.length() - 1);
        assertEquals("Hup De Club!", text.getString("message"));
        assertTrue(text.isNull("media_url"));
        // The photo's URL must point under the test server's media path, and the server must hold
        // all three uploaded bytes.
        assertTrue(photo.getString("media_url").startsWith("http://localhost:18089/media/"));
        // Reads the first stored media entry, so the photo posted here must be the only one.
        assertEquals(3, state.media.values().iterator().next().length);
    }

    @Test
    public void callbackMayRemoveItselfWhenTheAnswerComes() throws Exception {
        ApiMessage api = new ApiMessage(context.getString(R.string.base_url));
        Response[] answer = new Response[1];
        api.addCallback(new ApiRequest.Callback() {
            @Override
            public void onRequestComplete(Response response) {
                // Removing itself inside onRequestComplete must not disturb delivery; if it threw,
                // answer[0] would stay unset.
                api.removeCallback(this);
                answer[0] = response;
            }
        });
        api.getMessages(key, "m7");
        waitFor(() -> answer[0] != null);
        assertEquals(200, answer[0].getCode());
    }
}
