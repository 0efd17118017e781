/*
 * Bridges JS calls for image preview and image picking to native screens and reports results back
 * through a JSContextAdapter. openImagePreview hands the URLs and index to a preview activity as
 * one JSON string. chooseImage builds a picker Config and gates camera use behind a runtime
 * permission. It then routes the picked files, or a cancel, through ImageChooseCallback into
 * success or failed on the same adapter.
 */
package com.alibaba.triver.image;

import android.Manifest;
import android.content.Intent;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.miniimage.ui.SimpleImagePreviewActivity;
import com.taobao.android.pissarro.external.AspectRatio;
import com.taobao.android.pissarro.external.Callback;
import com.taobao.android.pissarro.external.Config;
import com.taobao.android.pissarro.external.IService;
import com.taobao.android.pissarro.external.Image;
import com.taobao.android.tao.pissarro.WrapperPissarroService;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.rt.runtimepermission.PermissionProposer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    private static final int QUALITY_HIGH = 100;
    private static final int QUALITY_MEDIUM_HIGH = 90;
    private static final int QUALITY_MEDIUM = 75;
    private static final int QUALITY_LOW = 50;


    /**
     * Success is reported right after the activity is started, not when the preview closes.
     * imgPath holds the URL array as given, and the whole object travels as a JSON string in the
     * imageData extra.
     */
    static void openImagePreview(JSContextAdapter context,
                                 final JSONArray imgUrls,
                                 int currentIndex) {

        JSONObject imagePreviewData = new JSONObject();
        imagePreviewData.put("imgIndex", currentIndex);

        imagePreviewData.put("imgPath", imgUrls);

        Intent intent = new Intent(context.getContext(), SimpleImagePreviewActivity.class);
        intent.putExtra("imageData", imagePreviewData.toJSONString());
        context.getContext().startActivity(intent);

        context.success(new ArrayMap<String, Object>());
    }

    /**
     * A maxSelectCount of 1 selects single mode, and any other value, including 0, selects
     * multiple mode. Stickers, graffiti and mosaic are always off, while filter, clip and aspect
     * ratio come from the caller.
     */
    static void chooseImage(JSContextAdapter adapter, boolean useCamera, boolean includeAlbum, boolean enableFilter, boolean enableClip, int aspectRatioX, int aspectRatioY, int maxSelectCount) {
        IService service = new WrapperPissarroService(adapter.getContext());
        final Config config = new Config.Builder()
                .setMultiple(maxSelectCount != 1)
                .setDefinitionMode(2)
                .setEnableFilter(enableFilter)
                .setAspectRatio(new AspectRatio(aspectRatioX, aspectRatioY))

                // 贴纸、涂鸦、马赛克固定关闭
                .setEnableSticker(false)
                .setEnableGraffiti(false)
                .setEnableMosaic(false)

                .setEnableClip(enableClip)
                .setMaxSelectCount(maxSelectCount)
                .build();

        // Camera use waits for the CAMERA permission. When it is granted, includeAlbum chooses
        // between the camera-or-album screen and the camera alone; when it is denied, the JS side
        // gets NO_PERMISSION with an empty object. With neither camera nor album requested, the
        // call fails with PARAM_ERR and an explanatory msg.
        if (useCamera) {
            PermissionProposer.buildPermissionTask(adapter.getContext(), new String[]{Manifest.permission.CAMERA})
                    .setTaskOnPermissionGranted(new Runnable() {
                        @Override
                        public void run() {
                            if (includeAlbum) {
                                service.openCameraOrAlbum(config, new ImageChooseCallback(adapter));
                            } else {
                                service.openCamera(config, new ImageChooseCallback(adapter));
                            }
                        }
                    })
                    .setTaskOnPermissionDenied(new Runnable() {
                        @Override
                        public void run() {
                            adapter.failed(Status.NO_PERMISSION, new JSONObject());
                        }
                    })
                    .execute();

        } else if (includeAlbum) {
            service.openAlbum(config, new ImageChooseCallback(adapter));
        } else {
            Map<String, Object> errResult = new HashMap<>();
            errResult.put("msg", "sourceType is wrong, neither of camera or album is detected");
            adapter.failed(Status.PARAM_ERR, errResult);
        }
    }

    /**
     * Holds the adapter of the call that created it and turns the picker outcome into that
     * adapter's success or failed result.
     */
    static class ImageChooseCallback implements Callback, Serializable {

        private JSContextAdapter mContext;

        ImageChooseCallback(JSContextAdapter context) {
            this.mContext = context;
        }

        @Override
        public void onComplete(List<Image> images) {
            JSONObject result = new JSONObject();
            JSONArray apFilePaths = new JSONArray();
            // Each picked image's local path becomes an ap URL of type image, kept in list order
            // under apFilePaths.
            for (Image img : images) {
                String apFilePath = FileUtils.filePathToApUrl(img.getPath(), "image");
                apFilePaths.add(apFilePath);
            }
             result.put("apFilePaths", apFilePaths);
             mContext.success(result);
        }

        @Override
        public void onCancel() {
            JSONObject errMsg = new JSONObject();
            // A cancel is reported as USER_CANCELED, with error code 11 in the payload.
            final int error = 11;
            errMsg.put("error", error);
            mContext.failed(Status.USER_CANCELED, errMsg);
        }
    }

}
