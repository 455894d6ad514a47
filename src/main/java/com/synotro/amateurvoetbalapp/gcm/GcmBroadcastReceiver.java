package com.synotro.amateurvoetbalapp.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Routes incoming GCM messages to the app's own intent service.
 */
public class GcmBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The service is named by its full class name in a string, so renaming or moving that
        // class must be mirrored here.
        return "com.synotro.amateurvoetbalapp.GcmIntentService";
    }
}
