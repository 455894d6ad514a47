package com.synotro.amateurvoetbalapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;
import com.synotro.amateurvoetbalapp.api.parse.MessageParser;
import com.synotro.amateurvoetbalapp.gcm.NewImageNotification;
import com.synotro.amateurvoetbalapp.gcm.NewMessageNotification;
import com.synotro.amateurvoetbalapp.gcm.NewStatNotification;
import com.synotro.amateurvoetbalapp.utils.Constants;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the push registration and the pushes of the club server. Named by its full class name in
 * gcm/GcmBroadcastReceiver.
 *
 * Push payload (GCM data extras, all strings):
 * - chat push (a message, photo or stat in a match's live chat): the message fields under the
 *   MessageParser keys (uid, post_date, user, user_profile_picture, player_name, message,
 *   media_url, type, team_name; media_url only for a photo), plus EXTRA_MATCH, the match as JSON
 *   (Match.fromJSON keys), and EXTRA_TEAM_UID, the uid of the match's team.
 * - club announcement: no EXTRA_MATCH; EXTRA_MESSAGE is the text, EXTRA_URL an optional link.
 */
public class GcmIntentService extends GCMBaseIntentService {

    private static final String TAG = "GcmIntentService";

    public static final String EXTRA_MATCH = "match";
    public static final String EXTRA_TEAM_UID = "team_uid";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_URL = "url";

    private static final List<String> STAT_TYPES = Arrays.asList(
            "YellowCard", "RedCard", "Penalty", "Corner", "FreeKick", "Goal", "Injury", "Substitution");

    /**
     * The open live chat; it gets the chat pushes instead of a notification.
     */
    private static volatile OnMessageReceived sListener;

    public interface OnMessageReceived {
        void onMessage(Message message);
    }

    public static void setOnMessageReceivedListener(OnMessageReceived listener) {
        sListener = listener;
    }

    public static void removeOnMessageReceivedListener() {
        sListener = null;
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        SharedPreferences settings = context.getSharedPreferences(Constants.WBA_CONSTANTS, Context.MODE_PRIVATE);
        settings.edit()
                .putString(Constants.GCM_PUSH_TOKEN, registrationId)
                .putString(Constants.GOOGLE_REG_ID, registrationId)
                .commit();
        // The splash screen registers the device again, now with this token.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.GCM_REGISTRATION_COMPLETED));
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Unregistered " + registrationId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "Push registration failed: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        if (extras.getString(EXTRA_MATCH) == null) {
            // Club announcement, shown by MainActivity when it resumes
            if (!StringUtils.isEmpty(extras.getString(EXTRA_MESSAGE))) {
                context.getSharedPreferences(Constants.WBA_CONSTANTS, Context.MODE_PRIVATE).edit()
                        .putString(Constants.PUSH_MESSAGE, extras.getString(EXTRA_MESSAGE))
                        .putString(Constants.PUSH_MESSAGE_URL, StringUtils.defaultString(extras.getString(EXTRA_URL)))
                        .commit();
            }
            return;
        }

        final Message message;
        Match match;
        try {
            // The message fields carry the same keys as in the chat list, so the same parser reads them
            JSONObject messageJSON = new JSONObject();
            for (String key : extras.keySet()) {
                messageJSON.put(key, extras.get(key));
            }
            message = new MessageParser().getItem(messageJSON);
            match = Match.fromJSON(new JSONObject(extras.getString(EXTRA_MATCH)), extras.getString(EXTRA_TEAM_UID));
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable push", e);
            return;
        }

        if (sListener != null) {
            // The chat touches its views, so it is called on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OnMessageReceived listener = sListener;
                    if (listener != null) {
                        listener.onMessage(message);
                    }
                }
            });
            return;
        }

        int number = match.getMessageInfo() != null ? match.getMessageInfo().getCount() : 0;
        String mediaUrl = message.getMediaUrl();
        if (STAT_TYPES.contains(message.getType())) {
            NewStatNotification.notify(context, message, number, match);
        } else if (!StringUtils.isEmpty(mediaUrl) && !mediaUrl.equals("null")) {
            NewImageNotification.notify(context, message, number, match);
        } else {
            NewMessageNotification.notify(context, message, match, number);
        }
    }
}
