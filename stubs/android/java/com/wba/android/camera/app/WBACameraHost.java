/*
 * Stand-in for com.wba.android.camera.app.WBACameraHost of the WBA camera library, which no
 * registry serves: the shared host through which WBACameraActivity hands a taken photo to the app.
 */
package com.wba.android.camera.app;

import android.content.Context;

import java.io.File;

public class WBACameraHost {

    public interface ImageTakenCallBack {
        void onImageSaved(File path, byte[] byteArray);
    }

    private static WBACameraHost sInstance;

    /**
     * Finish the camera screen right after a photo is saved instead of staying for another shot.
     * The stand-in camera takes one photo only, so it always finishes.
     */
    public boolean directlyFinishActivity;

    private ImageTakenCallBack mCallBack;

    private WBACameraHost() {
    }

    public static synchronized WBACameraHost getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WBACameraHost();
        }
        return sInstance;
    }

    /**
     * Drops the shared host and with it the registered callback.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    public void setOnImageTakenCallBack(ImageTakenCallBack callBack) {
        mCallBack = callBack;
    }

    ImageTakenCallBack getOnImageTakenCallBack() {
        return mCallBack;
    }
}
