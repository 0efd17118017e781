/*
 * Hosts a video player as a native view embedded in a mini-app page and driven by messages from
 * the render layer. onCreate caches the page activity in a weak reference; getView then builds the
 * player once, applies map parameters and checks storage permissions before setting up the source.
 * onReceivedRender applies the JSON attributes, loads a poster or first-frame thumbnail, resets
 * the shared media manager and optionally autoplays. onReceivedMessage then dispatches play,
 * pause, stop, full-screen, seek, mute and setup commands. Settings live in instance fields shared
 * across these calls, and events go back through sendEvent, which prefixes names with
 * "nbcomponent.video.".
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.embed.video.video.VideoUtils;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Attribute values are kept in fields so that a later play or setup message can reapply them to
 * the player, not only the call that delivered them.
 */
public class TriverEmbedVideoView extends BaseEmbedView {

    //Playback Status
    public static final int PLAYBACK_IDLE = 0;
    public static final int PLAYBACK_STARTED = 1;
    public static final int PLAYBACK_PAUSED = 2;
    public static final int PLAYBACK_STOPPED = 3;
    public static final int PLAYBACK_COMPLETED = 4;
    public static final int PLAYBACK_ERROR = 5;

    /**
     * STATE_IDLE is the value stopVideo reports through notifyStateChanged; the shown code sends
     * no other constant from this group.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 12;
    public static final int STATE_PREPARED = 13;
    public static final int STATE_PLAYING = 14;
    public static final int STATE_PAUSED = 15;

    /**
     * Returned by getType and used as the middle segment of event names in sendEvent, so "onError"
     * goes out as "nbcomponent.video.onError".
     */
    public static final String VIDEO_TYPE = "video";

    public static final String ON_ERROR_EVENT = "onError";

    private int duration = 0;
    private boolean showPlayButton = false;
    private boolean showThinProgressBar = false;
    private boolean showFullScreenButton = false;
    private int direction = 0;

    /**
     * Passed to ActivityCompat.requestPermissions and matched by PerReceiver against the
     * broadcast's "requestCode" extra; broadcasts with other codes are not acted on.
     */
    private static final int PERMISSION_REQUEST_CODE = 33;
    private static final String LOG_TAG = "AriverVideoComp";
    /**
     * Sent as "errorMessage" through notifyError whenever resolveUrl rejects a source that fails
     * the domain check.
     */
    private static final String DOMAIN_WHITELIST_MESSAGE = "please insure your video source is in domain whitelist";
    private static final String SEEK_POSITION_KEY_NAME = "SEEK_POSITION_KEY";
    //Object-fit attribute
    private static final String OBJECT_FIT_CONTAIN = "contain";
    private static final String OBJECT_FIT_FILL = "fill";
    private static final String OBJECT_FIT_COVER = "cover";

    /**
     * Holds the same object as mTbMiniAppVideo; it is created only once, so a repeated getView
     * returns the existing player rather than a new one.
     */
    private View containerView;
    /**
     * Refreshed from contextRef on every getView; used for toasts and for posting thumbnail
     * bitmaps from background threads onto the UI thread.
     */
    private Activity mActivity;
    MyTBMiniAppVideoStd mTbMiniAppVideo;
    /**
     * Default true, but applyParams overwrites it with false unless the map value is exactly
     * "true".
     */
    private boolean loop = true;
    private String objectFit;
    /**
     * Map parameters treat only "1" as muted, while JSON attributes and the mute message read it
     * as a boolean.
     */
    private boolean muted = true;
    private boolean controls = false;
    private int initialTime = 0;
    private boolean enableProgressGesture = false;
    private boolean showMuteBtn = false;
    private boolean showCenterPlayBtn = false;
    private boolean pageGesture = false;
    private boolean autoplay = false;
    private int mobileNetHintType = 0;
    /**
     * 1 after requestFullScreen, 0 after exitFullScreen or resetFullScreenStatus; applyParams sets
     * -1 when the key is absent, so neither guard blocks the first request or exit.
     */
    private int fullScreenStatus;

    /**
     * Assigned only in onCreate and only when a page context exists; getView dereferences it, so
     * onCreate must run before getView.
     */
    private WeakReference<Context> contextRef;
    /**
     * Only the first render callback is kept; onAttachedToWebView answers it with success once the
     * view is attached.
     */
    BridgeCallback renderCallback = null;

    /**
     * An empty value means the source was absent or rejected by resolveUrl; playVideo then skips
     * setUp and the player keeps its previous data source.
     */
    private String videoUrl = "";
    private String posterUrl;

    @Override
    public View getView(int elementId, int pageId, String viewType, String route, Map<String, String> params) {
        RVLogger.d(LOG_TAG, "getView: ");
        RVLogger.d(LOG_TAG, "getView Params :" + params);
        // The cached context is the page activity from onCreate, which is why the cast is expected
        // to hold.
        mActivity =(Activity) contextRef.get();
        if(containerView == null) {
            mTbMiniAppVideo = new MyTBMiniAppVideoStd(contextRef.get());
            containerView = mTbMiniAppVideo;
        }
        // applyParams and its helpers dereference the map, so a null map skips all map parameters
        // and the defaults above stay in force.
        if (params!= null)
            applyParams(params);

        // On Android below M, or when both storage permissions are already held, onGranted runs
        // synchronously inside this call; otherwise it runs later from PerReceiver.
        requestPermissions(mActivity, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The source is set up with looping on here, whatever the "loop" parameter said.
                mTbMiniAppVideo.setUp(videoUrl, "",
                        0, true);
            }

            @Override
            public void onDenied(String permission) {
                // On denial the player is hidden, not removed, so the returned view still occupies
                // its place in the page.
                TriverToastUtils.showLongToast(mActivity, InternationalUtil.getString(mActivity, R.string.triver_video_permissions_denied_msg));
                containerView.setVisibility(View.INVISIBLE);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        return containerView;
    }

    @Override
    public String getType() {
        RVLogger.d(LOG_TAG, "getType: ");
        return VIDEO_TYPE;
    }

    /**
     * super.onCreate has to run first: sendEvent throws IllegalStateException while mOuterPage is
     * null, and mOuterPage is read on the next lines.
     */
    @Override
    public void onCreate(Map<String, String> params) {
        RVLogger.d(LOG_TAG, "onCreate Params :" + params);
        super.onCreate(params);
        // cache context
        PageContext pageContext = mOuterPage.getPageContext();
        if (pageContext != null) {
            contextRef = new WeakReference<>(pageContext.getActivity());
        }
    }

    /**
     * getStringParam turns absent keys into "", so every equality check yields false; for example,
     * a map without "loop" sets loop to false. A non-numeric "fullScreenStatus" makes
     * Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    private void applyParams(Map<String, String> params) {
        loop = TextUtils.equals(getStringParam(params, "loop"), "true");
        videoUrl = resolveUrl(getStringParam(params, "url"));
        objectFit = getStringParam(params, "objectFit");
        posterUrl = getStringParam(params, "videoPoster");
        if (posterUrl.startsWith("//")) {
            posterUrl = "http:" + posterUrl;
        }
        muted = TextUtils.equals(getStringParam(params, "muted"), "1");
        controls = TextUtils.equals(getStringParam(params, "controls"), "true");
        fullScreenStatus = Integer.valueOf(getStringParamOrDefault(params,"fullScreenStatus","-1"));
    }

    /**
     * A missing key makes getInteger return null, and unboxing it throws; that exception and any
     * parse failure are caught and logged, so the result is 0.
     */
    private int getIntParam(String paramString, JSONObject param) {
        int ret = 0;
        try {
            ret = param.getInteger(paramString);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * Like getIntParam: a missing or unconvertible value is logged and yields false.
     */
    private boolean getBooleanParam(String paramString, JSONObject param) {
        boolean ret = false;
        try {
            ret = param.getBoolean(paramString);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return ret;

    }

    /**
     * Each optional key overwrites its field only when present, so values from earlier calls
     * persist. Visibility keys also push to the player at once. Everything shares one try block,
     * so an exception at one key stops all later keys, including the orientation step at the end.
     */
    private void applyJsonParams(JSONObject params) {
        try {
            // "src" is always resolved; when absent, getString gives null and resolveUrl turns it
            // into "".
            videoUrl = resolveUrl(params.getString("src"));
            // Local resource URLs pass resolveUrl without a domain check and are then translated
            // into a file path for the player.
            if(!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("https://resource/")) {
                videoUrl = FileUtils.apUrlToFilePath(videoUrl);
            }
            if (params.containsKey("loop")) {
                loop = getBooleanParam("loop", params);
            }
            if (params.containsKey("object-fit")) {
                objectFit = params.getString("object-fit");
            }
            if (params.containsKey("poster")) {
                posterUrl = params.getString("poster");
                if (!TextUtils.isEmpty(posterUrl) && posterUrl.startsWith("//")) {
                    posterUrl = "http:" + posterUrl;
                }
            }
            if (params.containsKey("initial-time")) {
                initialTime = getIntParam("initial-time", params);
            }
            if (params.containsKey("enable-progress-gesture")) {
                enableProgressGesture = getBooleanParam("enable-progress-gesture", params);
            }
            if (params.containsKey("controls")) {
                controls = getBooleanParam("controls", params);
                // This dereferences the player, so getView must already have created it; otherwise
                // the exception ends processing of the remaining keys.
                mTbMiniAppVideo.setControlsVisibility(controls ? View.VISIBLE : View.INVISIBLE);
            }
            if (params.containsKey("showMuteBtn")) {
                showMuteBtn = getBooleanParam("showMuteBtn", params);
                mTbMiniAppVideo.setMuteButtonVisibility(showMuteBtn ? View.VISIBLE : View.INVISIBLE);
            }
            if (params.containsKey("show-center-play-btn")) {
                showCenterPlayBtn = getBooleanParam("show-center-play-btn", params);
                mTbMiniAppVideo.setCenterPlayButtonVisibility(showCenterPlayBtn ? View.VISIBLE : View.INVISIBLE);
            }
            if (params.containsKey("page-gesture")) {
                pageGesture = getBooleanParam("page-gesture", params);
            }
            if (params.containsKey("autoplay")) {
                autoplay = getBooleanParam("autoplay", params);
            }
            if (params.containsKey("duration")) {
                duration = getIntParam("duration", params);
            }
            if (params.containsKey("mobilenet-hint-type")) {
                mobileNetHintType = getIntParam("mobilenet-hint-type", params);
            }
            if (params.containsKey("show-fullscreen-btn")) {
                showFullScreenButton = getBooleanParam("show-fullscreen-btn", params);
                mTbMiniAppVideo.setFullScreenButtonVisibility(showFullScreenButton ? View.VISIBLE : View.INVISIBLE);
            }
            if (params.containsKey("show-play-btn")) {
                showPlayButton = getBooleanParam("show-play-btn", params);
                mTbMiniAppVideo.setBottomPlayVisibility(showPlayButton ? View.VISIBLE : View.INVISIBLE);
            }
            if (params.containsKey("showThinProgressBar")) {
                showThinProgressBar = getBooleanParam("showThinProgressBar", params);
                mTbMiniAppVideo.setThinProgressBarVisibility(showThinProgressBar ? View.VISIBLE : View.INVISIBLE);
            }
            if (params.containsKey("muted")) {
                muted = getBooleanParam("muted", params);
            }
            if (params.containsKey("direction")) {
                direction = getIntParam("direction", params);
                // -90 maps to landscape, 90 to reverse landscape, and any other value to sensor.
                // The field is static on TBMiniAppVideo, so it is shared by every player in the
                // process.
                TBMiniAppVideo.fullScreenOrientation = direction == -90 ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                    (direction == 90 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }else{
                // Resetting when the key is absent keeps the direction of an earlier video from
                // carrying over to this one.
                TBMiniAppVideo.fullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    private String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String rawUrl = "";
        try {
            // If the JSON has no "url" field, rawUrl is null and startsWith throws, so the whole
            // input is then handled as a raw URL by the catch branch.
            rawUrl = JSONObject.parseObject(url).getString("url");
            if (rawUrl.startsWith("https://resource/") || !TRiverUtils.needAuthentication(getOuterPage()) || DomainNameController.embedViewPermissionCheck(rawUrl, mOuterApp)) {
                return rawUrl;
            }
            RVLogger.e(LOG_TAG, "url is illegal");
            notifyError(DOMAIN_WHITELIST_MESSAGE);

        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(LOG_TAG, "url is not a json format , use raw url data");
            // The same three checks as above, inverted: rejection needs authentication, a
            // non-resource prefix and a failed domain check together.
            if (TRiverUtils.needAuthentication(getOuterPage()) && !url.startsWith("https://resource/") && !DomainNameController.embedViewPermissionCheck(url, mOuterApp)) {
                RVLogger.e(LOG_TAG, "url is illegal");
                notifyError(DOMAIN_WHITELIST_MESSAGE);
                return "";
            } else {
                return url;
            }
        }
        // Reached only when the JSON form was parsed but rejected, after onError has been sent.
        return "";
    }

    /**
     * An absent key gives ""; a key present with a null value gives the text "null" through
     * String.valueOf.
     */
    private String getStringParam(Map<String, String> params, String key) {

        return params.containsKey(key) ? String.valueOf(params.get(key)) : "";

    }

    private String getStringParamOrDefault(Map<String, String> params, String key, String def) {

        return params.containsKey(key) ? String.valueOf(params.get(key)) : def;
    }

    /**
     * Reapplies mute, controller status and the source on every call, then acts on the player's
     * current state. A fresh player needs a network check, a paused one resumes, and a completed
     * one restarts. It then applies the object-fit display type and sends success.
     */
    private void playVideo(BridgeCallback callback) {
        if (containerView != null) {
            if(mTbMiniAppVideo == null) return;
            mTbMiniAppVideo.setMuted(muted);
            if (controls) {
                mTbMiniAppVideo.controllerStatus="1";
            }else {
                mTbMiniAppVideo.controllerStatus="0";
            }

            // setUp uses the current loop value; with an empty URL the player keeps whatever
            // source it already has.
            if (!TextUtils.isEmpty(videoUrl)) {
                mTbMiniAppVideo.setUp(videoUrl, "",
                        0, loop);
            }

            // In any state other than the three checked here, such as already playing, nothing is
            // started, but the display type is still applied and success is still sent.
            if (mTbMiniAppVideo.currentState == TBMiniAppVideo.CURRENT_STATE_NORMAL) {
                // Local sources ("file..." or an absolute path) skip the network check. Remote
                // ones play only on Wi-Fi, when mobile playback was allowed globally, or when the
                // hint type is 0.
                if ((mTbMiniAppVideo.dataSource.getCurrentUrl().toString().startsWith("file")
                        || mTbMiniAppVideo.dataSource.getCurrentUrl().toString().startsWith("/")
                        || VideoUtils.isWifiConnected(mTbMiniAppVideo.getContext())
                        || TBMiniAppVideo.mobileNetworkPlayAllowed
                        || mobileNetHintType == 0)) {
                    mTbMiniAppVideo.prepareToPlay();
                    mTbMiniAppVideo.onStatePlaying();
                    mTbMiniAppVideo.changeUiState(0);
                } else {
                    // Returning here skips the display-type step and sends no response to the
                    // callback.
                    mTbMiniAppVideo.showMobileNetworkHint();
                    return;
                }
            } else if (mTbMiniAppVideo.currentState == TBMiniAppVideo.CURRENT_STATE_PAUSE) {
                // The UI state is changed before resuming here, whereas the normal-state branch
                // changes it after starting.
                mTbMiniAppVideo.changeUiState(4);
                mTbMiniAppVideo.prepareToPlay();
                mTbMiniAppVideo.onStatePlaying();
            } else if (mTbMiniAppVideo.currentState == TBMiniAppVideo.CURRENT_STATE_AUTO_COMPLETE) {
                mTbMiniAppVideo.prepareToPlay();
                mTbMiniAppVideo.onStatePlaying();
            }

            // An unrecognised or null objectFit leaves the previously set display type in place;
            // applyDisplayType then applies it.
            if ("contain".equals(objectFit)) {
                MyTBMiniAppVideoStd.setVideoImageDisplayType(0);
            } else if ("fill".equals(objectFit)) {
                MyTBMiniAppVideoStd.setVideoImageDisplayType(1);
            } else if ("cover".equals(objectFit)) {
                MyTBMiniAppVideoStd.setVideoImageDisplayType(2);
            }
            mTbMiniAppVideo.applyDisplayType();

            JSONObject obj = new JSONObject();
            obj.put("success", "true");
            callback.sendJSONResponse(obj);
        }
    }

    /**
     * A paused player is resumed straight through the media manager, keeping its position without
     * a new setUp; any other state goes through the full playVideo path.
     */
    private void handlePlay(BridgeCallback callback) {
        if(mTbMiniAppVideo.currentState == TBMiniAppVideo.CURRENT_STATE_PAUSE) {
            VideoMediaManager.start();
            mTbMiniAppVideo.onStatePlaying();
            mTbMiniAppVideo.applyDisplayType();
        }else {
            playVideo(callback);
        }
        if(callback == null) {
            return;
        }
        JSONObject obj = new JSONObject();
        obj.put("success", "true");
        callback.sendJSONResponse(obj);
    }

    /**
     * Only a playing player is paused; in other states this does nothing, and no response is sent
     * in either case.
     */
    private void pauseVideo() {
        if (mTbMiniAppVideo != null && mTbMiniAppVideo.currentState == TBMiniAppVideo.CURRENT_STATE_PLAYING) {
            mTbMiniAppVideo.onStatePause();
            VideoMediaManager.pause();
        }
    }

    /**
     * Resets and releases the player, then reports STATE_IDLE (0) to the page through
     * onChangeState.
     */
    private void stopVideo() {
        mTbMiniAppVideo.resetState();
        mTbMiniAppVideo.release();
        notifyStateChanged(STATE_IDLE);
    }

    /**
     * The status is set to 0 before the player check, so a second call returns early even if the
     * first found no player.
     */
    private void exitFullScreen(BridgeCallback callback) {
        if(fullScreenStatus == 0) {
            return;
        }
        fullScreenStatus = 0;
        if (mTbMiniAppVideo != null) {
            // Leaving full screen goes through a static call, not through this view's player
            // instance.
            TBMiniAppVideo.quitFullScreen();
            JSONObject sendObj = new JSONObject();
            sendObj.put("fullScreen", false);
            sendObj.put("direction", "vertical");
            JSONObject back = new JSONObject();
            // The same object goes out as an onFullScreenChange event and as part of the reply;
            // sendEvent adds the "element" key to it, so the reply carries that key too.
            sendEvent("onFullScreenChange", sendObj, null);
            back.put("onFullScreenChange",sendObj);
            back.put("success","true");
            callback.sendJSONResponse(back);
        }
    }

    /**
     * The callback is bound to the player on every message, so player-side callbacks use the
     * latest one. The first group of commands needs no payload; the second runs only when json is
     * present. An exception in either group is answered with "fail".
     */
    @Override
    public void onReceivedMessage(String event, JSONObject json, BridgeCallback callback) {
        RVLogger.d(LOG_TAG, "onReceivedMessage action = " + event + " json=" + json);
        if (mTbMiniAppVideo != null) {
            mTbMiniAppVideo.bindEmbedView(callback, this);
        }
        try {
            if ("play".equals(event)) {
               handlePlay(callback);
            } else if ("pause".equals(event)) {
                pauseVideo();
            } else if ("stop".equals(event)) {
                stopVideo();
            } else if ("exitFullScreen".equals(event)) {
                exitFullScreen(callback);
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "onReceivedMessage Error = " + e.getMessage());
            RVLogger.w(Log.getStackTraceString(e));
            JSONObject obj = new JSONObject();
            obj.put("fail", "true");
            callback.sendJSONResponse(obj);
        }
        // Without a payload, the commands below are skipped entirely and no response is sent.
        if (json != null) {
            try {
                if ("requestFullScreen".equals(event)) {
                    // A repeated request while already in full screen returns without any
                    // response; the status is set before the player check.
                    if(fullScreenStatus == 1) {
                        return;
                    }
                    fullScreenStatus = 1;
                    if (mTbMiniAppVideo != null) {
                        // This local variable shadows the field. A missing value gives 0, which
                        // means sensor orientation and "vertical". For example, 90 gives reverse
                        // landscape and is reported as "horizontal".
                        int direction = getIntParam("direction", json);
                        mTbMiniAppVideo.enterFullScreen();

                        VideoUtils.setRequestedOrientation(mTbMiniAppVideo.getContext(), direction == -90 ?
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                                (direction==90?ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_SENSOR));
                        JSONObject sendObj = new JSONObject();
                        sendObj.put("fullScreen", true);
                        sendObj.put("direction", direction == 0?"vertical":"horizontal");
                        sendEvent("onFullScreenChange", sendObj, null);
                        JSONObject back = new JSONObject();
                        back.put("onFullScreenChange",sendObj);
                        back.put("success","true");
                        callback.sendJSONResponse(back);
                    }
                } else if ("showStatusBar".equals(event)) {
                    // Both the field and the player's status string are updated, so a later
                    // playVideo or setup writes back the same value.
                    controls = true;
                    mTbMiniAppVideo.controllerStatus="1";
                } else if ("hideStatusBar".equals(event)) {
                    controls = false;
                    mTbMiniAppVideo.controllerStatus="0";
                } else if ("changeControllerStatus".equals(event)) {
                    // Only "1" turns controls on in the field, but the raw string, whatever it is,
                    // is passed to the player unchanged.
                    String isOn = json.getString("status");
                    controls = TextUtils.equals(isOn, "1");
                    mTbMiniAppVideo.controllerStatus=isOn;
                } else if ("mute".equals(event)) {
                    // A missing "ison" gives a null Boolean, and unboxing it throws, which leads
                    // to the "fail" response.
                    muted = json.getBoolean("ison");
                    mTbMiniAppVideo.setMuted(muted);
                } else if ("setup".equals(event)) {
                    // Replaces the source and optional settings and refreshes the thumbnail, but
                    // does not call setUp; the new URL reaches the player on the next playVideo.
                    // The loop key here is "isLoop", not the "loop" used in render attributes.
                    videoUrl = resolveUrl(json.getString("videoUrl"));
                    if (json.containsKey("isLoop")) {
                        loop = json.getBoolean("isLoop");
                    }
                    if (json.containsKey("object-fit")) {
                        objectFit = json.getString("object-fit");
                    }
                    if (json.containsKey("poster")) {
                        posterUrl = json.getString("poster");
                        if (!TextUtils.isEmpty(posterUrl) && posterUrl.startsWith("//")) {
                            posterUrl = "http:" + posterUrl;
                        }
                    }
                    mTbMiniAppVideo.setMuted(muted);
                    if (controls) {
                        mTbMiniAppVideo.controllerStatus="1";
                    }else {
                        mTbMiniAppVideo.controllerStatus="0";
                    }
                    // The display type is only stored here; applyDisplayType runs in playVideo, so
                    // it takes effect on the next play.
                    if ("contain".equals(objectFit)) {
                        MyTBMiniAppVideoStd.setVideoImageDisplayType(0);
                    } else if ("fill".equals(objectFit)) {
                        MyTBMiniAppVideoStd.setVideoImageDisplayType(1);
                    } else if ("cover".equals(objectFit)) {
                        MyTBMiniAppVideoStd.setVideoImageDisplayType(2);
                    }
                    // A poster takes priority; the first video frame is extracted only when no
                    // poster URL is set.
                    if (!TextUtils.isEmpty(posterUrl)) {
                        loadPosterImage();
                    } else {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            // The frame arrives on the extraction thread, so it is posted to the
                            // UI thread, and the null checks cover a player released in the
                            // meantime.
                            extractFrame(videoUrl, new FrameCallback() {
                                @Override
                                public void onFrameReady(final Bitmap bitmap) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(mTbMiniAppVideo == null || mTbMiniAppVideo.thumbImageView == null) return;

                                            mTbMiniAppVideo.thumbImageView.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            });
                        }
                    }
                } else if ("seek".equals(event)) {
                    if (json.containsKey("time")) {
                        // The time is parsed as whole seconds and converted to milliseconds, so
                        // "12" seeks to 12000; a value such as "1.5" throws and is answered with
                        // "fail".
                        int time = Integer.parseInt(json.getString("time"));
                        if (mTbMiniAppVideo != null){
                            VideoMediaManager.seekTo(time * 1000);
                            mTbMiniAppVideo.onSeek();
                            mTbMiniAppVideo.setSeekSeconds(time);
                        }
                    }
                } else if ("playbackRate".equals(event)) {
                    // The rate goes to the shared media manager, so it applies to whatever that
                    // manager is playing.
                    VideoMediaManager.setSpeed(json.getFloatValue("rate"));
                }
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "onReceivedMessage Error = " + e.getMessage());
                RVLogger.w(Log.getStackTraceString(e));
                JSONObject obj = new JSONObject();
                obj.put("fail", "true");
                callback.sendJSONResponse(obj);
            }
        }
    }

    /**
     * Hides the thumbnail and reports state 5 through onChangeState.
     */
    public void onVideoEnded() {
        if(mTbMiniAppVideo != null) {
            mTbMiniAppVideo.thumbImageView.setVisibility(View.INVISIBLE);
        }
        notifyStateChanged(5);
    }

    /**
     * Wraps the state in an onChangeState event; the response callback only calls toString on the
     * reply.
     */
    public void notifyStateChanged(int state) {
        JSONObject obj = new JSONObject();
        obj.put("state", state);
        sendEvent("onChangeState", obj, new IEmbedCallback() {
            @Override
            public void onResponse(JSONObject data) {
                data.toString();
            }
        });
    }

    public void notifyError(String errorMsg){
        JSONObject obj = new JSONObject();
        obj.put("errorMessage",errorMsg);
        sendEvent(ON_ERROR_EVENT, obj, null);
    }

    /**
     * "onToWebViewMessage" is sent under its own name; every other event becomes
     * "nbcomponent.video.<event>". The payload is placed under "data" after "element" is added,
     * and the message goes to the worker resolved from the page's render.
     */
    @Override
    public void sendEvent(final String event, JSONObject param, final IEmbedCallback callback) {
        if (mOuterPage == null) {
            throw new IllegalStateException("You should call super.onCreate first!!!");
        }

        JSONObject rootParams = new JSONObject();

        String name;
        if (event.equals("onToWebViewMessage")) {
            name = event;
        } else {
            name = "nbcomponent." + getType() + "." + event;
        }

        // This mutates the caller's object; a null param sends an empty root object with no
        // element id.
        if (param != null) {
            param.put("element", mViewId);
            rootParams.put("data", param);
        }

        Render render = mOuterPage.getRender();
        EngineUtils.sendToRender(render, render.getEngine().getEngineRouter().getWorkerById(EngineUtils.getWorkerId(render)), name, rootParams, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject data) {
                if (callback != null) {
                    callback.onResponse(data);
                }
            }
        });
    }

    /**
     * Keeps the first callback and starts thumbnail loading, then applies the attributes, resets
     * the shared player and either autoplays or answers success right away. The choice between
     * poster and frame uses posterUrl and videoUrl as they stand before applyJsonParams updates
     * them below.
     */
    @Override
    public void onReceivedRender(JSONObject params, BridgeCallback callback) {
        RVLogger.d(LOG_TAG, "onReceivedParams :" + params);
        if(renderCallback == null) {
            renderCallback = callback;
        }
        if (!TextUtils.isEmpty(posterUrl)) {
            loadPosterImage();
        } else {
            if (!TextUtils.isEmpty(videoUrl)) {
                extractFrame(videoUrl, new FrameCallback() {
                    @Override
                    public void onFrameReady(final Bitmap bitmap) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mTbMiniAppVideo == null || mTbMiniAppVideo.thumbImageView == null) return;

                                mTbMiniAppVideo.thumbImageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                });
            }
        }

        applyJsonParams(params);

        // The shared media manager is reset before binding and any autoplay, so it starts this
        // view from a fresh player.
        VideoMediaManager.instance().resetPlayer();
        if (mTbMiniAppVideo != null) {
            mTbMiniAppVideo.bindEmbedView(callback, this);
        }
        RVLogger.d(LOG_TAG, "onReceivedRender autoPlay = "+autoplay);
        // With autoplay, playVideo sends the success response itself unless it stops at the
        // mobile-network hint.
        if (autoplay) {
            playVideo(callback);
        } else {
            RVLogger.e(LOG_TAG,"onReceivedRender: should not exec here .Not autoplay!!");
            JSONObject obj = new JSONObject();
            obj.put("success", "true");
            callback.sendJSONResponse(obj);
        }
    }

    /**
     * Runs on the network executor and reads posterUrl when the task starts, not when it is
     * queued. Any 2xx response is decoded and posted to the UI thread; other codes and exceptions
     * leave the thumbnail unchanged.
     */
    private void loadPosterImage() {
        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
        executorService.getExecutor(ExecutorType.NETWORK).execute(new Runnable() {
            HttpURLConnection connection = null;

            @Override
            public void run() {
                try {
                    URL url = new URL(posterUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000); //设置超时
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // The first digit of the status code is tested, so 200 and 204 are accepted,
                    // while 304 or 404 are not.
                    String codeString = "" + responseCode;
                    if (codeString.startsWith("2")) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mTbMiniAppVideo == null || mTbMiniAppVideo.thumbImageView == null) return;
                                mTbMiniAppVideo.thumbImageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();//关闭连接
                    }
                }

            }
        });

    }

    /**
     * Listens for the local "actionRequestPermissionsResult" broadcast and reads parallel
     * "grantResults" and "permissions" arrays. It reports only the first denied permission, and
     * calls onGranted when none is denied, including when grantResults is missing. It unregisters
     * itself after the first broadcast whatever its request code, so it handles at most one
     * result.
     */
    private static class PerReceiver extends BroadcastReceiver {
        PermissionCallback callback;

        PerReceiver(PermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getIntExtra("requestCode", 0) == PERMISSION_REQUEST_CODE) {
                    boolean allAllow = true;
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String[] permissions = intent.getStringArrayExtra("permissions");
                    if (grantResults != null) {
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                allAllow = false;
                                callback.onDenied(permissions[i]);
                                break;
                            }
                        }
                    }
                    if (allAllow) {
                        callback.onGranted();
                    }
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Throwable e) {
                RVLogger.e("Bridge", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * On M and later, success with both storage permissions calls onGranted synchronously;
     * otherwise the system is asked and a PerReceiver is registered for the result. Throwables are
     * logged and swallowed, in which case neither callback method runs.
     */
    private void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = PackageManager.PERMISSION_GRANTED;
                // The check uses the mActivity field while the request uses the activity
                // parameter; getView passes mActivity, so both are the same there.
                if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    result = PackageManager.PERMISSION_DENIED;
                } else if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    result = PackageManager.PERMISSION_DENIED;
                }

                if (result == PackageManager.PERMISSION_GRANTED) {
                    callback.onGranted();
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(new PerReceiver(callback), new IntentFilter("actionRequestPermissionsResult"));
                }
            } else {
                if (callback != null) {
                    callback.onGranted();
                }
            }
        } catch (Throwable throwable) {
            RVLogger.e("Bridge", Log.getStackTraceString(throwable));
        }
    }

    /**
     * onDenied receives the name of the first permission found not granted.
     */
    private interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    /**
     * Releases this view's player first, then calls the static releaseAll on the player class.
     */
    @Override
    public void onDestroy() {
        RVLogger.d(LOG_TAG, "onDestroy");
        if(mTbMiniAppVideo != null) {
            mTbMiniAppVideo.release();
        }
        MyTBMiniAppVideoStd.releaseAll();
    }

    /**
     * Any non-granted entry takes the denial path, and a null array counts as granted. The request
     * code is not checked, and, as in getView, setUp uses looping on.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults){
        boolean granted = true;
        if (grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            mTbMiniAppVideo.setUp(videoUrl, "",
                    0, true);
        } else {
                TriverToastUtils.showLongToast(mActivity, InternationalUtil.getString(mActivity, R.string.triver_video_permissions_denied_msg));
                containerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Visibility values 0 and 1 are only logged; no playback changes follow.
     */
    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {
        try {
            if(visibility == 0) {
                RVLogger.e(LOG_TAG,"onEmbedViewVisibilityChanged 0");
            }else if(visibility == 1) {
                RVLogger.e(LOG_TAG,"onEmbedViewVisibilityChanged 1");
            }
        } catch(Exception e){
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Called on the extraction thread, not the UI thread; the bitmap may be null when no frame
     * could be read.
     */
    private interface FrameCallback {
        void onFrameReady(Bitmap bitmap);
    }

    /**
     * Starts a new thread per call. URLs starting with "http" use the overload that takes a header
     * map, and anything else is treated as a local path. The frame is the sync frame closest to
     * time 0. The retriever is always released in finally, and release errors are ignored.
     */
    public void extractFrame(final String url, final FrameCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        media.setDataSource(url, new HashMap<String, String>());
                    } else {
                        media.setDataSource(url);
                    }
                    final Bitmap frameAtTime = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (callback != null) {
                        callback.onFrameReady(frameAtTime);
                    }
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                } finally {
                    try {
                        media.release();
                    } catch (Exception ignored) {

                    }
                }

            }
        }).start();
    }

    @Override
    public void onWebViewResume() {
        RVLogger.d(LOG_TAG, "onWebViewResume[TODO]");
    }

    /**
     * When the shared player is playing, the media manager is paused first and the player's UI is
     * then moved to its paused state.
     */
    @Override
    public void onWebViewPause() {
        RVLogger.d(LOG_TAG, "onWebViewPause[TODO]");
        try {
            if(mTbMiniAppVideo != null && VideoMediaManager.isPlaying()) {
                VideoMediaManager.pause();
                mTbMiniAppVideo.onStatePause();
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));

        }
    }

    /**
     * Answers the render callback kept by onReceivedRender, then tells the render layer that this
     * element can render, keyed "elementid" rather than the "element" used by sendEvent.
     */
    @Override
    public void onAttachedToWebView() {
        RVLogger.d(LOG_TAG, "onAttachedToWebView[TODO]");
        if(renderCallback != null) {
            JSONObject obj = new JSONObject();
            obj.put("success", "true");
            renderCallback.sendJSONResponse(obj);
        }
        JSONObject params = new JSONObject();
        params.put("elementid", mViewId);
        EngineUtils.sendToRender(mOuterPage.getRender(), "nbcomponent.canrender", params, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject data) {
                RVLogger.d("TriverVideoView", data.toString());
            }
        });
    }

    /**
     * Only the player is released; containerView is kept, so a later getView reuses the same
     * instance.
     */
    @Override
    public void onDetachedToWebView() {
        RVLogger.d(LOG_TAG, "onDetachedToWebView[TODO]");
        if(mTbMiniAppVideo != null) {
            mTbMiniAppVideo.release();
        }
    }

    /**
     * The last "direction" attribute from applyJsonParams, or 0 when none was given or it could
     * not be read.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Setting 0 makes the next exitFullScreen return early and lets the next requestFullScreen
     * proceed.
     */
    public void resetFullScreenStatus() {
        fullScreenStatus = 0;
    }

    /**
     * The "initial-time" attribute as read by getIntParam, 0 when absent or unreadable.
     */
    public int getInitialTime() {
        return initialTime;
    }

    /**
     * No snapshot is provided; this always returns null.
     */
    @Override
    public Bitmap getSnapshot() {
        return null;
    }
}
