/*
 * Serves a mini-app's image bridge calls: preview, pick, inspect and save images, replying to the
 * page through the bridge callback either directly or via a JSContextAdapter. imageViewer and
 * saveImage check http(s) URLs against the app's domain lists before work starts. saveImage then
 * hands off to saveImageToPhotosAlbum, which does nothing until write-storage permission is
 * granted. getImageInfo and the save path load the whole image into memory, using readStream for
 * streams and File2byte for local files. readImageInfo turns those bytes into size, type and EXIF
 * orientation.
 */
package com.alibaba.triver.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.exifinterface.media.ExifInterface;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.miniimage.AriverImageExtension;
import com.taobao.windmill.module.base.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AriverImageExtension and overrides some of its bridge actions; saveImageQ, writeToFile,
 * requestPermission and isExternalStorageWritable come from the parent and are used from the save
 * path.
 */
public class TRImageBridgeExtension extends AriverImageExtension {

    /**
     * Log tag; within this class it is used only when storage permission is denied.
     */
    private static final String TAG = "TRImageBridgeExtension";


    /**
     * Opens a preview of a list of images starting at index current; each entry may be a plain URL
     * or a JSON object carrying the URL under "u".
     */
    @ActionFilter
    public void imageViewer(@BindingApiContext ApiContext apiContext, @BindingParam(value = "images")String[] urls, @BindingParam(value = "init")int current,
                            @BindingRequest JSONObject params, @BindingCallback BridgeCallback callback,
                            @BindingNode(App.class) App app, @BindingParam(value = "__appxDomain") String partnerId) {

        // Wraps the callback and activity so ImageUtils can report back to the page.
        JSContextAdapter context = new JSContextAdapter(callback, apiContext.getActivity());

        // Only the lower bound of current is checked here; a negative value is answered with a
        // plain JSON message rather than a bridge error.
        if (current < 0) {
            com.alibaba.fastjson.JSONObject errMessage = new com.alibaba.fastjson.JSONObject();
            errMessage.put("msg", "the value of current is smaller than 0");
            callback.sendJSONResponse(errMessage);
            return;
        }
        // Output keeps the same length and order as the input, so the start index still points at
        // the same image.
        String[] newUrls = new String[urls.length];
        int index = 0;
        for (String url: urls) {
            String originUrl = url;
            try { //入参也可能是 {"u": url} 形式的 JSON
                // A plain URL is not valid JSON and throws, so originUrl keeps the raw string; a
                // JSON object without "u" yields null instead.
                originUrl = JSON.parseObject(url).getString("u");
            } catch (Throwable e) { }

            // A null result skips the domain check below and is stored as a null entry.
            String finalUrl = FileUtils.apUrlToFilePath(originUrl);
            // Only http and https targets are domain-checked; local paths pass through unchanged.
            if (finalUrl != null && (finalUrl.startsWith("https://") || finalUrl.startsWith("http://"))) {
                //只有打开了鉴权开关才会走下面的逻辑
                boolean allow = TRiverUtils.needAuthentication(app) && !DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(finalUrl, app, partnerId);
                // Despite its name, allow being true means rejection: authentication is on and the
                // URL is not in both domain lists. One rejected URL aborts the whole preview and
                // nothing is opened.
                if (allow) {
                    callback.sendBridgeResponse(BridgeResponse.newError(-1, "please insure your url  is in domain whitelist: " + finalUrl));
                    return;
                }
            }

            newUrls[index] = finalUrl;
            index += 1;

        }

        // The string array is round-tripped through fastjson text to get the JSONArray that
        // ImageUtils expects.
        ImageUtils.openImagePreview(context, JSONArray.parseArray(JSON.toJSONString(newUrls)), current);
    }

    /**
     * Lets the user pick up to count images from camera and/or album, with optional camera filter
     * and crop ratio.
     */
    @Override
    @ActionFilter
    @Remote
    public void chooseImage(@BindingApiContext ApiContext apiContext, @BindingParam(value = "sourceType") String[] sourceTypes,
                            @BindingParam(value = "sizeType") String[] sizeType,
                            @BindingParam(value = "count") int maxCount, @BindingParam(value = "isClipped", booleanDefault = true) boolean isClipped,@BindingRequest JSONObject params, final @BindingCallback BridgeCallback callback) {

        // A count of zero is treated as a single image.
        if (maxCount == 0) {
            maxCount = 1;
        }

        // Only negative counts reach this point; they are rejected with error code 1.
        if (maxCount < 1) {
            callback.sendBridgeResponse(BridgeResponse.newError(1, "the value of count is smaller than one"));
            return;
        }

        // The pair is ordered (camera, album), matching the argument order of
        // ImageUtils.chooseImage.
        Pair<Boolean, Boolean> sourceTypePair = parseSourceTypes(sourceTypes);

        boolean mIsNeedCameraFilter = false;
        if (null != params) {
            try {
                // The filter is enabled only when the "cameraFilter" value reads as the string
                // "true"; any other value, or a lookup failure, leaves it off.
                mIsNeedCameraFilter = (params.has("cameraFilter") && TextUtils.equals(params.getString("cameraFilter"), Boolean.TRUE.toString()));
            } catch (JSONException e) {
                RVLogger.w(Log.getStackTraceString(e));
                mIsNeedCameraFilter = false;
            }
        }

        // ratio.first is the left side of a "w:h" crop string and ratio.second the right side; the
        // default is 1:1.
        Pair<Integer, Integer> ratio = parseCropRatio(params);
        ImageUtils.chooseImage(new JSContextAdapter(callback, apiContext.getActivity(), apiContext.getAppContext()),
                sourceTypePair.first, sourceTypePair.second, mIsNeedCameraFilter, isClipped, ratio.first, ratio.second, maxCount);
    }

    /**
     * Reports width, height, type and orientation of an image given by URL, replying with an
     * "error" message instead of a bridge error on every failure path.
     */
    @Override
    @ActionFilter
    public void getImageInfo(@BindingApiContext ApiContext apiContext, @BindingParam(value = "src")String url,
                             @BindingRequest JSONObject params, @BindingCallback BridgeCallback callback) {
        if (TextUtils.isEmpty(url)) {
            com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
            message.put("error", "src is empty");
            callback.sendJSONResponse(message);
            return;
        }

        // Only http, https and "apml"-prefixed sources are accepted; an "apml" source still goes
        // to the URL branch below.
        if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("apml")) {
            com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
            message.put("error", "src is not support !");
            callback.sendJSONResponse(message);
            return;
        }

        /**
         * src can be resource url
          */
        if (url.startsWith("https://resource/")) {
            // Resource URLs are mapped to a local file and read from disk instead of over the
            // network.
            String path = FileUtils.apUrlToFilePath(url);

            try {
                File oFile = new File(path);
                FileInputStream fis = new FileInputStream(oFile);
                // Any failure here, including a missing file or null path, ends in the generic
                // "parse error" reply.
                com.alibaba.fastjson.JSONObject result = readImageInfo(fis);
                result.put("success", "true");
                result.put("path", url);
                callback.sendJSONResponse(result);
                fis.close();
                return;
            }catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
                com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
                message.put("error", "parse error");
                callback.sendJSONResponse(message);
                return;
            }
        }
        // Direct HttpURLConnection GET; any status other than 200 is reported with its code and no
        // body is read.
        try {
            URL uri = new URL(url);
            HttpURLConnection client = (HttpURLConnection) uri.openConnection();
            client.setRequestMethod("GET");
            // Connect timeout of 5 000 ms.
            client.setConnectTimeout(5 * 1000);

            int code = client.getResponseCode();
            if (code == 200) {
                InputStream inputStream = client.getInputStream();
                com.alibaba.fastjson.JSONObject result = readImageInfo(inputStream);
                result.put("path", url);
                result.put("success", "true");
                callback.sendJSONResponse(result);
                inputStream.close();
                client.disconnect();
                return;
            }
            com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
            message.put("error", "network error , code is " + code);
            callback.sendJSONResponse(message);
        } catch (MalformedURLException e) {
            RVLogger.w(Log.getStackTraceString(e));
            com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
            message.put("error", "url error");
            callback.sendJSONResponse(message);
        } catch (IOException e) {
            com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
            message.put("error", "io error");
            callback.sendJSONResponse(message);
        } catch (Exception e) {
            com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
            message.put("error", "unknown error : " + e.getMessage());
            callback.sendJSONResponse(message);
        }
    }

    /**
     * Saves an image from a local path or http(s) URL into the device photo storage once
     * write-storage permission is granted; all results go through the adapter.
     */
    @ActionFilter
    @Override
    public void saveImageToPhotosAlbum(@BindingApiContext ApiContext apiContext, @BindingParam(value = "filePath") final String filePath,
                                     @BindingRequest JSONObject params, final @BindingCallback BridgeCallback callback) {
        final Activity activity = apiContext.getActivity();
        final JSContextAdapter adapter = new JSContextAdapter(callback, activity, apiContext.getAppContext());
        // All the work runs inside the permission callback, so nothing is read before the grant
        // and a denial only reports error 13.
        requestPermission(activity, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if(!TextUtils.isEmpty(filePath)) {
                    try {
                        // If the path cannot be converted, the raw filePath is used as-is, so
                        // plain file paths and URLs still work.
                        String fileRealPath = FileUtils.apUrlToFilePath(filePath);
                        if (TextUtils.isEmpty(fileRealPath)){
                            fileRealPath = filePath;
                        }
                        final byte[] bytes;
                        // Remote images are fetched through RVTransportService and read fully into
                        // memory.
                        if(!TextUtils.isEmpty(fileRealPath) && fileRealPath.startsWith("https://")||fileRealPath.startsWith("http://") ){
                            RVHttpRequest httpRequest = RVHttpRequest.newBuilder().url(fileRealPath).build();
                            RVDownloadRequest downloadRequest = new RVDownloadRequest();
                            downloadRequest.setDownloadUrl(fileRealPath);
                            RVTransportService transportService = RVProxy.get(RVTransportService.class);
                            InputStream inputStream = transportService.httpRequest(httpRequest).getResStream();
                            bytes = readStream(inputStream);

                        } else {
                            File file = new File(fileRealPath);
                            // File2byte returns null on any read failure, which leads to the
                            // "Image data is null" branch with error 17.
                            bytes = File2byte(file);
                        }
                        if (bytes != null && bytes.length > 0) {
                            // if system is Android Q or higher.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Bitmap bitmap=BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                                saveImageQ(activity,bitmap,adapter);
                                return;
                            }
                            // Older versions write to the public Pictures directory, which needs
                            // external storage to be writable; otherwise error 15 with
                            // NO_PERMISSION is reported.
                            if (isExternalStorageWritable()) {
                                Context androidContext = adapter.getContext();
                                if (bytes != null && androidContext != null) {
                                    // The target name is the current time in milliseconds, with no
                                    // extension.
                                    File saveFile = new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES), String.valueOf(System.currentTimeMillis()));

                                    boolean fileDirExist = saveFile.exists();
                                    if (!fileDirExist) {
                                        // When the target does not exist and mkdir on it fails, a
                                        // media scan of that path is requested and error 15 is
                                        // reported.
                                        if (!saveFile.mkdir()) {
                                            MediaScannerConnection.scanFile(
                                                    activity,
                                                    new String[]{saveFile.getAbsolutePath()},
                                                    new String[]{"image/jpeg"},
                                                    null
                                            );
                                            com.alibaba.fastjson.JSONObject noPermission = new com.alibaba.fastjson.JSONObject();
                                            noPermission.put("error", 15);
                                            noPermission.put("msg", "No permission to write during image.saveImage");
                                            adapter.failed(Status.NO_PERMISSION, noPermission);
                                            return;
                                        }
                                    }
                                    // writeToFile, from the parent, writes the bytes and reports
                                    // the outcome through the adapter.
                                    writeToFile(bytes, saveFile, adapter);
                                } else {
                                    com.alibaba.fastjson.JSONObject noPermission = new com.alibaba.fastjson.JSONObject();
                                    noPermission.put("error", 17);
                                    noPermission.put("msg", "Http response is null or Android Context is null");
                                    adapter.failed(Status.EXCEPTION, noPermission);
                                }
                            } else {
                                com.alibaba.fastjson.JSONObject noPermission = new com.alibaba.fastjson.JSONObject();
                                noPermission.put("error", 15);
                                noPermission.put("msg", "No permission to write during image.saveImage");
                                adapter.failed(Status.NO_PERMISSION, noPermission);
                            }
                        } else {
                            com.alibaba.fastjson.JSONObject error = new com.alibaba.fastjson.JSONObject();
                            error.put("error", 17);
                            error.put("msg", "Image data is null");
                            adapter.failed(Status.EXCEPTION, error);
                        }
                    } catch (Throwable e) {
                        com.alibaba.fastjson.JSONObject error = new com.alibaba.fastjson.JSONObject();
                        error.put("error", 17);
                        error.put("msg", String.valueOf(e.getMessage()));
                        adapter.failed(Status.EXCEPTION, error);
                    }
                } else {
                    // An empty filePath is rejected as a parameter error with code 2.
                    com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                    params.put("error", 2);
                    params.put("msg", "url is empty");
                    adapter.failed(Status.PARAM_ERR, params);
                }
            }

            @Override
            public void onPermissionDenied(String permission) {
                Log.e(TAG, "Permission denied");
                Map<String, Object> map = new HashMap<>();
                map.put("error", 13);
                map.put("errorMessage", "Permission denied");
                adapter.failed(map);
            }

        },Manifest.permission.WRITE_EXTERNAL_STORAGE);



    }

    /**
     * Domain-checks src and, if it passes, saves it through saveImageToPhotosAlbum with the same
     * callback.
     */
    @ActionFilter
    public void saveImage(@BindingApiContext ApiContext apiContext, @BindingParam(value = "src") String src,
                          @BindingRequest JSONObject params, final @BindingCallback BridgeCallback callback,
                          @BindingNode(App.class) App app, @BindingParam(value = "__appxDomain") String partnerId){
        //只有打开了鉴权开关才会走下面的逻辑
        boolean allow = TRiverUtils.needAuthentication(app) && !DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(src, app, partnerId);
        // As in imageViewer, true means the check failed: authentication is on and src is not in
        // both domain lists.
        if (allow) {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "please insure your url  is in domain whitelist"));
        } else {
            saveImageToPhotosAlbum(apiContext, src, params,  callback);
        }
    }

    /**
     * Builds the info object from the whole stream held in memory, so the bytes can be read twice:
     * once for bounds and once for EXIF.
     */
    private com.alibaba.fastjson.JSONObject readImageInfo(InputStream fis) {
        com.alibaba.fastjson.JSONObject imageObject = new com.alibaba.fastjson.JSONObject();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so width, height and MIME type are filled in without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        byte[] data;
        try {
            data = readStream(fis);
        } catch (IOException e) {
            // A read failure becomes an empty array; decoding then fails, and width and height
            // come out as -1, BitmapFactory's error value.
            data = new byte[0];
        }
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
        int width = options.outWidth;
        int height = options.outHeight;
        imageObject.put("width", width);
        imageObject.put("height", height);
        String mimeType = options.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "unknown";
        } else {
            // The checks run in order: "image/jpeg" contains no "jpg" and becomes "jpeg",
            // "image/png" becomes "png", and an unmatched type such as "image/webp" is kept whole.
            if (mimeType.contains("jpg")) {
                mimeType = "jpg";
            } else if (mimeType.contains("png")) {
                mimeType = "png";
            } else if (mimeType.contains("gif")) {
                mimeType = "gif";
            } else if (mimeType.contains("jpeg")) {
                mimeType = "jpeg";
            }
        }
        imageObject.put("type", mimeType);
        String orientation = "up";
        try {
            // A fresh stream over the same bytes is needed because the decoder consumed the first
            // one.
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            String attrValue = exif.getAttribute("Orientation");
            // A missing Orientation tag gives null, parseInt throws, and the catch leaves the
            // value at "up".
            int o = Integer.parseInt(attrValue);
            // EXIF values 6, 8 and 3 map to right, left and down; every other value, including
            // mirrored ones, stays "up".
            switch (o){
                case 6:
                    // portrait
                    orientation = "right";
                    break;
                case 8:
                    // portrait
                    orientation = "left";
                    break;
                case 3:
                    // up-side down
                    orientation = "down";
                    break;
                default:
                    break;
            }
        }catch (Exception e) {
            RVLogger.e("getImageInfo", "parse image orientation info error : " + e.getMessage());
        }
        imageObject.put("orientation", orientation);
        if (null != bitmap) {
            bitmap.recycle();
        }
        return imageObject;
    }

    /**
     * Turns the sourceType strings into (camera, album) flags.
     */
    private static Pair<Boolean, Boolean> parseSourceTypes(String[] sourceTypes) {
        boolean sourceAlbumSelect = false;
        boolean sourceCameraSelect = false;
        // No source types means both sources are offered.
        if(sourceTypes == null || sourceTypes.length == 0) {
            sourceAlbumSelect = true;
            sourceCameraSelect = true;
        }else {
            // Unknown or empty entries are ignored, so ["album"] gives (false, true) and ["foo"]
            // gives (false, false).
            for(int i = 0; i < sourceTypes.length; i++) {
                String sourceType = sourceTypes[i];
                if(!TextUtils.isEmpty(sourceType)){
                    switch (sourceType){
                        case "camera":
                            sourceCameraSelect = true;
                            break;
                        case "album":
                            sourceAlbumSelect = true;
                            break;
                    }
                }
            }
        }
        return new Pair<Boolean, Boolean>(sourceCameraSelect, sourceAlbumSelect);
    }

    /**
     * Reads params.oneSelectionCrop.ratio as "w:h" and returns (w, h); every failure falls back to
     * (1, 1).
     */
    private static Pair<Integer, Integer> parseCropRatio(JSONObject params) {
        int last = 1;
        int status = 1;
        try {
            if(params != null) {
                // With Android's org.json, a missing key throws JSONException; it is logged, and
                // the untouched defaults (1, 1) are returned.
                JSONObject cropObject = params.getJSONObject("oneSelectionCrop");
                if(cropObject != null) { //下面是类似 3:2
                    String cropRatioStr = cropObject.getString("ratio");
                    if(cropRatioStr != null) {
                        // For "3:2", badIndex is 1, so status = 3 and last = 2, giving (3, 2).
                        int badIndex = cropRatioStr.indexOf(':');
                        status = Integer.parseInt(cropRatioStr.substring(0, badIndex));
                        last = Integer.parseInt(cropRatioStr.substring(badIndex+1, cropRatioStr.length()));
                    }
                }
            }
        } catch (JSONException e) {
            RVLogger.w(Log.getStackTraceString(e));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return new Pair<Integer, Integer>(1, 1);
        } return new Pair<Integer, Integer>(status, last);
    }

    // 读取文件转二进制
    public static byte[] File2byte(File filePath) {
        // Stays null when the file can't be opened or read, so callers must check for null rather
        // than rely on an exception.
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the file 1 KB at a time into memory; the whole file ends up in one array.
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return buffer;
    }

    /***
     * 读取Stream
     *
     * @return 字节数组
     * @throws IOException
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        // Reads until end of stream in 4 KB chunks and returns everything read; the stream is not
        // closed here, and an I/O error propagates to the caller.
        byte buffer[] ;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        buffer = new byte[1024 * 4];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        return outStream.toByteArray();
    }
}
