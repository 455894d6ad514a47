/*
 * Shared callback registry for the request classes: subclasses implement done so that each
 * finished Response reaches notifyCallbacks, which calls every registered Callback in registration
 * order.
 */
package com.synotro.amateurvoetbalapp.api.net;

import com.synotro.amateurvoetbalapp.api.model.Response;

import java.util.ArrayList;
import java.util.List;

public abstract class ApiRequest {
    /**
     * Created on the first addCallback, so removing or notifying before any add does nothing.
     */
    private List<Callback> callbackList;

    public void addCallback(Callback callback) {
        if (callbackList == null) {
            callbackList = new ArrayList<Callback>();
        }
        // There is no duplicate check: a callback added twice is called twice, and one
        // removeCallback removes one registration.
        callbackList.add(callback);
    }

    public void removeCallback(Callback callback) {
        if (callbackList != null) {
            callbackList.remove(callback);
        }
    }

    public void notifyCallbacks(Response response) {
        if (callbackList != null) {
            // Loops over a copy, so a callback may remove itself from inside onRequestComplete.
            for (Callback callback : new ArrayList<Callback>(callbackList)) {
                callback.onRequestComplete(response);
            }
        }
    }

    public abstract void done(Response response);

    public interface Callback {
        public void onRequestComplete(Response response);
    }
}
