/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of Google's old GCM client library (gcm.jar),
 * which no registry serves. The push service itself cannot be reached here: register() answers as
 * the service does, by handing a registration id to the app's receiver in a REGISTRATION intent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Asynchronous like the service: the answer is broadcast from the main looper later on. The id
     * is kept, so the app gets the same one on every start, as the real service gives.
     */
    public static void register(Context context, String... senderIds) {
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String regId = prefs.getString(PROPERTY_REG_ID, null);
        if (regId == null) {
            regId = "stub-" + UUID.randomUUID().toString();
            prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
        }
        final Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(appContext.getPackageName());
        intent.addCategory(appContext.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                appContext.sendBroadcast(intent);
            }
        });
    }
}
