/*
 * Base for a mini app's image bridge. Subclasses implement the three image calls and use the
 * helpers here for runtime permissions and for storing an image, either as a media-store row
 * (saveImageQ) or as a file in a given folder (writeToFile). Permission results come back as a
 * local broadcast matched by request code, because the system delivers them to the activity rather
 * than to this extension. Both save paths answer through the JSContextAdapter: success once the
 * bytes are written, otherwise a failure carrying the exception's message.
 */
package com.taobao.android.miniimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.windmill.module.base.Status;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image JS APIs of a mini app (chooseImage, getImageInfo, saveImageToPhotosAlbum), given their
 * requests as org.json objects, and what they share: runtime permissions and saving into the
 * pictures collection. Answers go through a JSContextAdapter; a failed save answers error 17.
 */
public abstract class AriverImageExtension implements BridgeExtension {

    /**
     * Tags this class's own permission requests, so its receiver ignores results broadcast for
     * anyone else's.
     */
    private static final int REQUEST_PERMISSION_CODE = 0x1a6e;

    /**
     * Per requestPermission call, at most one of these is called: granted, or denied with the
     * permission that was refused.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied(String permission);
    }

    public abstract void chooseImage(ApiContext apiContext, String[] sourceTypes, String[] sizeType, int maxCount,
                                     boolean isClipped, JSONObject params, BridgeCallback callback);

    public abstract void getImageInfo(ApiContext apiContext, String url, JSONObject params, BridgeCallback callback);

    public abstract void saveImageToPhotosAlbum(ApiContext apiContext, String filePath, JSONObject params, BridgeCallback callback);

    /**
     * Granted at once when every permission is held; otherwise the missing ones are asked of the
     * activity and the answer (the "actionRequestPermissionsResult" broadcast) decides. The first
     * refused permission is reported.
     */
    protected void requestPermission(Activity activity, final PermissionCallback callback, String... permissions) {
        // With a null activity nothing can be checked, so every permission counts as missing.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity == null || ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also ends here, as granted, even when the activity is null.
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        // With no activity to show the dialog, the first missing permission is reported refused at
        // once.
        if (activity == null) {
            callback.onPermissionDenied(missing.get(0));
            return;
        }
        // The receiver is registered before requestPermissions is called, so the result cannot
        // arrive before anything listens for it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Results for other request codes leave this receiver registered and waiting for
                // its own.
                if (intent.getIntExtra("requestCode", 0) != REQUEST_PERMISSION_CODE) {
                    return;
                }
                // Unregistered on the first matching result, so a later broadcast with the same
                // code calls back nothing.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                int[] results = intent.getIntArrayExtra("grantResults");
                String[] asked = intent.getStringArrayExtra("permissions");
                // Example: results [granted, denied] for permissions [a, b] report b as refused. A
                // null or empty results array skips the loop and counts as granted.
                for (int i = 0; results != null && i < results.length; i++) {
                    if (results[i] != PackageManager.PERMISSION_GRANTED) {
                        // The reported permission is null when the names array is missing or
                        // shorter than the results.
                        callback.onPermissionDenied(asked != null && i < asked.length ? asked[i] : null);
                        return;
                    }
                }
                callback.onPermissionGranted();
            }
        }, new IntentFilter("actionRequestPermissionsResult"));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSION_CODE);
    }

    /** Android 10 and later: the bitmap goes into the pictures collection as a JPEG. */
    protected void saveImageQ(Activity activity, Bitmap bitmap, JSContextAdapter adapter) {
        // Without an activity the adapter's context is used. With neither, or with no bitmap, the
        // save fails before the media store is touched.
        Context context = activity != null ? activity : adapter.getContext();
        if (bitmap == null || context == null) {
            failed(adapter, "Image data is null");
            return;
        }
        ContentValues values = new ContentValues();
        // The name is the current millisecond time. RELATIVE_PATH is a column added in Android 10
        // and places the image under Pictures.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the store refuses the row. A null row and a stream that
            // can't be opened both lead to the same failure answer.
            OutputStream out = uri != null ? context.getContentResolver().openOutputStream(uri) : null;
            if (out == null) {
                failed(adapter, "Can't write to the pictures collection");
                return;
            }
            // 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Success is answered only after the stream is closed.
            adapter.success();
        } catch (Exception e) {
            failed(adapter, e.getMessage());
        }
    }

    /**
     * True only when storage is mounted read-write; the read-only mounted state gives false.
     */
    protected boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writes the image into the folder given, under the current time, and has it scanned. */
    protected void writeToFile(byte[] bytes, File dir, JSContextAdapter adapter) {
        // The bytes are written exactly as given under a .jpg name, whatever their actual format.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            // The scan makes the new file visible to gallery apps. Without a context the file is
            // still written and success is still answered.
            if (adapter.getContext() != null) {
                MediaScannerConnection.scanFile(adapter.getContext(), new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            }
            adapter.success();
        } catch (Exception e) {
            failed(adapter, e.getMessage());
        }
    }

    /**
     * Every failure from this class carries error 17. The message can be null when the exception
     * had none.
     */
    private static void failed(JSContextAdapter adapter, String message) {
        com.alibaba.fastjson.JSONObject error = new com.alibaba.fastjson.JSONObject();
        error.put("error", 17);
        error.put("msg", message);
        adapter.failed(Status.EXCEPTION, error);
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
