/*
 * Serves the video bridge calls: chooseVideo requests camera, audio and media permissions, then
 * launches a recording or album-picker activity, and saveVideoToPhotosAlbum inserts an existing
 * file into the media store once storage permission is granted. Each launched activity gets a
 * random sequence id that is kept in pendingSeqIds. Its result comes back as an app broadcast to
 * the receiver field, which matches the id and answers through the stored callback. Permission
 * results arrive through a one-shot local broadcast handled by PerReceiver, and onFinalized
 * removes the receiver that chooseVideo registered.
 */
package com.alibaba.triver.embed.video;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.album.SelectVideoActivity;
import com.alibaba.triver.embed.video.video.MediaStoreHelper;
import com.alibaba.triver.embed.video.video.RecordVideoActivity;
import com.alibaba.triver.embed.video.video.VideoModel;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * select video or take video with H5 bridge
 */
public class TriverVideoBridgeExtension implements BridgeExtension {

    /**
     * Passed as the scope argument to FileUtils.filePathToApUrl when building the returned
     * tempFilePath.
     */
    public static final String NAME = "video";
    /**
     * Error code for an album video longer than maxDuration; the error message carries that
     * duration.
     */
    private static final int ERROR_CODE = -1;
    private static final String TAG = "VideoBridge";
    /**
     * Request code given to ActivityCompat.requestPermissions; PerReceiver acts only on results
     * that carry this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 32;

    /**
     * Limit checked against an album video's duration and passed to the recording activity; each
     * chooseVideo call overwrites it.
     */
    private int maxDuration = 60;
    /**
     * Callback of the most recent chooseVideo or saveVideoToPhotosAlbum call. Results for any
     * still-pending sequence id are sent here, so a newer call also receives results of earlier
     * launches.
     */
    private BridgeCallback callback;
    private Activity activity;
    /**
     * sourceTypes and sourceLabels are parallel arrays, with index i of one matching index i of
     * the other; getSourceType relies on this to map a tapped label back to its type.
     */
    private String[] sourceTypes;
    private String[] sourceLabels;
    /**
     * Non-null while the receiver is registered; onFinalized checks it to decide whether to
     * unregister.
     */
    private IntentFilter intentFilter;

    /**
     * Handles results from the picker and recorder activities. A broadcast is answered only if its
     * sequence id is still in pendingSeqIds, and the id is removed first, so a repeated broadcast
     * for the same id is ignored. The action select_video_info is the album path; every other
     * action the filter admits is treated as a recording.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //单选视频
            if ("select_video_info".equals(intent.getAction())) {
                String seqId = intent.getStringExtra("VIDEO_SELECT_SEQ_ID");
                // A broadcast without an id cannot be matched to a request, so it is dropped
                // without any response.
                if (TextUtils.isEmpty(seqId)) {
                    return;
                }

                if (pendingSeqIds.contains(seqId)) {
                    pendingSeqIds.remove(seqId);
                    Bundle bundle = intent.getExtras();
                    VideoModel model = (VideoModel) bundle.get("vedio_model");
                    // An album video longer than the limit fails with its duration as the message:
                    // with maxDuration 60 and a duration of 75, the error message is "75". No
                    // complete message follows, and the recording branch below has no such check.
                    if (model.duration > maxDuration) {
                        callback.sendBridgeResponse(new BridgeResponse.Error(ERROR_CODE, String.valueOf(model.duration)));
                        return;
                    }

                    // toLocalPath returns its argument unchanged, so only an empty model path
                    // leads to the fail branch.
                    String tempFilePath = toLocalPath(model.apFilePath);
                    if (!TextUtils.isEmpty(tempFilePath)) {
                        JSONObject params = new JSONObject();
                        // The file path is turned into an app URL scoped by NAME before it goes to
                        // the page.
                        params.put("tempFilePath", FileUtils.filePathToApUrl(tempFilePath, NAME));
                        params.put("width", model.width);
                        params.put("height", model.height);
                        params.put("duration", model.duration);
                        params.put("size", model.size);
                        callback.sendJSONResponse(params);
                    } else {
                        //没有找到视频路径
                        JSONObject params = new JSONObject();
                        JSONObject errorData = new JSONObject();
                        errorData.put("error", InternationalUtil.getString(R.string.triver_video_get_video_path_failed));
                        params.put("fail", errorData);
                        callback.sendJSONResponse(params);
                    }

                    // 完成
                    JSONObject complete = new JSONObject();
                    // Sent after either the success or the fail payload, so the page gets two
                    // responses for each finished request.
                    complete.put("complete", "");
                    callback.sendJSONResponse(complete);
                }
            }
            //拍小视频
            else {
                // Recordings read VIDEO_SEQ_ID rather than VIDEO_SELECT_SEQ_ID, matching the key
                // that each launch puts on its intent.
                String seqId = intent.getStringExtra("VIDEO_SEQ_ID");
                if (TextUtils.isEmpty(seqId)) {
                    return;
                }

                if (pendingSeqIds.contains(seqId)) {
                    pendingSeqIds.remove(seqId);
                    Bundle bundle = intent.getExtras();
                    VideoModel model = (VideoModel) bundle.get("vedio_model");

                    String tempFilePath = toLocalPath(model.apFilePath);
                    if (!TextUtils.isEmpty(tempFilePath)) {
                        JSONObject params = new JSONObject();
                        params.put("tempFilePath", FileUtils.filePathToApUrl(tempFilePath, NAME));
                        params.put("width", model.width);
                        params.put("height", model.height);
                        params.put("duration", model.duration);
                        params.put("size", model.size);
                        callback.sendJSONResponse(params);
                    } else {
                        //没有找到视频路径
                        JSONObject params = new JSONObject();
                        JSONObject errorData = new JSONObject();
                        errorData.put("error", InternationalUtil.getString(R.string.triver_video_get_video_path_failed));
                        params.put("fail", errorData);
                        callback.sendJSONResponse(params);
                    }

                    // 完成
                    JSONObject complete = new JSONObject();
                    complete.put("complete", "");
                    callback.sendJSONResponse(complete);
                }
            }
        }
    };


    /**
     * source的type和label一一对应
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void chooseVideo(@BindingParam(value = "sourceType") String[] sourceTypes, @BindingParam(value = "compressed") boolean isCompress,
                            @BindingParam(value = "maxDuration") int maxDuration, @BindingNode(Page.class) final Page page,
                            @BindingCallback final BridgeCallback callback) {
        this.callback = callback;
        // Uses the page's activity, and falls back to the environment's top activity when the page
        // has no context or no activity.
        if (page.getPageContext() != null && page.getPageContext().getActivity() != null) {
            activity = page.getPageContext().getActivity();
        } else {
            activity = RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
        }
        this.maxDuration = maxDuration;

        // Copies the requested types and builds a localized label for each. Any type other than
        // album or camera gets the shared unknown-source label, so [album, video] gives [album
        // label, unknown label].
        this.sourceTypes = new String[sourceTypes.length];
        this.sourceLabels = new String[sourceTypes.length];
        for (int i = 0; i < sourceTypes.length; i++) {
            this.sourceTypes[i] = sourceTypes[i];

            if ("album".equals(this.sourceTypes[i])) {
                this.sourceLabels[i] = InternationalUtil.getString(R.string.triver_video_album);
            } else if ("camera".equals(this.sourceTypes[i])) {
                this.sourceLabels[i] = InternationalUtil.getString(R.string.triver_video_camera);
            } else {
                this.sourceLabels[i] = InternationalUtil.getString(R.string.triver_video_unknow_source);
            }

        }

        try {
            // The three actions cover recorder and album results; onReceive tells them apart only
            // by select_video_info.
            intentFilter = new IntentFilter();
            intentFilter.addAction("get_vedio_info_action");
            intentFilter.addAction("get_vedio_info_from_album_action");
            intentFilter.addAction("select_video_info");
            // Unregistered in onFinalized.
            // Registered on the Application context as not exported, so only broadcasts from this
            // app reach the receiver.
            activity.getApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

            // Captured so that the permission callback, which may run later from a broadcast,
            // launches from this call's activity even if the field is reassigned in the meantime.
            final Activity currentActivity = activity;
            final PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onGranted() {
                    // With a single source the matching activity starts directly; a single
                    // unsupported type starts nothing and sends no response.
                    if (TriverVideoBridgeExtension.this.sourceTypes.length == 1) {
                        // 如果只限制单一来源
                        Intent intent = null;
                        String seqId = null;
                        if ("camera".equals(TriverVideoBridgeExtension.this.sourceTypes[0])) {
                            intent = new Intent(currentActivity, RecordVideoActivity.class);
                            intent.putExtra("maxDuration", TriverVideoBridgeExtension.this.maxDuration);
                            seqId = newSeqId("video_record_");
                            intent.putExtra("VIDEO_SEQ_ID", seqId);
                        } else if ("album".equals(TriverVideoBridgeExtension.this.sourceTypes[0])) {
                            intent = new Intent(currentActivity, SelectVideoActivity.class);
                            seqId = newSeqId("video_select_");
                            intent.putExtra("VIDEO_SELECT_SEQ_ID", seqId);
                        }

                        // The id is added to pendingSeqIds before the launch, so the result
                        // broadcast is recognised when it arrives.
                        if (intent != null && !TextUtils.isEmpty(seqId)) {
                            pendingSeqIds.add(seqId);
                            currentActivity.startActivity(intent);
                        }
                    } else {
                        // 多个来源时弹框选择
                        showSourceDialog(TriverVideoBridgeExtension.this.sourceLabels);
                    }
                }

                @Override
                public void onDenied(String per) {
                    // Any denied permission ends the call with bridge error code 4 and the
                    // no-permission message.
                    if (TriverVideoBridgeExtension.this.callback != null){
                        TriverVideoBridgeExtension.this.callback.sendBridgeResponse(new BridgeResponse.Error(4,
                                InternationalUtil.getString(R.string.triver_video_no_permission_video_bridge)));
                    }
                }
            };

            // Camera, audio and storage permissions are requested whatever the source; if any one
            // is refused, the whole call fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(currentActivity, permissionCallback,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.CAMERA
                );
            } else {
                requestPermissions(currentActivity, permissionCallback,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                );
            }
        } catch (Exception e) {
            // Any exception during registration or the permission request is only logged, and the
            // page receives no response.
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void saveVideoToPhotosAlbum(@BindingParam(value = "src") final String src,
                                       @BindingRequest JSONObject request,
                                       @BindingNode(Page.class) final Page page,
                                       @BindingCallback final BridgeCallback callback) {
        // Only storage permissions are requested. On grant, the file behind src is inserted into
        // the media store, then success and complete are sent.
        this.callback = callback;
        if (page.getPageContext() != null && page.getPageContext().getActivity() != null) {
            activity = page.getPageContext().getActivity();
        } else {
            activity = RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
        }
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                // src is an app URL turned back into a file path; the insert receives the current
                // time and 0L as its last two arguments.
                MediaStoreHelper.insertVideo(TriverVideoBridgeExtension.this.activity, FileUtils.apUrlToFilePath(src),
                        System.currentTimeMillis(), 0L);
                //通知前端储存完成
                JSONObject successData = new JSONObject();
                successData.put("success", true);
                TriverVideoBridgeExtension.this.callback.sendJSONResponse(successData);

                JSONObject complete = new JSONObject();
                complete.put("complete", "");
                TriverVideoBridgeExtension.this.callback.sendJSONResponse(complete);
            }

            @Override
            public void onDenied(String s) {
                RVLogger.e(TAG, "Permission denied");

                JSONObject errorData = new JSONObject();
                // Unlike chooseVideo, a denial here is reported as a fail object with code 4
                // followed by complete, not as a bridge error.
                errorData.put("error", 4);
                errorData.put("errorMessage", InternationalUtil.getString(R.string.triver_video_no_permission));

                JSONObject params = new JSONObject();
                params.put("fail", errorData);
                TriverVideoBridgeExtension.this.callback.sendJSONResponse(params);

                JSONObject complete = new JSONObject();
                complete.put("complete", "");
                TriverVideoBridgeExtension.this.callback.sendJSONResponse(complete);
            }
        };

        requestPermissions(activity, permissionCallback,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * One-shot listener for a permission result sent as a local broadcast carrying requestCode,
     * grantResults and permissions extras.
     */
    private static class PerReceiver extends BroadcastReceiver {
        PermissionCallback callback;

        PerReceiver(PermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int requestCode = intent.getIntExtra("requestCode", 0);
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String[] permissions = intent.getStringArrayExtra("permissions");
                    boolean isAuthorized = true;
                    // The first entry that is not granted reports its permission and stops the
                    // loop. A null or empty grantResults leaves isAuthorized true, so the request
                    // counts as granted.
                    for (int i = 0; grantResults != null && i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isAuthorized = false;
                            callback.onDenied(permissions[i]);
                            break;
                        }
                    }

                    if (isAuthorized) {
                        callback.onGranted();
                    }
                }
                // Unregisters after any broadcast on this action, even one with another request
                // code, so each PerReceiver handles at most one result.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Throwable t) {
                RVLogger.e("Bridge", Log.getStackTraceString(t));
            }
        }
    }


    /**
     * Checks each permission and requests only the missing ones. When none are missing, or below
     * Android M, onGranted runs at once on the calling thread.
     */
    private void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, permission)) {
                    deniedList.add(permission);
                }
            }

            if (deniedList.size() == 0) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                try {
                    ActivityCompat.requestPermissions(activity,
                            deniedList.toArray(new String[deniedList.size()]), PERMISSION_REQUEST_CODE);
                    // The receiver is registered after the request is issued; if either step
                    // throws, the failure is only logged and the callback never fires.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(new PerReceiver(callback),
                            new IntentFilter("actionRequestPermissionsResult"));
                } catch (Throwable t) {
                    RVLogger.e("Bridge", Log.getStackTraceString(t));
                }
            }
        } else {
            // version<M
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    private void showSourceDialog(final String[] labels) {
        // Builds a list dialog from the labels. The tapped label is mapped back to a type, so the
        // same launch code as the single-source path runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(InternationalUtil.getString(R.string.triver_video_select_video_source));

        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The 'which' argument contains the index position
                // of the selected item
                String source = getSourceType(labels[which]);
                if ("album".equals(source)) {
                    Intent intent = new Intent(activity, SelectVideoActivity.class);
                    String seqId = newSeqId("video_select_");
                    intent.putExtra("VIDEO_SELECT_SEQ_ID", seqId);
                    pendingSeqIds.add(seqId);
                    activity.startActivity(intent);
                } else if ("camera".equals(source)) {
                    Intent intent = new Intent(activity, RecordVideoActivity.class);
                    intent.putExtra("maxDuration", maxDuration);
                    String seqId = newSeqId("video_record_");
                    intent.putExtra("VIDEO_SEQ_ID", seqId);
                    pendingSeqIds.add(seqId);
                    activity.startActivity(intent);
                } else {
                    TriverToastUtils.showLongToast(TriverVideoBridgeExtension.this.activity,
                            InternationalUtil.getString(R.string.triver_video_no_support_source));
                }
            }
        });

        // The cancel button only dismisses the dialog; no response is sent to the page.
        builder.setPositiveButton(InternationalUtil.getString(R.string.triver_video_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the type at the first label that matches case-insensitively. All unknown sources
     * share one label, so tapping it resolves to the first unknown type. Returns "unknown" when
     * the arrays are unset or no label matches.
     */
    private String getSourceType(String sourceLabel) {
        int index = -1;
        if (this.sourceLabels == null || this.sourceTypes == null) {
            return "unknown";
        }
        for (int i = 0; i < this.sourceLabels.length; i++) {
            if (this.sourceLabels[i].equalsIgnoreCase(sourceLabel)) {
                index = i;
                break;
            }
        }

        if (index >= 0 && index < this.sourceTypes.length) {
            return this.sourceTypes[index];
        }

        return "unknown";
    }


    private String getFileName(String filePath) {
        int index = filePath.lastIndexOf(File.separator);
        if (index != -1) {
            return filePath.substring(index + 1);
        }
        return filePath;
    }

    private String toLocalPath(String apFilePath) {
        return apFilePath;
    }

    /**
     * Prefix plus a random UUID, e.g. "video_select_" followed by 36 characters, so ids from
     * separate launches do not collide.
     */
    private static String newSeqId(String prefix) {
        return prefix + UUID.randomUUID().toString();
    }

    private interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);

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
        // Unregisters only if chooseVideo registered the receiver. An IllegalArgumentException for
        // a receiver that is not registered is logged, and clearing intentFilter makes any later
        // call do nothing.
        if (intentFilter != null && activity != null) {
            try {
                activity.getApplication().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            intentFilter = null;
        }
    }

    /**
     * Ids of launched activities that are still awaiting a result; Vector synchronizes each add,
     * contains and remove.
     */
    private List<String> pendingSeqIds = new Vector<>();

}
