package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;
import com.alibaba.mobile.tinycanvas.plugin.TinyImagePlugin;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSession;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSessionManager;
import com.alibaba.mobile.tinycanvas.util.TinyLogUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.triver_render.utils.ResourceUtils;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

public class TinyImagePluginImpl implements TinyImagePlugin {

    /**
     * URLs starting with this prefix are read as local files rather than fetched remotely.
     */
    private final String resourcePrefix = "https://resource";
    private final String tempDirName = "gcanvas";
    /**
     * Error value put in the save callback's JSON when writing the file fails.
     */
    public final int errorCode = 13;

    @Override
    public void a(Map<String, Object> params, ImageSaveCallback callback){
        byte[] data = (byte[]) params.get("bytes");
        // A millisecond timestamp names the file, so two saves within the same millisecond resolve
        // to the same file name.
        String uniqueName = String.valueOf(System.currentTimeMillis());
        Page h5Page = findPage((String) params.get("sessionId"));
        if(h5Page == null){
            TinyLogUtils.e("saveToTempFilePath page is null");
            return;
        }

        AppModel appModel =  h5Page.getApp().getData(AppModel.class);
        RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);

        // tempDir is created on first use; mkdir creates only the last level, so the install path
        // itself must already exist.
        String appDir = resourceManager.getInstallPath(appModel);
        File tempDir = new File(appDir, tempDirName);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        File tempFile = new File(tempDir, uniqueName + ".img");
        // The ap URL is derived before writing so it is ready for the success reply.
        String apFilePath = FileUtils.filePathToApUrl(tempFile.getPath(), "image");
        if(com.alibaba.ariver.commonability.file.f.a(new ByteArrayInputStream(data), tempFile)) {
            JSONObject object = new JSONObject();
            object.put("apFilePath", apFilePath);
            // The success reply gives the location two ways: the ap URL and a path relative to the
            // install directory, such as "gcanvas/123.img".
            object.put("tempFilePath", tempDirName + "/" + tempFile.getName());
            callback.onSaveComplete(object);
        }
        else{
            JSONObject object = new JSONObject();
            object.put("error" , errorCode);
            callback.onSaveComplete(object);
        }
    }


    @Override
    public void a(TinyImageLoadParams imageLoadParams, ImageLoadCallback callback) {
        TinyLogUtils.i(String.format("ImagePluginImpl loadImage:path=%s,session=%s,extParam=%s",
                imageLoadParams.path,imageLoadParams.sessionId,imageLoadParams.extParams));

        String resolvedPath = imageLoadParams.path;
        Page h5Page = null;
        // A page reference passed directly in extParams takes priority; the session lookup is only
        // a fallback.
        if(imageLoadParams.extParams!=null && imageLoadParams.extParams.containsKey("h5pageReference")){
            h5Page = (Page) imageLoadParams.extParams.get("h5pageReference");
        }
        else {
            TinyLogUtils.e("extParams don't contains h5page");
        }
        if(h5Page == null){
            TinyLogUtils.i("ImagePluginImpl loadImage:the session id " + imageLoadParams.sessionId);
            h5Page = findPage(imageLoadParams.sessionId);
        }
        if(h5Page == null){
            TinyLogUtils.e("ImagePluginImpl loadImage:page is null ");
            return;
        }
        // An empty path completes with a result built from "" alone, without the explicit failure
        // flag that notifyLoadFailed sets.
        if(TextUtils.isEmpty(resolvedPath)){
            TinyLogUtils.i("ImagePluginImpl loadImage fail:path is empty");
            if (callback != null) {
                callback.onLoadComplete(new TinyImageLoadResult(""));
            }
            return;
        }
        dispatchLoad(h5Page,resolvedPath,callback);

    }

    private void  dispatchLoad(Page h5Page,String resolvedPath,ImageLoadCallback callback){
        if (resolvedPath.startsWith("apml")) {
            loadFromPhenix(resolvedPath, callback);
        } else if ((resolvedPath.indexOf("http://") == 0 ||
                resolvedPath.indexOf("https://") == 0 ||
                resolvedPath.indexOf("data:") == 0)
                && (resolvedPath.indexOf(resourcePrefix) != 0)) {
            loadFromResource(h5Page, resolvedPath, callback);
        } else {
            loadFromFileOrResource(h5Page, resolvedPath, callback);
        }
    }

    private void loadFromResource(Page h5Page, String src, ImageLoadCallback callback) {
        // The callback may run later; a null bitmap there is reported as a failure.
        ResourceUtils.loadBitmap(h5Page.getApp(), src, new ResourceUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap b) {
                if(b!=null) {
                    TinyImageLoadResult result = new TinyImageLoadResult(src,b);
                    callback.onLoadComplete(result);
                }
                else {
                    notifyLoadFailed(src, callback);
                }
            }
        });
    }

    private void loadFromFileOrResource(Page h5Page, String src, ImageLoadCallback callback){
        Bitmap bitmap = null;
        // Only prefix URLs are mapped to a file path; a missing or undecodable file leaves bitmap
        // null and takes the failure path.
        if(src.indexOf(resourcePrefix) == 0){
            String path = FileUtils.apUrlToFilePath(src);
            File file = new File(path);
            if(file.exists()){
                bitmap  = BitmapFactory.decodeFile(path);
            }
        }
        else{
            // Any other path, such as a relative one, is looked up in the app's resources.
            bitmap = ResourceUtils.loadResourceBitmap(h5Page.getApp(), src);
        }
        if(bitmap != null) {
            TinyImageLoadResult result = new TinyImageLoadResult(src,bitmap);
            callback.onLoadComplete(result);
        }else{
            notifyLoadFailed(src, callback);
        }
    }

    /**
     * Builds a result from the source alone and marks it unsuccessful, so a failed load still
     * completes the caller's callback.
     */
    private void notifyLoadFailed(String src, ImageLoadCallback callback) {
        TinyImageLoadResult result = new TinyImageLoadResult(src);
        result.success = false;
        callback.onLoadComplete(result);
    }

    private void loadFromPhenix(final String resolvedPath, final ImageLoadCallback callback) {
        // The "apml" path is converted to a file path before Phenix loads it.
        String url = FileUtils.apUrlToFilePath(resolvedPath);
        Phenix.instance().load(url).succListener(new IPhenixListener<SuccPhenixEvent>() {
            @Override
            public boolean a(SuccPhenixEvent event) {
                // Intermediate frames are skipped; an empty final result counts as failure.
                if (event.isIntermediate()) {
                    return false;
                }
                if (event.getDrawable() != null) {
                    Bitmap bm = event.getDrawable().getBitmap();
                    if (null != bm) {
                        TinyImageLoadResult result = new TinyImageLoadResult(resolvedPath , bm);
                        callback.onLoadComplete(result);
                    }
                    else{
                        notifyLoadFailed(resolvedPath, callback);
                    }
                }
                else{
                    notifyLoadFailed(resolvedPath, callback);
                }
                return false;
            }
        }).failListener(new IPhenixListener<FailPhenixEvent>() {
            @Override
            public boolean a(FailPhenixEvent event) {
                // Any Phenix failure maps to the same unsuccessful result.
                notifyLoadFailed(resolvedPath, callback);
                return false;
            }
        }).fetch();
    }

    /**
     * Returns null when the session is unknown or its data lacks "H5_PAGE_REF"; the stored value
     * is cast to Page without a type check.
     */
    private Page findPage(String sessionId) {
        TinyCanvasSession session = TinyCanvasSessionManager.getInstance().getCanvasSession(sessionId);
        if(session != null){
            Map<String, Object> sessionData = session.getSessionData();
            if (sessionData.containsKey("H5_PAGE_REF")) {
                return (Page) sessionData.get("H5_PAGE_REF");
            }
        }
        return null;
    }
}
