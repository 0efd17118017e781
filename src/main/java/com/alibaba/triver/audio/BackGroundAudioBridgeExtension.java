package com.alibaba.triver.audio;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

public class BackGroundAudioBridgeExtension implements AppDestroyPoint, AppPausePoint, BridgeExtension {
    private static final String TAG = "BackgroundAudio";

    /**
     * Keys double as option names matched case-insensitively in getOption and as exact keys looked
     * up in the option object in setOption; the trailing notes give the expected value type on the
     * script side.
     */
    private static final String SRC = "src";                             //资源地址	string
    private static final String START_TIME = "startTime";                //开始播放位置	number
    private static final String TITLE = "title";                         //标题	string
    private static final String EPNAME = "epname";                       //专辑名	string
    private static final String SINGER = "singer";                       //歌手	string
    private static final String COVER_IMG_URL = "coverImgUrl";           //封面图	string
    private static final String WEB_URL = "webUrl";                      //页面地址	string
    private static final String DURATION = "duration";                   //总时长	number
    private static final String CURRENT_TIME = "currentTime";            //当前播放位置	number
    private static final String BUFFERED = "buffered";                   //缓冲百分比	number
    private static final String PAUSED = "paused";                       //当前是否暂停或停止	boolean
    private static final String BIZ_IDENTIFIER = "bizIdentifier";        //业务标识	string
    private static final String OPTION = "option";
    /**
     * playWithNoParam arrives as a bound request parameter rather than through this constant, and
     * it selects a resume of the current source instead of loading a new one.
     */
    private static final String PLAY_WITH_NO_PARAM = "playWithNoParam";
    /**
     * Public so other code can refer to the same key; reads of this option always answer false
     * here, and setting it changes nothing and sends no callback.
     */
    public static final String ATTR_RECORD_PLAY_STATE = "isRecordAudioPlayState";

    private static final boolean TRUE_VALUE = true;
    private static final boolean FALSE_VALUE = false;
    private static final String DOMAIN_WHITELIST_MESSAGE = "please insure your video source is in domain whitelist";

    /**
     * Overwritten by every entry point that receives a page, and cleared to an empty string first
     * so an app-less page does not keep the previous id; inside this class it is only read for
     * logging.
     */
    private String currentAppId;

    /**
     * 开始监听后台音频
     *
     * @param page      Page对象
     * @param apiContext apiContext对象
     * @param callback  JSCallback回调对象
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void startMonitorBackgroundAudio(@BindingNode(Page.class) Page page,
                                            @BindingApiContext ApiContext apiContext,
                                            @BindingCallback BridgeCallback callback
    ) {
        log("startMonitorBackgroundAudio, page=" + page + ", apiContext=" + apiContext + ", callback=" + callback);
        startAudioMonitor(page, apiContext, callback);
    }

    /**
     * Storing the ApiContext on the player is what later lets the destroy and pause hooks match
     * the player to an app, and presumably gives the player a context for its events.
     */
    private void startAudioMonitor(Page page, ApiContext apiContext, BridgeCallback callback) {
        AudioPlayer.getInstance().setApiContext(apiContext);
        sendSuccess(callback);
    }

    /**
     * 停止监听后台音频
     *
     * @param page      Page对象
     * @param apiContext apiContext对象
     * @param callback  JSCallback回调对象
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void stopMonitorBackgroundAudio(@BindingNode(Page.class) Page page,
                                           @BindingApiContext ApiContext apiContext,
                                           @BindingCallback BridgeCallback callback
    ) {
        log("stopMonitorBackgroundAudio, page=" + page + ", apiContext=" + apiContext + ", callback=" + callback);
        stopAudioMonitor(page, apiContext, callback);
    }

    /**
     * Clearing the player's context also detaches it from the lifecycle hooks, because
     * onAppDestroy and onAppPause act only while a context is set.
     */
    private void stopAudioMonitor(Page page, ApiContext apiContext, BridgeCallback callback) {
        AudioPlayer.getInstance().setApiContext((ApiContext) null);
        sendSuccess(callback);
    }

    /**
     * 获取后台音频播放器的参数信息
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void getBackgroundAudioOption(@BindingParam("optionName") String optionName,
                                         @BindingNode(Page.class) Page page,
                                         @BindingRequest JSONObject params,
                                         @BindingApiContext ApiContext apiContext,
                                         @BindingCallback BridgeCallback callback
    ) {
        log("getBackgroundAudioOption, optionName=" + optionName + ", page=" + page + ", params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);
        // Reset before lookup so a page without an app yields an empty id instead of whatever a
        // previous call left behind.
        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        log("getBackgroundAudioOption, currentAppId :" + currentAppId);
        getOption(callback, optionName);
    }

    /**
     * Answers one option per call from the player's shared AudioInfo and live player state. Blank
     * or unknown names give an INVALID_PARAM reply. Names are compared ignoring case, so
     * "CURRENTTIME" selects the currentTime branch, but the reply key is always the canonical
     * spelling.
     */
    private void getOption(BridgeCallback callback, String optionName) {
        log("onGetOption:### " + optionName);
        if (TextUtils.isEmpty(optionName)) {
            sendInvalidParam(callback);
            return;
        }
        AudioInfo audioInfo = AudioPlayer.getInstance().getAudioInfo();
        AudioPlayer player = AudioPlayer.getInstance();
        if (SRC.equalsIgnoreCase(optionName)) {
            String src = audioInfo.src;
            // Any value starting with "http" (which covers https) goes back unchanged; other
            // non-empty values are treated as file paths and turned into a resource URL under the
            // "audio" type, the reverse of what resolveSource does when a source is set.
            if (!TextUtils.isEmpty(src) && !src.startsWith("http")) {
                src = FileUtils.filePathToApUrl(src, "audio");
            }
            sendOption(callback, SRC, src);
        } else if (START_TIME.equalsIgnoreCase(optionName)) {
            JSONObject result = new JSONObject();
            result.put("success", TRUE_VALUE);
            // The player keeps the start time in milliseconds, so a stored 2500 comes back as 2.5
            // seconds.
            result.put("startTime", player.getStartTime() / 1000.0f);
            callback.sendJSONResponse(result);
        } else if (TITLE.equalsIgnoreCase(optionName)) {
            sendOption(callback, TITLE, audioInfo.title);
        } else if (EPNAME.equalsIgnoreCase(optionName)) {
            sendOption(callback, EPNAME, audioInfo.epname);
        } else if (SINGER.equalsIgnoreCase(optionName)) {
            sendOption(callback, SINGER, audioInfo.singer);
        } else if (COVER_IMG_URL.equalsIgnoreCase(optionName)) {
            sendOption(callback, COVER_IMG_URL, audioInfo.coverImgUrl);
        } else if (WEB_URL.equalsIgnoreCase(optionName)) {
            sendOption(callback, WEB_URL, audioInfo.webUrl);
        } else if (DURATION.equalsIgnoreCase(optionName)) {
            JSONObject result = new JSONObject();
            result.put("success", TRUE_VALUE);
            int duration = player.getDuration();
            // Negative durations, which a player may report before media is ready, are clamped to
            // zero so the script never sees a negative length; for example 183400 ms becomes 183.4
            // and -1 becomes 0.0.
            duration = duration < 0 ? 0 : duration;
            result.put("duration", duration != 0 ? duration / 1000.0f : 0.0f);
            callback.sendJSONResponse(result);
        } else if (CURRENT_TIME.equalsIgnoreCase(optionName)) {
            JSONObject result = new JSONObject();
            result.put("success", TRUE_VALUE);
            int ct = player.getCurrentPosition();
            // Same clamp and millisecond-to-second conversion as duration: a position of 42750 ms
            // is sent as 42.75.
            ct = ct < 0 ? 0 : ct;
            result.put("currentTime", ct != 0 ? ct / 1000.0f : 0.0f);
            callback.sendJSONResponse(result);
        } else if (BUFFERED.equalsIgnoreCase(optionName)) {
            JSONObject result = new JSONObject();
            result.put("success", TRUE_VALUE);
            result.put("buffered", player.getBufferedPercent());
            callback.sendJSONResponse(result);
        } else if (PAUSED.equalsIgnoreCase(optionName)) {
            JSONObject result = new JSONObject();
            result.put("success", TRUE_VALUE);
            result.put("paused", player.isPaused());
            callback.sendJSONResponse(result);
        } else if (ATTR_RECORD_PLAY_STATE.equalsIgnoreCase(optionName)) {
            JSONObject result = new JSONObject();
            result.put("success", TRUE_VALUE);
            // This option is not tracked here, so the reply is a fixed false no matter what was
            // set earlier.
            result.put("isRecordAudioPlayState", FALSE_VALUE);
            callback.sendJSONResponse(result);
        } else {
            sendInvalidParam(callback);
        }
    }

    /**
     * 设置后台音频播放器的参数信息
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void setBackgroundAudioOption(@BindingParam("option") String option,
                                         @BindingNode(Page.class) Page page,
                                         @BindingRequest JSONObject params,
                                         @BindingApiContext ApiContext apiContext,
                                         @BindingCallback BridgeCallback callback,
                                         @BindingParam("__appxDomain") String domain) {
        log("setBackgroundAudioOption, option=" + option + ", page=" + page + ", params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);
        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        log("setBackgroundAudioOption, currentAppId :" + currentAppId);
        // The context is stored before setOption runs, so even a rejected or invalid set leaves
        // this caller's context on the player.
        AudioPlayer.getInstance().setApiContext(apiContext);
        setOption(callback, params, page, domain);
    }

    /**
     * Applies exactly one option per call: the branches are an else-if chain, so when the option
     * object holds several keys only the first match in the order src, startTime, title, epname,
     * singer, coverImgUrl, webUrl wins and the rest are ignored. A successful set replies success
     * and then tells the player its options changed.
     */
    private void setOption(BridgeCallback callback, JSONObject params, Page page, String domain) {
        log("onSetOption:### " + params);
        if (params == null) {
            sendInvalidParam(callback);
            return;
        }
        JSONObject option = params.getJSONObject(OPTION);
        if (option == null) {
            sendInvalidParam(callback);
            return;
        }
        AudioInfo audioInfo = AudioPlayer.getInstance().getAudioInfo();
        AudioPlayer player = AudioPlayer.getInstance();
        boolean needCallback = true;
        // Setting src both replaces the source and starts playback at once; there is no separate
        // play call for this path.
        if (option.containsKey(SRC)) {
            String source = option.getString(SRC);
            // Packaged resource URLs skip the domain check and are converted to a local file path
            // by resolveSource before playback.
            if (!TextUtils.isEmpty(source) && source.startsWith("https://resource/")) {
                audioInfo.src = resolveSource(source);
                player.playCurrentSource();
            } else if (TRiverUtils.needAuthentication(page)) {
                if (DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(source, page, domain)) {
                    audioInfo.src = resolveSource(source);
                    player.playCurrentSource();
                } else {
                    // On rejection the error reaches the script through the player's notifyError,
                    // and the method returns before any callback reply or option-changed notice.
                    RVLogger.e(TAG, DOMAIN_WHITELIST_MESSAGE);
                    AudioPlayer.getInstance().notifyError(DOMAIN_WHITELIST_MESSAGE);
                    return;
                }
            } else {
                audioInfo.src = resolveSource(source);
                player.playCurrentSource();
            }
            log("Play when set src = " + audioInfo.src);
        } else if (option.containsKey(START_TIME)) {
            // Script values are whole seconds read as an int and stored in milliseconds, so a
            // startTime of 15 becomes 15000; a fractional 2.7 is read as 2 before scaling.
            player.setStartTime(option.getIntValue(START_TIME) * 1000);
        } else if (option.containsKey(TITLE)) {
            audioInfo.title = option.getString(TITLE);
        } else if (option.containsKey(EPNAME)) {
            audioInfo.epname = option.getString(EPNAME);
        } else if (option.containsKey(SINGER)) {
            audioInfo.singer = option.getString(SINGER);
        } else if (option.containsKey(COVER_IMG_URL)) {
            audioInfo.coverImgUrl = option.getString(COVER_IMG_URL);
        } else if (option.containsKey(WEB_URL)) {
            audioInfo.webUrl = option.getString(WEB_URL);
        } else if (option.containsKey(ATTR_RECORD_PLAY_STATE)) {
            needCallback = false;
        } else {
            // The invalid-param reply already answers the callback, so needCallback is cleared to
            // avoid a second success reply.
            sendInvalidParam(callback);
            needCallback = false;
        }
        if (needCallback) {
            sendSuccess(callback);
            AudioPlayer.getInstance().notifyOptionChanged();
        }
    }

    /**
     * 播放<audio>音频播放器的数据
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void playBackgroundAudio(@BindingParam("business") String business,
                                    @BindingParam("playWithNoParam") boolean playWithNoParam,
                                    @BindingParam("audioDataUrl") String audioDataUrl,
                                    @BindingParam("audioName") String audioName,
                                    @BindingParam("audioDescribe") String audioDescribe,
                                    @BindingParam("singerName") String singerName,
                                    @BindingParam("audioLogoURL") String audioLogoURL,
                                    @BindingParam("coverImgUrl") String coverImgUrl,
                                    @BindingParam("appName") String appName,
                                    @BindingParam("appLogoUrl") String appLogoUrl,
                                    @BindingParam("isRecordAudioPlayState") boolean isRecordAudioPlayState,
                                    @BindingParam("hideRemoteControl") boolean hideRemoteControl,
                                    @BindingRequest JSONObject params,
                                    @BindingNode(Page.class) Page page,
                                    @BindingApiContext ApiContext apiContext,
                                    @BindingCallback BridgeCallback callback
    ) {
        log("setBackgroundAudioOption, business=" + business + ", playWithNoParam=" + playWithNoParam
                + ", audioDataUrl=" + audioDataUrl + ", audioName=" + audioName + ", audioDescribe=" + audioDescribe + ", audioLogoURL=" + audioLogoURL
                + ", coverImgUrl=" + coverImgUrl + ", appName=" + appName + ", appLogoUrl=" + appLogoUrl + ", isRecordAudioPlayState=" + isRecordAudioPlayState
                + ", hideRemoteControl=" + hideRemoteControl + ", params=" + params + ", page=" + page + ", apiContext=" + apiContext + ", callback=" + callback);
        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        log("setBackgroundAudioOption, currentAppId :" + currentAppId);
        AudioPlayer.getInstance().setApiContext(apiContext);
        // The domain check only guards a new source; a plain resume with playWithNoParam goes
        // straight to handlePlay with no URL to check.
        if (!playWithNoParam) {
            // The domain value is read from the raw request here, whereas setBackgroundAudioOption
            // receives the same __appxDomain field as a bound parameter.
            String domain = params != null ? params.getString("__appxDomain") : null;
            if (!isSourceAllowed(audioDataUrl, page, domain)) {
                RVLogger.e(TAG, DOMAIN_WHITELIST_MESSAGE);
                AudioPlayer.getInstance().notifyError(DOMAIN_WHITELIST_MESSAGE);
                return;
            }
        }
        handlePlay(audioDataUrl, audioName, singerName, audioDescribe, coverImgUrl, business, appLogoUrl, appName, isRecordAudioPlayState, hideRemoteControl, playWithNoParam, params, callback);
    }

    /**
     * Mirrors the src rules of setOption as a single test: resource URLs always pass, otherwise
     * the URL passes when the page needs no authentication or when it is in both the official
     * domain list and the page's permission model.
     */
    private boolean isSourceAllowed(String source, Page page, String domain) {
        if (!TextUtils.isEmpty(source) && source.startsWith("https://resource/")) {
            return true;
        }
        return !TRiverUtils.needAuthentication(page)
                || DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(source, page, domain);
    }

    /**
     * Either resumes the player's current source or builds a fresh AudioInfo and hands it to the
     * player, replying success in both cases. Arguments are passed in a different order than the
     * caller names them: audioDescribe arrives as epName and is stored as the description, while
     * the stored epname and webUrl come from the raw request object.
     */
    private void handlePlay(String dataUrl, String title, String singer, String epName, String coverImgUrl, String audioJsonStr,
                            String logoUrl, String appName, boolean isRecordAudioPlayState, boolean hideRemoteControl,
                            boolean playWithNoParam, JSONObject params, BridgeCallback callback) {
        log("handleActionPlay:###");
        Boolean result = TRUE_VALUE;
        if (playWithNoParam) {
            log("Play with no param.");
            // No new AudioInfo is built here, so the previously set source and metadata are what
            // play.
            AudioPlayer.getInstance().play();

            JSONObject object = new JSONObject();
            object.put("success", result);
            callback.sendJSONResponse(object);
            return;
        }
        String epname = params.getString(EPNAME);
        String webUrl = params.getString(WEB_URL);
        // A new AudioInfo replaces the shared one through play(audioInfo), so metadata set earlier
        // through setBackgroundAudioOption is not carried over unless sent again.
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.epname = epname;
        audioInfo.webUrl = webUrl;
        audioInfo.src = dataUrl;
        audioInfo.title = title;
        audioInfo.singer = singer;
        audioInfo.coverImgUrl = coverImgUrl;
        audioInfo.description = epName;
        audioInfo.recordPlayState = isRecordAudioPlayState;
        log("AudioDetail=" + audioInfo.toString());
        AudioPlayer.getInstance().play(audioInfo);

        JSONObject object = new JSONObject();
        object.put("success", result);
        callback.sendJSONResponse(object);
    }

    /**
     * 暂停播放音频
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void pauseBackgroundAudio(@BindingRequest JSONObject params,
                                     @BindingApiContext ApiContext apiContext,
                                     @BindingCallback BridgeCallback callback
    ) {
        log("pauseBackgroundAudio, params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);
        AudioPlayer.getInstance().setApiContext(apiContext);
        pauseAudio(callback);
    }

    /**
     * The callback reports success once pause() returns; the player's own state is not checked
     * first.
     */
    private void pauseAudio(BridgeCallback callback) {
        AudioPlayer.getInstance().pause();
        sendSuccess(callback);
    }

    /**
     * 停止播放音频
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void stopBackgroundAudio(@BindingRequest JSONObject params,
                                    @BindingApiContext ApiContext apiContext,
                                    @BindingCallback BridgeCallback callback
    ) {
        log("stopBackgroundAudio, params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);
        AudioPlayer.getInstance().setApiContext(apiContext);
        stopAudio(callback);
    }

    /**
     * Stop leaves the player and its stored context in place; only onAppDestroy also releases the
     * player and clears the context.
     */
    private void stopAudio(BridgeCallback callback) {
        AudioPlayer.getInstance().stop();
        sendSuccess(callback);
    }

    /**
     * 跳转音频播放器的当前播放时间位置
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void seekBackgroundAudio(@BindingParam("position") int position,
                                    @BindingRequest JSONObject params,
                                    @BindingApiContext ApiContext apiContext,
                                    @BindingCallback BridgeCallback callback
    ) {
        log("seekBackgroundAudio, position=" + position + ", params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);
        AudioPlayer.getInstance().setApiContext(apiContext);
        seekAudio(apiContext, callback, position);
    }

    /**
     * The position is handed to the player as received, without the seconds-to-milliseconds
     * scaling used for startTime; the apiContext argument is not used inside this helper.
     */
    private void seekAudio(ApiContext apiContext, BridgeCallback callback, int value) {
        AudioPlayer.getInstance().seek(value);
        sendSuccess(callback);
    }

    /**
     * 获取后台音频播放器的状态
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void getBackgroundAudioPlayerState(@BindingRequest JSONObject params,
                                              @BindingNode(Page.class) Page page,
                                              @BindingApiContext ApiContext apiContext,
                                              @BindingCallback BridgeCallback callback
    ) {
        log("getBackgroundAudioPlayerState, params=" + params + ", page=" + page + ", apiContext=" + apiContext + ", callback=" + callback);
        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        log("setBackgroundAudioOption, currentAppId :" + currentAppId);
        AudioPlayer.getInstance().setApiContext(apiContext);
        reportPlayerState(callback);
    }

    /**
     * Reports duration and position in seconds and the buffered percent as is. Unlike the duration
     * and currentTime options in getOption, negative values are not clamped here, so a duration of
     * -1 ms comes back as -0.001.
     */
    private void reportPlayerState(BridgeCallback callback) {
        int duration = AudioPlayer.getInstance().getDuration();
        int currentPosition = AudioPlayer.getInstance().getCurrentPosition();
        int downloadPercent = AudioPlayer.getInstance().getBufferedPercent();
        JSONObject result = new JSONObject();
        result.put("duration", duration / 1000.0f);
        result.put("currentPosition", currentPosition / 1000.0f);
        result.put("downloadPercent", downloadPercent);
        callback.sendJSONResponse(result);
    }

    /**
     * 获取音频播放状态记录
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void getAudioPlayStateRecord(@BindingParam("src") String audioSrc,
                                        @BindingRequest JSONObject params,
                                        @BindingApiContext ApiContext apiContext,
                                        @BindingCallback BridgeCallback callback) {
        log("getAudioPlayStateRecord, src=" + audioSrc + ", params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);
        AudioPlayer.getInstance().setApiContext(apiContext);
        recordAudioPlayState(audioSrc, callback);
    }

    private void recordAudioPlayState(String src, BridgeCallback callback) {
        // 空实现，不回调
    }

    private String resolveSource(String source) {
        if (!TextUtils.isEmpty(source) && source.startsWith("https://resource/")) {
            String resource = FileUtils.apUrlToFilePath(source);
            log("Covert apFilePath to absPath : " + source + " -> " + resource);
            source = resource;
        }
        return source;
    }

    /**
     * Builds the common success-plus-value reply; a null value is passed to put as is.
     */
    private void sendOption(BridgeCallback callback, String key, String value) {
        JSONObject result = new JSONObject();
        result.put("success", TRUE_VALUE);
        result.put(key, value);
        callback.sendJSONResponse(result);
    }

    private static void sendSuccess(BridgeCallback callback) {
        JSONObject result = new JSONObject();
        result.put("success", TRUE_VALUE);
        callback.sendJSONResponse(result);
    }

    /**
     * errorCode and errorMessage carry the same fixed text so script code can test either field.
     */
    private static void sendInvalidParam(BridgeCallback callback) {
        JSONObject result = new JSONObject();
        result.put("success", FALSE_VALUE);
        result.put("errorCode", "INVALID_PARAM");
        result.put("errorMessage", "INVALID_PARAM");
        callback.sendJSONResponse(result);
    }

    private void log(String msg) {
        RVLogger.d(TAG, msg);
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Acts only when the destroyed app is the one whose context the player holds, so another app
     * closing leaves playback alone. Stop comes before release, and the context is cleared last so
     * later pause or destroy events no longer match this app.
     */
    @Override
    public void onAppDestroy(App app) {
        try {
            ApiContext apiContext = AudioPlayer.getInstance().getApiContext();
            if (app != null && apiContext != null && app.getAppId().equals(apiContext.getAppId())) {
                AudioPlayer.getInstance().stop();
                AudioPlayer.getInstance().release();
                AudioPlayer.getInstance().setApiContext((ApiContext) null);
                RVLogger.e(TAG, "app : " + app.getAppId() + "is destroy , stop background audio");
            }
        } catch (Exception e) {
            // Failures here are logged as warnings and swallowed so the app's destroy sequence
            // goes on.
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Pauses audio when the owning app goes to the background unless remote configuration allows
     * background play for that app id and template id; a missing app info or template config
     * leaves the template id null for that lookup.
     */
    @Override
    public void onAppPause(App app) {
        try {
            ApiContext apiContext = AudioPlayer.getInstance().getApiContext();
            if (app != null && apiContext != null && app.getAppId().equals(apiContext.getAppId())) {
                String templateId = null;
                AppInfoModel appInfoModel = app.getData(AppInfoModel.class);
                if (appInfoModel != null) {
                    TemplateConfigModel templateConfig = appInfoModel.getTemplateConfig();
                    if (templateConfig != null) {
                        templateId = templateConfig.getTemplateId();
                    }
                }
                if (!TROrangeController.enableBackGroundAduioPlay(apiContext.getAppId(), templateId)) {
                    AudioPlayer.getInstance().pause();
                    RVLogger.e(TAG, "app : " + app.getAppId() + "is paused , pause background audio");
                }
            }
        } catch (Exception e) {
            // As in onAppDestroy, exceptions are logged and swallowed so the pause event keeps
            // moving.
            RVLogger.w(Log.getStackTraceString(e));
        }
    }
}
