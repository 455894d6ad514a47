/*
 * Stand-in for com.wba.android.camera.app.WBACameraActivity of the WBA camera library, which no
 * registry serves. A camera device cannot be had here: it "takes" a small solid placeholder JPEG,
 * saves it in the app's cache, hands it to the WBACameraHost callback and finishes.
 */
package com.wba.android.camera.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WBACameraActivity extends Activity {

    private static final String TAG = "WBACameraActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        byte[] byteArray = bytes.toByteArray();

        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        File file = new File(dir, "wba_camera_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(byteArray);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not save photo", e);
        }

        setResult(RESULT_OK);
        WBACameraHost.ImageTakenCallBack callBack = WBACameraHost.getInstance(this).getOnImageTakenCallBack();
        if (callBack != null) {
            callBack.onImageSaved(file, byteArray);
        }
        finish();
    }
}
