/*
 * Exposes image operations to mini-app JavaScript as bridge methods for picking, previewing,
 * saving, compressing and inspecting images. Each method reads its JSON params, checks them and
 * answers through the BaseModule, either directly or from an asynchronous callback of the image or
 * HTTP service. JSContextAdapter wraps the module so the ImageUtils helpers can use it. Saving
 * goes through requestPermission first: on API 23 and later it asks the system and then waits for
 * a local broadcast, which PerReceiver turns into onGranted or onDenied. Paths returned to scripts
 * are relative paths from WMLFileManager, while decoding works on absolute paths.
 */
package com.taobao.android.miniimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.pissarro.album.entities.MediaImage;
import com.taobao.windmill.module.base.BaseModule;
import com.taobao.windmill.module.base.BridgeMethod;
import com.taobao.windmill.module.base.JSBridge;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.rt.file.WMLFileManager;
import com.taobao.windmill.service.HttpService;
import com.taobao.windmill.service.ImageLoader2;
import com.taobao.windmill.service.LogService;
import com.taobao.windmill.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Image Api for miniapp
 */

public class ImageBridge extends JSBridge {
    private static final String TAG = "ImageBridge";
    /**
     * Request code shared by requestPermissions and PerReceiver; PerReceiver ignores results that
     * carry any other code.
     */
    private static final int REQUEST_VEDIO_PERMISSION_CODE = 0x20;
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Key under which the numeric error codes below are placed in error replies.
     */
    public static final String ERROR_STRING = "error";
    public static final int ERROR_CODE_INVAILD_URL = 2;
    public static final int ERROR_CODE_NO_PERMISSION = 13;
    public static final int ERROR_CODE_USER_CANCEL_OPERATION = 11;
    public static final int ERROR_CODE_FAIL_SAVE_PICTURE = 17;
    public static final int ERROR_CODE_NO_PERMISSION_OPEN_ALBUM = 15;

    @BridgeMethod
    public void chooseImage(JSONObject params, final BaseModule module) {
        Log.e(TAG, "chooseImage in");
        // count defaults to 1 when absent, so for example 0 or -2 is rejected below with
        // PARAM_ERR.
        int count = params.containsKey("count") ? params.getIntValue("count") : 1;
        if (count < 1) {
            Map<String, Object> result = new ArrayMap<>();
            result.put("msg", "the value of count is smaller than one");
            module.respondWith(Status.PARAM_ERR, result);
            return;
        }

        // sourceType decides whether the camera, the album or both are offered; parseCameraOrPhoto
        // holds the defaults.
        Pair<Boolean, Boolean> cameraOrPhoto = parseCameraOrPhoto(params);
        JSONObject extraParams = params.getJSONObject("extraParams");
        // The filter is on only when cameraFilter's string form equals "true" exactly: a boolean
        // true or the string "true" qualifies, but "TRUE" does not, because the comparison is
        // case-sensitive.
        boolean isCameraFilter = extraParams != null && extraParams.containsKey("cameraFilter") && TextUtils.equals(extraParams.get("cameraFilter").toString(), Boolean.TRUE.toString());

        // The crop ratio stays 1:1 unless extraParams.oneSelectionCrop.ratio parses.
        Pair<Integer, Integer> ratio = parseRatio(extraParams);

        JSContextAdapter contextAdapter = new JSContextAdapter(module);
        // This method sends no reply itself after opening the picker.
        ImageUtils.openPicker(contextAdapter, cameraOrPhoto.first, cameraOrPhoto.second, isCameraFilter, true, ratio.first, ratio.second, count);
    }


    @BridgeMethod
    public void previewImage(JSONObject params, BaseModule module) {
        Log.e(TAG, "previewImage");
        JSContextAdapter contextAdapter = new JSContextAdapter(module);

        // urls must be present, because the loop below dereferences it without a null check.
        JSONArray urls = params.getJSONArray("urls");
        // current defaults to 0; only negative values are rejected, and it is not checked against
        // the size of urls here.
        int current = params.containsKey("current") ? params.getIntValue("current") : 0;
        if (current < 0) {
            Map<String, Object> result = new ArrayMap<>();
            result.put("msg", "the value of current is smaller than 0");
            module.respondWith(Status.PARAM_ERR, result);
            return;
        }

        List<MediaImage> mediaImages = new ArrayList<>();
        for (Object url : urls.toArray()) {
            MediaImage image = new MediaImage();
            // Each entry must be a string, or the cast throws ClassCastException.
            image.setPath((String) url);
            mediaImages.add(image);
        }

        // Only the URL array and the start index are handed to ImageUtils, and no reply is sent
        // from this method.
        ImageUtils.startImagePreview(contextAdapter, urls, current);
    }

    @BridgeMethod
    public void saveImage(final JSONObject params, final BaseModule module) {
        Log.e(TAG, "saveImage");
        final JSContextAdapter contextAdapter = new JSContextAdapter(module);
        // The module's context is cast to Activity, so this bridge must run with an activity
        // context.
        requestPermission((Activity) module.getContext(), new PermissionCallback() {
            @Override
            public void onGranted() {
                String imageUrl = params.getString("url");
                HttpService httpService = ServiceManager.getService(HttpService.class);
                // An empty url and a missing HttpService both get the same PARAM_ERR reply with
                // error code 2.
                if (TextUtils.isEmpty(imageUrl) || httpService == null) {
                    JSONObject errorObject = new JSONObject();
                    /* the params are illegal */
                    errorObject.put(ERROR_STRING, ERROR_CODE_INVAILD_URL);
                    errorObject.put("msg", "url is empty");
                    module.respondWith(Status.PARAM_ERR, errorObject);
                    return;
                }
                ArrayMap<String, String> headers = new ArrayMap<>();
                // The request goes out with an empty header map; HttpImageSaveListener receives
                // the download together with the adapter.
                httpService.request(imageUrl, headers, new HttpImageSaveListener(contextAdapter));
            }


            @Override
            public void onDenied(String permission) {
                Log.e(TAG, "Permission denied");
                Map<String, Object> map = new HashMap<>();
                map.put(ERROR_STRING, ERROR_CODE_NO_PERMISSION);
                map.put("errorMessage", "Permission denied");
                // A denial is reported through onError rather than respondWith, with error code
                // 13.
                module.onError(map);
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }


    @BridgeMethod
    public void compressImage(JSONObject params, BaseModule module) {
        Log.e(TAG, "compressImage");
        JSContextAdapter contextAdapter = new JSContextAdapter(module);
        // compressLevel defaults to 4; values outside 0..4 get PARAM_ERR, and ImageUtils maps the
        // level to a quality.
        int compressLevel = params.containsKey("compressLevel") ? params.getIntValue("compressLevel") : 4;
        Map<String, Object> result = new ArrayMap<>();
        if (compressLevel < 0 || compressLevel > 4) {
            result.put("msg", "compress level is smaller than 0 or bigger than 4");
            module.respondWith(Status.PARAM_ERR, result);
            return;
        }

        // apFilePaths must be present, because the loop reads its size without a null check.
        JSONArray filePaths = params.getJSONArray("apFilePaths");
        int compressQuality = ImageUtils.getCompressQuality(compressLevel, module.getContext());

        JSONArray relativePaths = new JSONArray();
        // Compressed copies are written under the app's internal files directory.
        File fileDir = module.getContext().getFilesDir();
        for (int i = 0; i < filePaths.size(); i++) {
            String absolutePath = WMLFileManager.getInstance().getAbsolutePath(filePaths.getString(i));
            // Each output keeps the input's format, which ImageUtils derives from the path.
            Bitmap.CompressFormat compressFormat = ImageUtils.getCompressFormat(absolutePath, contextAdapter);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds, filling outWidth and outHeight without
            // allocating pixels, so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(absolutePath, options);
            // Targets roughly 720x1080; see calculateInSampleSize for how the factor is picked.
            options.inSampleSize = calculateInSampleSize(options, 720, 1080);
            // RGB_565 uses 2 bytes per pixel instead of 4, which halves memory but drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // This must be switched back off, or the second decode would again return only bounds
            // and no bitmap.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(absolutePath, options);
            String outputPath = ImageUtils.compressBitmap(contextAdapter, compressQuality, fileDir, bitmap, compressFormat, true);
            String relativePath = WMLFileManager.getInstance().getRelativePath(outputPath);
            // Files whose relative path comes back empty are left out, so the reply can list fewer
            // paths than were given.
            if (!TextUtils.isEmpty(relativePath)) {
                relativePaths.add(relativePath);
            }
        }

        result.put("apFilePaths", relativePaths);

        // All files are processed synchronously on this call before the single reply goes out.
        module.onResult(result);
    }

    /**
     * Picks a decode sample size from how far the bounds exceed the requested size. For example, a
     * 4000x3000 image against 720x1080 gives heightRatio round(3000/1080) = round(2.78) = 3 and
     * widthRatio round(4000/720) = round(5.56) = 6, so the result is 3.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqHeight) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio wins. It can round to 0 when one side is under half its target
            // (for example a width of 300 against 720), and BitmapFactory treats any value of 1 or
            // less as 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * Calls onGranted at once below API 23 or when every permission is already held. Otherwise it
     * requests only the missing permissions and waits for a local broadcast with the action
     * actionRequestPermissionsResult.
     */
    private void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsToRequest = new ArrayList<>();
            for (String perm : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(perm);
                }
            }

            // With nothing missing, no dialog is shown and no receiver is registered; a null
            // callback is allowed on this path.
            if (permissionsToRequest.size() == 0) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                try {
                    ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_VEDIO_PERMISSION_CODE);
                    // Nothing in this class sends that broadcast, so it has to come from elsewhere
                    // carrying requestCode, permissions and grantResults, or the callback never
                    // fires.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(new PerReceiver(callback), new IntentFilter("actionRequestPermissionsResult"));
                } catch (Throwable e) {
                    // A failure while requesting or registering is only logged, and the callback
                    // is then never called.
                    Log.e("Bridge", Log.getStackTraceString(e));
                }
            }
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }


    /**
     * Outcome of requestPermission: onGranted when all requested permissions are held, or onDenied
     * with the first refused one.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    /**
     * One-shot receiver that handles a single broadcast and then unregisters itself.
     */
    private static class PerReceiver extends BroadcastReceiver {
        PermissionCallback callback;

        PerReceiver(PermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with another request code is ignored, but the receiver still
                // unregisters below.
                if (intent.getIntExtra("requestCode", 0) == REQUEST_VEDIO_PERMISSION_CODE) {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String permissions[] = intent.getStringArrayExtra("permissions");
                    boolean all = true;
                    // A null grantResults skips the loop and counts as all granted.
                    for (int index = 0; grantResults != null && index < grantResults.length; index++) {
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                            all = false;
                            // only the first denied permission is reported
                            callback.onDenied(permissions[index]);
                            break;
                        }
                    }
                    if (all) {
                        callback.onGranted();
                    }
                }
                // Unregistering on every broadcast stops this request's callback from firing again
                // on later results.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Throwable e) {
                // Any exception in the handling above is only logged; if it is thrown before the
                // unregister step, the receiver stays registered.
                Log.e("Bridge", Log.getStackTraceString(e));
            }
        }
    }


    @BridgeMethod
    public void getImageInfo(JSONObject param, final BaseModule module) {
        Log.e(TAG, "getImageInfo");
        String url = param.getString("src");
        if (TextUtils.isEmpty(url)) {
            Map<String, Object> params = new ArrayMap<>();
            params.put("msg", "src is empty");
            module.respondWith(Status.PARAM_ERR, params);
            return;
        }
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = WMLFileManager.getInstance().getAbsolutePath(url);
            url = wrapFile(url);
        }
        ImageLoader2 imageService = ServiceManager.getService(ImageLoader2.class);
        // Without an image service the call returns and the script gets no reply.
        if (imageService == null) {
            Log.e(TAG, "Image service shouldn't be null");
            return;
        }

        // Copied into a final local so the anonymous callback can use it.
        final String imageUrl = url;
        imageService.fetchDrawable(url, null, new ImageLoader2.DrawableCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                if (drawable == null) {
                    handleGetImageInfoFail(module);
                } else {
                    handleGetImageInfoSucc(drawable, imageUrl, module);
                }
            }
        });

    }

    private String wrapFile(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("file://").append(url);
        return builder.toString();
    }

    /**
     * 处理getImageInfo失败
     */
    private void handleGetImageInfoFail(BaseModule module) {
        Map<String, Object> result = new ArrayMap<>();
        result.put("msg", "Get image info: load image failed");
        module.respondWith(Status.EXCEPTION, result);
    }

    /**
     * 处理getImageInfo成功
     */
    private void handleGetImageInfoSucc(Drawable drawable, String url, BaseModule module) {
        JSContextAdapter contextAdapter = new JSContextAdapter(module);

        Map<String, Object> result = new ArrayMap<>();
        // Repeats the caller's null check, so this method also guards itself when called directly.
        if (drawable == null) {
            result.put("msg", "Bitmap is empty due to drawable == null");
            module.respondWith(Status.EXCEPTION, result);
            return;
        }

        // 获取原图片的格式
        Bitmap.CompressFormat compressFormat = ImageUtils.getCompressFormat(url, contextAdapter);
        // A null format, a failed bitmap conversion, or an empty output or relative path all fall
        // through to the onError reply at the end.
        if (compressFormat != null) {
            // 压缩图片至原图片的格式
            Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
            if (bitmap != null) {
                try {
                    // Re-encodes at quality 100 into the files directory so the script receives a
                    // local path; compressImage passes true where this call passes false as the
                    // last argument.
                    String outputPath = ImageUtils.compressBitmap(contextAdapter, 100, module.getContext().getFilesDir(), bitmap, compressFormat, false);
                    if (!TextUtils.isEmpty(outputPath)) {
                        String relativePath = WMLFileManager.getInstance().getRelativePath(outputPath);

                        if (!TextUtils.isEmpty(relativePath)) {
                            // Width and height are the drawable's intrinsic size, not measured
                            // from the written file.
                            result.put("width", drawable.getIntrinsicWidth());
                            result.put("height", drawable.getIntrinsicHeight());
                            result.put("path", relativePath);

                            module.onResult(result);
                            return;
                        }
                    }
                } finally {
                    // Recycled on every path through the try, including after the success reply,
                    // because the file has already been written.
                    bitmap.recycle();
                }
            }
        }

        // Reached only when no success reply was sent above.
        result.put("msg", "Output path of image.getImageInfo is empty");
        module.onError(result);

    }

    /**
     * @return first boolean represent camera, second represent photo
     */
    private static Pair<Boolean, Boolean> parseCameraOrPhoto(JSONObject params) {
        boolean camera = false;
        boolean photo = false;
        JSONArray sourceType = params.getJSONArray("sourceType");

        // A missing sourceType enables both camera and album.
        if (sourceType == null) {
            camera = true;
            photo = true;
        } else {
            // Empty or unrecognised entries are skipped, so a list such as ["video"] leaves both
            // flags false.
            for (int i = 0; i < sourceType.size(); i++) {
                String type = sourceType.getString(i);
                if (TextUtils.isEmpty(type)) {
                    continue;
                }
                switch (type) {
                    case "camera":
                        camera = true;
                        break;
                    case "album":
                        photo = true;
                        break;
                }
            }
        }

        return new Pair<>(camera, photo);
    }

    /**
     * 解析crop ratio
     */
    private static Pair<Integer, Integer> parseRatio(JSONObject extraParams) {
        // Both sides default to 1, so the ratio stays 1:1 unless a value parses.
        int ratioX = 1;
        int ratioY = 1;

        if (extraParams != null) {
            JSONObject oneSelectionCrop = extraParams.getJSONObject("oneSelectionCrop");
            if (oneSelectionCrop != null) {
                String ratio = oneSelectionCrop.getString("ratio");
                if (ratio != null) {
                    // With no colon splitPostion is -1 and substring throws, which this catch also
                    // handles.
                    int splitPostion = ratio.indexOf(':');
                    try {
                        // For example "16:9" gives 16 and 9. X is assigned only after Y parses, so
                        // a half-valid string such as "4:x" leaves both at 1.
                        int parsedX = Integer.parseInt(ratio.substring(0, splitPostion));
                        ratioY = Integer.parseInt(ratio.substring(splitPostion + 1, ratio.length()));
                        ratioX = parsedX;
                    } catch (NumberFormatException | IndexOutOfBoundsException exp) {
                        LogService logService = ServiceManager.getService(LogService.class);
                        if (logService != null) {
                            logService.error(TAG, Log.getStackTraceString(exp));
                        }
                    }
                }
            }
        }

        return new Pair<Integer, Integer>(ratioX, ratioY);
    }
}
