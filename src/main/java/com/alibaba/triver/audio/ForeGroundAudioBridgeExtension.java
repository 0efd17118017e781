/*
 * Runs foreground audio for mini-app pages. Each page action is a bridge call that keeps one
 * PlayerInstance per player id, where each instance wraps one MediaPlayer. Every action maps an
 * empty id to "DEFAULT_PLAYER", gets or creates that player, then hands off to it. The work goes
 * through runSafely, which posts to a private HandlerThread when config enables it and otherwise
 * runs inline. Events flow back through the ApiContext that addMonitors stores on the player.
 * Non-http sources can be read from the app's resource package and written to a cache file on the
 * IO executor; the cacheReady and pendingPrepare flags decide when prepareAsync may run.
 * onInitialized must run before actions for the async thread to exist, and onFinalized releases
 * every player and stops that thread.
 */
package com.alibaba.triver.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The annotated public methods are the actions that page scripts can call. They share the players
 * map and the appId field, which is handed to each PlayerInstance they create.
 */
public class ForeGroundAudioBridgeExtension implements BridgeExtension {
    /**
     * Public option key for a flag that setOption stores and getOption returns. The flag has no
     * effect on playback anywhere in this class.
     */
    public static final String ATTR_RECORD_PLAY_STATE = "isRecordAudioPlayState";

    /**
     * Maps a player id to its instance. It is a plain HashMap, and every read and write happens
     * inside a runSafely task. With async enabled, all of them run on the one handler thread;
     * otherwise they run on whichever thread invoked the action.
     */
    private Map<String, PlayerInstance> players = new HashMap<String, PlayerInstance>();

    /**
     * Keys inside the request's "option" object for setOption. getOption also matches them,
     * ignoring case, against optionName. Duration, currentTime, buffered and paused can only be
     * read.
     */
    private static final String SRC_KEY = "src";
    private static final String START_TIME_KEY = "startTime";
    private static final String LOOP_KEY = "loop";
    private static final String AUTOPLAY_KEY = "autoplay";
    private static final String VOLUME_KEY = "volume";
    private static final String DURATION_KEY = "duration";
    private static final String CURRENT_TIME_KEY = "currentTime";
    private static final String BUFFERED_KEY = "buffered";
    private static final String PAUSED_KEY = "paused";
    private static final String OPTION_KEY = "option";

    /**
     * Event names passed to ApiContext.sendEvent. Every payload has the shape
     * {"data":{"audioPlayerID":id}}.
     */
    private static final String ON_CAN_PLAY_EVENT = "onForegroundAudioCanPlay";

    private static final String ON_PLAY_EVENT = "onForegroundAudioPlay";

    private static final String ON_PAUSE_EVENT = "onForegroundAudioPause";

    private static final String ON_STOP_EVENT = "onForegroundAudioStop";

    private static final String ON_ENDED_EVENT = "onForegroundAudioEnded";

    private static final String ON_TIME_UPDATE_EVENT = "onForegroundAudioTimeUpdate";

    /**
     * broadcastError sends this event with an "error" text. setSrc also sends it through
     * broadcastEvent, with no text, when setDataSource throws an IOException.
     */
    private static final String ON_ERROR_EVENT = "onForegroundAudioError";

    private static final String ON_WAITING_EVENT = "onForegroundAudioWaiting";

    private static final String ON_SEEKING_EVENT = "onForegroundAudioSeeking";

    private static final String ON_SEEKED_EVENT = "onForegroundAudioSeeked";

    /**
     * Error text broadcast when setSrc refuses a source that fails the domain check.
     */
    private static final String DOMAIN_WHITELIST_MESSAGE = "please insure your video source is in domain whitelist";

    /**
     * Key for the player id in request params, in every response and in every event payload.
     */
    private static final String AUDIO_PLAYER_ID_KEY = "audioPlayerID";

    /**
     * Set once in onInitialized from config. handlerThread and handler are created only when it is
     * true, so they stay null otherwise.
     */
    private boolean asyncEnabled;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * 没有传playerId时统一用默认值
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject startMonitorForegroundAudio(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                                  @BindingRequest JSONObject request, @BindingApiContext final ApiContext apiContext,
                                                  @BindingCallback final BridgeCallback callback) {
        // Attaches the MediaPlayer listeners and this call's ApiContext so that player events
        // reach the calling page. The player is created first if it does not exist yet.
        runSafely(new Runnable() {
            @Override
            public void run() {
                // A null or empty id falls back to "DEFAULT_PLAYER", so every call without an id
                // drives the same single player.
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                // Creating a player allocates a fresh MediaPlayer. The instance stays in the map
                // until destroyForegroundAudio removes it.
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }
                playerInstance.addMonitors(apiContext);
                playerInstance.sendSuccess(callback);
            }
        });
        // The reply goes out through callback, possibly later on the handler thread, so the direct
        // return value carries nothing.
        return null;
    }

    /**
     * 没有传playerId时统一用默认值
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject stopMonitorForegroundAudio(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                                 @BindingRequest JSONObject request, @BindingApiContext final ApiContext apiContext, @BindingCallback final BridgeCallback callback) {
        // Detaches the player's MediaPlayer listeners. It creates the player first if it is
        // missing, so the reply always names an existing player.
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }
                // Only the listeners are cleared; apiContext stays set. Events raised directly by
                // play, pause and stop still reach the page, while prepared, completion, error,
                // buffering and seek callbacks stop. Without the prepared listener, a later
                // prepareAsync no longer starts playback by itself.
                playerInstance.removeMonitors();
                playerInstance.sendSuccess(callback);
            }
        });
        return null;
    }

    /**
     * 获取option值（如src,volume等)
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject getForegroundAudioOption(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                               @BindingParam("optionName") final String optionName,
                                               @BindingRequest JSONObject request,
                                               @BindingApiContext final ApiContext apiContext,
                                               @BindingCallback final BridgeCallback callback) {
        // Reads one option value. Unlike the other actions it does not call addMonitors, so a
        // player created here has no ApiContext until some other action attaches one.
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }
                getOption(callback, optionName, playerInstance);

            }
        });
        return null;
    }

    /**
     * 设置option值（如src,volume等)
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject setForegroundAudioOption(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                               @BindingParam(OPTION_KEY) final String optionName,

                                               @BindingRequest final JSONObject request,
                                               @BindingApiContext final ApiContext apiContext,
                                               @BindingCallback final BridgeCallback callback,
                                               @BindingNode(Page.class) final Page page,
                                               @BindingParam("__appxDomain") final String appxDomain
    ) {
        // Applies one option from the request's "option" object to the player.
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }

                // addMonitors runs before setOption so that setSrc can take the page from
                // apiContext for its domain check. It also means any error setSrc broadcasts
                // reaches this page.
                playerInstance.addMonitors(apiContext);
                setOption(callback, request, playerInstance, page, appxDomain);

            }
        });

        return null;
    }

    /**
     * 没有传playerId时统一用默认值
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject playForegroundAudio(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                          @BindingRequest final JSONObject request,
                                          @BindingApiContext final ApiContext apiContext,
                                          @BindingCallback final BridgeCallback callback
    ) {
        // Starts or resumes the player, first pausing other players unless the app allows several
        // at once.
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }

                // Other players are paused unless the launch params set enableMultiAudio to the
                // Boolean true. They are also paused when the render, or a Page behind it, is
                // missing.
                if (apiContext.getRender() == null || !(apiContext.getRender().getPage() instanceof Page) || !isMultiAudioEnabled(((Page) apiContext.getRender().getPage()).getApp())) {
                    // 假如app未开启同时播放多个音频，需要暂停其它所有音频
                    for (Map.Entry<String, PlayerInstance> entry : players.entrySet()) {
                        if (!entry.getValue().equals(playerInstance)) {
                            // pause does nothing on players that are not playing. Each player it
                            // does pause sends its own success reply through this same callback,
                            // and those replies come before play's own reply.
                            entry.getValue().pause(callback);
                        }
                    }
                }
                // Reattaching here makes the most recent caller's ApiContext the target for this
                // player's events.
                playerInstance.addMonitors(apiContext);
                playerInstance.play(callback);
            }
        });

        return null;
    }

    /**
     * 没有传playerId时统一用默认值
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject pauseForegroundAudio(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                           @BindingRequest final JSONObject request,
                                           @BindingApiContext final ApiContext apiContext,
                                           @BindingCallback final BridgeCallback callback
    ) {
        // Pauses the player, which keeps its position so a later play resumes with start().
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }
                playerInstance.addMonitors(apiContext);
                playerInstance.pause(callback);
            }
        });
        return null;
    }


    /**
     * 没有传playerId时统一用默认值
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject stopForegroundAudio(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                          @BindingRequest final JSONObject request,
                                          @BindingApiContext final ApiContext apiContext,
                                          @BindingCallback final BridgeCallback callback) {
        // Stops the player. The MediaPlayer must be prepared again before it can play, and play
        // does that through prepareAsync.
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }
                playerInstance.addMonitors(apiContext);
                playerInstance.stop(callback);
            }
        });
        return null;
    }


    /**
     * 没有传playerId时统一用默认值
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject seekForegroundAudio(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                          @BindingParam("position") final int position,
                                          @BindingRequest final JSONObject request,
                                          @BindingApiContext final ApiContext apiContext,
                                          @BindingCallback final BridgeCallback callback) {
        // position is in seconds; seek converts it to milliseconds.
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }

                playerInstance.addMonitors(apiContext);
                playerInstance.seek(position, callback);
            }
        });
        return null;
    }

    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject destroyForegroundAudio(@BindingParam(AUDIO_PLAYER_ID_KEY) final String playerId,
                                             @BindingRequest final JSONObject request,
                                             @BindingApiContext final ApiContext apiContext,
                                             @BindingCallback final BridgeCallback callback) {
        // Releases the player and forgets its id.
        runSafely(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance playerInstance = players.get(id);
                if (playerInstance == null) {
                    playerInstance = new PlayerInstance(id, appId);
                    players.put(id, playerInstance);
                }
                // The id is removed before release, so a later call with the same id builds a new
                // MediaPlayer instead of touching the released one.
                players.remove(id);
                playerInstance.release();
            }
        });
        return null;
    }

    /**
     * In async mode the task is posted and runs later, and its exceptions are caught and logged
     * inside the posted runnable. Otherwise it runs inline. The outer catch covers both the post
     * itself and the inline run.
     */
    private void runSafely(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        try {

            if (asyncEnabled && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                        } catch (Throwable e) {
                            RVLogger.e("unexpected error", e);
                        }
                    }
                });
            } else {
                runnable.run();
            }
        } catch (Throwable t) {
            RVLogger.e("runTask error...", t);
        }
    }

    /**
     * Applies only the first option key found, in this order: src, autoplay, loop, startTime,
     * volume, then the record flag. For example, {"src":"a.mp3","loop":true} sets only src. A null
     * request or a missing option object is logged and the method returns.
     */
    private void setOption(BridgeCallback callback, JSONObject request, PlayerInstance playerInstance, Page page, String appxDomain) {
        RVLogger.d("ForeGroundAudioBridge", "onSetOption:### " + request);
        if (request == null) {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + request);
            return;
        }
        JSONObject option = request.getJSONObject(OPTION_KEY);
        if (option == null) {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + request);
            return;
        }

        if (option.containsKey(SRC_KEY)) {
            // needAuthentication(page) decides whether setSrc checks the remote source against the
            // domain lists.
            playerInstance.setSrc(option.getString(SRC_KEY), callback, TRiverUtils.needAuthentication(page), appxDomain, page);
        } else if (option.containsKey(AUTOPLAY_KEY)) {
            playerInstance.setAutoPlay(callback, option.getBooleanValue(AUTOPLAY_KEY));
        } else if (option.containsKey(LOOP_KEY)) {
            playerInstance.setLoop(option.getBooleanValue(LOOP_KEY), callback);
        } else if (option.containsKey(START_TIME_KEY)) {
            playerInstance.setStartTime(option.getIntValue(START_TIME_KEY), callback);
        } else if (option.containsKey(VOLUME_KEY)) {
            playerInstance.setVolume(option.getFloatValue(VOLUME_KEY), callback);
        } else if (option.containsKey(ATTR_RECORD_PLAY_STATE)) {
            playerInstance.setRecordPlayState(option.getBoolean(ATTR_RECORD_PLAY_STATE));
        } else {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + request);
        }
    }

    /**
     * Looks up optionName ignoring case, so "Volume" and "volume" both work. An empty name or an
     * unknown name is only logged.
     */
    private void getOption(BridgeCallback callback, String optionName, PlayerInstance playerInstance) {
        RVLogger.d("ForeGroundAudioBridge", "onGetOption:### " + optionName);
        if (TextUtils.isEmpty(optionName)) {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + optionName);
            return;
        }

        if (SRC_KEY.equalsIgnoreCase(optionName)) {
            playerInstance.getSrc(callback);
        } else if (AUTOPLAY_KEY.equalsIgnoreCase(optionName)) {
            playerInstance.getAutoPlay(callback);
        } else if (LOOP_KEY.equalsIgnoreCase(optionName)) {
            playerInstance.getLoop(callback);
        } else if (ATTR_RECORD_PLAY_STATE.equalsIgnoreCase(optionName)) {
            playerInstance.getRecordPlayState(callback);
        } else if (START_TIME_KEY.equalsIgnoreCase(optionName)) {
            playerInstance.getStartTime(callback);
        } else if (VOLUME_KEY.equalsIgnoreCase(optionName)) {
            playerInstance.getVolume(callback);
        } else if (DURATION_KEY.equalsIgnoreCase(optionName)) {
            // getDuration is in milliseconds and is divided into float seconds. For example,
            // 185000 ms is reported as 185.0.
            JSONObject response = playerInstance.createResponse();
            response.put(DURATION_KEY, playerInstance.mediaPlayer.getDuration() / 1000f);
            callback.sendJSONResponse(response);
        } else if (CURRENT_TIME_KEY.equalsIgnoreCase(optionName)) {
            // Same conversion for the playback position: 61500 ms is reported as 61.5.
            JSONObject response = playerInstance.createResponse();
            response.put(CURRENT_TIME_KEY, playerInstance.mediaPlayer.getCurrentPosition() / 1000f);
            callback.sendJSONResponse(response);
        } else if (BUFFERED_KEY.equalsIgnoreCase(optionName)) {
            // A percentage from 0 to 100, last reported to onBufferingUpdate. It stays 0 until
            // listeners are attached and buffering is reported.
            JSONObject response = playerInstance.createResponse();
            response.put(BUFFERED_KEY, playerInstance.bufferedPercent);
            callback.sendJSONResponse(response);
        } else if (PAUSED_KEY.equalsIgnoreCase(optionName)) {
            // Reported as !isPlaying(), so a stopped, completed or never-started player also reads
            // as paused.
            boolean paused = !playerInstance.isPlaying();
            JSONObject response = playerInstance.createResponse();
            response.put(PAUSED_KEY, paused);
            callback.sendJSONResponse(response);
        } else if ("obeyMuteSwitch".equalsIgnoreCase(optionName)) {
            JSONObject response = playerInstance.createResponse();
            response.put("obeyMuteSwitch", true);
            callback.sendJSONResponse(response);
        } else {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + optionName);
        }
    }

    /**
     * Wraps one MediaPlayer and acts as its listener for preparation, buffering, completion,
     * errors and seeks. The flags below decide which path play() takes and whether preparation
     * must wait for a cache file.
     */
    private static class PlayerInstance implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
        /**
         * Set by pause and cleared by stop, release, setSrc and onPrepared. play() uses it to choose
         * between resuming with start() and preparing again.
         */
        private boolean pausedByUser = false; //是否被用户暂停
        /**
         * Set by onCompletion. While it is set, play() restarts the finished, still prepared track
         * with start() instead of preparing again. play, stop and setSrc clear it.
         */
        private boolean playbackCompleted = false;
        /**
         * Volatile because the runnable posted to the main looper from resolveSrc reads it, as
         * well as the bridge thread. It is consulted only by setSrc and that runnable.
         */
        private volatile boolean autoplay;
        private boolean loop; //是否单曲循环
        /**
         * Held in milliseconds: setStartTime(3) stores 3000, and getStartTime reports it as 3.0.
         */
        private long startTime; //起始的播放位置
        /**
         * The exact string given to setDataSource. It can be a remote URL, a converted file path
         * or a cache-file path.
         */
        private String src; //文件路径 或者http、https
        /**
         * Kept so that setSrc can reapply it after reset().
         */
        private float volume = 1.0f;
        private int bufferedPercent = 0;
        /**
         * From config, defaulting to true. When false, setSrc skips resolveSrc, and the cache gate
         * in play and setSrc never opens.
         */
        private boolean localAudioSupported = true;//支持播放小程序本地音源
        /**
         * Volatile because the main-looper runnable sets it once the cache file is written, while
         * play and setSrc read it on the bridge thread.
         */
        private volatile boolean cacheReady = false;
        /**
         * Set by resolveSrc when the source bytes came from the app package. While it is true,
         * setSrc skips the domain check, and prepareAsync waits for cacheReady.
         */
        private boolean usingCachedFile = false;
        /**
         * Records a play() request made while the cache file was not ready. The cache runnable
         * then prepares and clears it.
         */
        private boolean pendingPrepare = false;
        /**
         * From config, defaulting to true. When false, calling play on a playing player pauses it,
         * so play works as a toggle.
         */
        private boolean ignorePlayAgain = true;

        /**
         * The cache-write task runs on the IO executor and uses this handler to return to the main
         * thread before it flips cacheReady and prepares.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String playerId;
        private String appId;
        private MediaPlayer mediaPlayer;
        private BridgeCallback lastCallback;
        /**
         * Value of the record-play-state option, stored and reported only.
         */
        private boolean recordPlayState;
        /**
         * Target for events. It is null until addMonitors runs, and broadcasts are dropped while
         * it is null.
         */
        private ApiContext apiContext;

        /**
         * Every new player starts with the music stream type. The two config switches keep their
         * default of true if the proxy is missing or throws.
         */
        public PlayerInstance(String playerId, String appId) {
            this.playerId = playerId;
            this.appId = appId;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
                if(configProxy != null) {
                    localAudioSupported = "true".equalsIgnoreCase(configProxy.getConfigsByGroupAndName("triver_common_config", "play_localAudio_support", "true"));
                    ignorePlayAgain = "true".equalsIgnoreCase(configProxy.getConfigsByGroupAndName(
                            "triver_common_config", "audio_ignore_when_play_again", "true"));
                }
            } catch (Throwable t) {
                RVLogger.e("PlayerInstance", t);
            }
        }

        /**
         * Chooses one of three ways to start: start() after a user pause or a finished track;
         * prepareAsync, whose onPrepared then starts playback; or waiting for the cache file. The
         * reply only acknowledges the call, and the actual start is signalled by ON_PLAY_EVENT.
         */
        public void play(BridgeCallback callback) {
            // Already playing: it returns early with no reply. When ignorePlayAgain is false it
            // pauses first.
            if (isPlaying()) {
                if (!ignorePlayAgain) {
                    mediaPlayer.pause();
                    pausedByUser = true;
                }
                return;
            }
            if (mediaPlayer != null) {
                // A paused MediaPlayer resumes from its current position with start(). No
                // preparation is needed.
                if (pausedByUser) {
                    mediaPlayer.start();
                    broadcastEvent(ON_PLAY_EVENT);
                } else {
                    try {
                        if (playbackCompleted) {
                            // A finished track is still prepared, so it restarts with start().
                            mediaPlayer.start();
                            playbackCompleted = false;
                            broadcastEvent(ON_PLAY_EVENT);
                        } else if (usingCachedFile) {
                            if (localAudioSupported && cacheReady) {
                                mediaPlayer.prepareAsync();
                            } else {
                                pendingPrepare = true;
                            }
                        } else {
                            // Covers a freshly set source and a stopped player, because both the
                            // Initialized and Stopped states allow prepareAsync. With no source
                            // set, prepareAsync throws IllegalStateException, which the catch
                            // below logs.
                            mediaPlayer.prepareAsync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Acts only while playing. Otherwise it does nothing.
         */
        public void pause(BridgeCallback callback) {
            if (isPlaying()) {
                mediaPlayer.pause();
                pausedByUser = true;
                sendSuccess(callback);
                broadcastEvent(ON_PAUSE_EVENT);
            }
        }

        /**
         * MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
         * release. That case is treated as not playing.
         */
        public boolean isPlaying() {
            boolean isPlaying = false;
            try {
                isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
                RVLogger.w(Log.getStackTraceString(e));
            }
            return isPlaying;
        }

        /**
         * A released MediaPlayer cannot be used again. The bridge removes the instance from the
         * map before calling this.
         */
        public void release() {
            pausedByUser = false;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

        /**
         * stop() throws IllegalStateException when called in an invalid state, such as Idle before
         * any source is set. That exception is logged, and no reply or event follows.
         */
        public void stop(BridgeCallback callback) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    pausedByUser = false;
                    playbackCompleted = false;
                    sendSuccess(callback);
                    this.lastCallback = callback;
                    broadcastEvent(ON_STOP_EVENT);
                }
            } catch (IllegalStateException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }

        }

        /**
         * Converts seconds to milliseconds, so 12 becomes 12000. The reply is sent right away, and
         * the seek's completion arrives later as ON_SEEKED_EVENT through onSeekComplete.
         */
        public void seek(int position, BridgeCallback callback) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(position * 1000);
                    sendSuccess(callback);
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
                // Failure reply, with success false and errorCode -1.
                JSONObject response = new JSONObject();
                response.put("success", false);
                response.put("errorCode", -1);
                response.put(AUDIO_PLAYER_ID_KEY, playerId);
                callback.sendJSONResponse(response);
            }
        }

        /**
         * Milliseconds. getDuration and getCurrentPosition fall back to 0 when there is no player.
         */
        public long getDuration() {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            } else {
                return 0;
            }
        }

        public long getCurrentPosition() {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        }

        /**
         * Base reply shape: {"success":true,"audioPlayerID":id}.
         */
        private void sendSuccess(BridgeCallback callback) {
            JSONObject response = new JSONObject();
            response.put("success", true);
            response.put(AUDIO_PLAYER_ID_KEY, playerId);
            callback.sendJSONResponse(response);
        }


        /**
         * Same shape as sendSuccess, plus one string field, which may be null.
         */
        private void sendSuccessWithValue(BridgeCallback callback, String key, String value) {
            JSONObject response = new JSONObject();
            response.put("success", true);
            response.put(AUDIO_PLAYER_ID_KEY, playerId);
            response.put(key, value);
            callback.sendJSONResponse(response);
        }


        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferedPercent = percent;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Lets the next play() restart with start(). Because onError returns false,
            // MediaPlayer also calls this after an error, so an error is followed by an ended
            // event.
            playbackCompleted = true;
            broadcastEvent(ON_ENDED_EVENT);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String whats;
            // Any what other than MEDIA_ERROR_UNKNOWN is labelled SERVER_DIED. For example, what=1
            // and extra=MEDIA_ERROR_IO give "UNKNOWN_ERROR\tIO_ERROR".
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                whats = "UNKNOWN_ERROR";
            } else {
                whats = "SERVER_DIED";
            }
            String extras;
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    extras = "IO_ERROR";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    extras = "ERROR_MALFORMED";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    extras = "TIMED_OUT_ERROR";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    extras = "ERROR_UNSUPPORTED";
                    break;
                // Extra codes without a name put both raw codes into the text.
                default:
                    extras = "error code , what is : " + what + "   extra is :" + extra;
            }
            String errorStr = whats + "\t" + extras;
            broadcastError(errorStr);
            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // onCompletion.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Every prepare started by play, setSrc or the cache runnable ends here. It announces
            // canplay and then starts playback, so in this class preparing means playing.
            broadcastEvent(ON_CAN_PLAY_EVENT);
            if (!mp.isPlaying()) {
                mp.start();
                // Clears the user-pause mark so that a later play() does not treat this fresh
                // start as a resume.
                pausedByUser = false;
                broadcastEvent(ON_PLAY_EVENT);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            broadcastEvent(ON_SEEKED_EVENT);
        }

        /**
         * Logs the event, then sends it only when an ApiContext is attached.
         */
        private void broadcastEvent(String event) {
            RVLogger.d("PlayerInstance", "broadcastEvent:### id=" + playerId + ",event = " + event);
            JSONObject bridgeResponse = new JSONObject();
            JSONObject bridgeData = new JSONObject();
            bridgeData.put(AUDIO_PLAYER_ID_KEY, playerId);
            bridgeResponse.put("data", bridgeData);
            if (apiContext != null) {
                apiContext.sendEvent(event, bridgeResponse, null);
            }

        }

        /**
         * Puts the error text next to the player id inside "data".
         */
        private void broadcastError(String errorStr) {
            JSONObject bridgeData = new JSONObject();
            bridgeData.put(AUDIO_PLAYER_ID_KEY, playerId);
            bridgeData.put("error", errorStr);
            JSONObject bridgeResponse = new JSONObject();
            bridgeResponse.put("data", bridgeData);
            if (apiContext != null) {
                apiContext.sendEvent(ON_ERROR_EVENT, bridgeResponse, null);
            }
        }

        /**
         * Setting the listeners again is harmless. The stored ApiContext is replaced each time, so
         * events follow the most recent caller.
         */
        public void addMonitors(ApiContext apiContext) {
            RVLogger.d("PlayerInstance", "addMonitors");
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);
            this.apiContext = apiContext;


        }

        /**
         * Clears all five listeners, leaving apiContext as it is.
         */
        public void removeMonitors() {
            RVLogger.d("PlayerInstance", "addMonitors");
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnCompletionListener(null);
        }

        /**
         * Replies with the current source as a URL the page can use.
         */
        private void getSrc(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getSrc:### id=" + playerId);
            String srcPath = src;
            // 本地文件路径转换为可访问的url
            if (!TextUtils.isEmpty(srcPath) && !srcPath.startsWith("http")) {
                srcPath = FileUtils.filePathToApUrl(srcPath, "audio");
            }

            sendSuccessWithValue(callback, SRC_KEY, srcPath);
            this.lastCallback = callback;

        }

        /**
         * Resolves the source, checks its domain when required, resets the MediaPlayer onto it,
         * and prepares at once if autoplay is set. If resolveSrc throws, the unresolved path is
         * used.
         */
        private void setSrc(String srcPath, BridgeCallback callback, boolean needAuth, String appDomain, Page page) {
            RVLogger.d("PlayerInstance", "setSrc:### id=" + playerId);
            try {
                if (localAudioSupported) {
                    srcPath = resolveSrc(srcPath, page);
                }
            } catch (Throwable t) {
                RVLogger.e("PlayerInstance", "setSrc Error:### id=" + playerId, t);
            }
            if (!TextUtils.isEmpty(srcPath)) {
                // A path with this prefix is turned back into a file path by apUrlToFilePath and
                // skips the domain check.
                if (srcPath.startsWith("https://" + "resource/")) {
                    srcPath = FileUtils.apUrlToFilePath(srcPath);
                } else if (needAuth && !usingCachedFile) {
                    Page mPage = null;
                    if (apiContext != null && apiContext.getRender() != null
                            && apiContext.getRender().getPage() instanceof Page) {
                        mPage = (Page) apiContext.getRender().getPage();
                    }
                    boolean inOfficialDomainList = DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(
                            srcPath,
                            mPage == null ? null : mPage.getApp(),
                            appDomain);

                    // On rejection it broadcasts an error and returns. src and the MediaPlayer
                    // keep their previous source, and no reply is sent.
                    if (!inOfficialDomainList) {
                        broadcastError(DOMAIN_WHITELIST_MESSAGE);
                        return;
                    }
                }
            }
            src = srcPath;
            try {
                // setDataSource works only from the idle state, so the player is reset first and
                // its stream type, loop and volume are applied again.
                mediaPlayer.reset();
                pausedByUser = false;
                playbackCompleted = false;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(loop);
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setDataSource(src);
            } catch (IOException e) {
                RVLogger.w(Log.getStackTraceString(e));
                broadcastEvent(ON_ERROR_EVENT);
            }
            // For a cached file that is not yet written, it does nothing now, because the cache
            // runnable prepares once it sees autoplay.
            if (autoplay) {
                RVLogger.d("PlayerInstance", "OnAutoPlay true,call play when setSrc = " + src);
                if (usingCachedFile) {
                    if(localAudioSupported && cacheReady){
                        mediaPlayer.prepareAsync();
                    }
                } else {
                    mediaPlayer.prepareAsync();
                }
            }
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Leaves http and https sources and invalid page or app state unchanged. Otherwise it
         * loads the raw bytes from the app's resource package and returns a cache-file path named
         * from the bytes' MD5.
         */
        private String resolveSrc(final String srcPath, Page page) {
            if (TextUtils.isEmpty(srcPath)) {
                return srcPath;
            }

            if (srcPath.startsWith("https://") || srcPath.startsWith("http://")) {
                return srcPath;
            }

            if(page == null || page.getApp() == null || page.getApp().getAppContext() == null || page.getApp().getAppId() == null) {
                RVLogger.e("PlayerInstance", "page or app is invalid");
                return srcPath;
            }

            App app = page.getApp();
            Context context = app.getAppContext().getContext();
            if(context == null) {
                RVLogger.e("PlayerInstance", "app context is invalid");
                return srcPath;
            }

            String appId = app.getAppId();
            String resultPath = srcPath;
            final ResourceLoadContext resourceLoadContext = ResourceLoadContext.newBuilder().originUrl(srcPath).build();
            ResourceContext resourceContext = ResourceContextManager.getInstance().get(appId);
            Resource resource = null;
            ResourceQuery query = ResourceQuery.asUrl(resourceLoadContext.originUrl)
                    .setCanUseFallback(resourceLoadContext.canUseFallback).setNeedAutoCompleteHost();
            if (resourceContext != null && resourceContext.getContentProvider() != null) {
                resource = resourceContext.getContentProvider().getRawResource(query);
            }

            // Only a non-empty resource turns on the cache path. Missing or empty content returns
            // srcPath unchanged.
            if (resource != null && resource.getBytes() != null && resource.getBytes().length > 0) {
                final byte[] audioData = resource.getBytes();
                String md5 = CommonUtils.md5(audioData);
                if (!TextUtils.isEmpty(md5)) {
                    usingCachedFile = true;
                    String ext = ".mp3";
                    // The extension is taken from the last dot in srcPath, so "/audio/bg.wav"
                    // keeps ".wav". A path with no dot gets ".mp3".
                    int index = srcPath.lastIndexOf(".");
                    if (index != -1) {
                        ext = srcPath.substring(index);
                    }
                    final File cacheFile = new File(context.getCacheDir(), md5 + ext);
                    // An existing file of the same length is reused and marked ready at once, with
                    // no write.
                    if (cacheFile.exists() && cacheFile.length() == audioData.length) {
                        resultPath = cacheFile.getAbsolutePath();
                        cacheReady = true;
                    } else {
                        try {
                            // A failure to create the file is ignored. The write below reports
                            // whether the file was really produced.
                            cacheFile.createNewFile();
                        } catch (IOException e) {
                        }
                        cacheReady = false;
                        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
                        // Without an IO executor nothing is written. resultPath then stays srcPath
                        // while usingCachedFile is already true and cacheReady is false.
                        if(executorService != null && executorService.getExecutor(ExecutorType.IO) != null) {
                            final String originalUrl = srcPath;
                            executorService.getExecutor(ExecutorType.IO).execute(new Runnable() {
                                @Override
                                public void run() {
                                    BufferedOutputStream stream = null;
                                    try {
                                        stream = new BufferedOutputStream(new FileOutputStream(cacheFile));
                                        stream.write(audioData);
                                        stream.flush();
                                    } catch (Exception e) {
                                        RVLogger.e("PlayerInstance", "write audio file failed", e);

                                    } finally {
                                        try {
                                            if (stream != null) {
                                                stream.close();
                                            }
                                        } catch (IOException e) {
                                        }
                                    }
                                    // Success is judged by length alone, matching the reuse check
                                    // above.
                                    if (cacheFile.exists() && cacheFile.length() == audioData.length) {
                                        // Moves to the main looper to mark the cache ready. There
                                        // it prepares if autoplay is set, or if play() left
                                        // pendingPrepare behind.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cacheReady = true;
                                                try {
                                                    if (autoplay) {
                                                        mediaPlayer.prepareAsync();
                                                    } else if (pendingPrepare) {
                                                        mediaPlayer.prepareAsync();
                                                        pendingPrepare = false;
                                                    }
                                                } catch (Throwable t) {
                                                    RVLogger.e("PlayerInstance", "can not play audio", t);
                                                    broadcastError("can not play audio: " + t.getMessage());
                                                }
                                            }
                                        });
                                    } else {
                                        // The page learns of a failed write only through this
                                        // error event.
                                        RVLogger.e("PlayerInstance", "cache local audio failed: " + originalUrl);
                                        broadcastError("cache local audio failed:" + originalUrl);
                                    }
                                }
                            });
                            // The path is returned before the write finishes. prepareAsync is held
                            // back by cacheReady until the posted runnable confirms the length.
                            resultPath = cacheFile.getAbsolutePath();
                        }
                    }
                }
            }
            return resultPath;
        }

        /**
         * Stores the flag; nothing here reads it except getRecordPlayState.
         */
        private void setRecordPlayState(boolean state) {
            recordPlayState = state;
        }

        private void getRecordPlayState(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getStartTime:### id=" + playerId);
            JSONObject response = createResponse();
            response.put(ATTR_RECORD_PLAY_STATE, recordPlayState);
            callback.sendJSONResponse(response);
            this.lastCallback = callback;
        }

        /**
         * Converts the stored milliseconds back to float seconds, so 3000 is reported as 3.0.
         */
        private void getStartTime(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getStartTime:### id=" + playerId);
            JSONObject response = createResponse();
            response.put(START_TIME_KEY, startTime / 1000f);
            callback.sendJSONResponse(response);
            this.lastCallback = callback;
        }

        /**
         * Seconds in, milliseconds stored, so 3 becomes 3000. The value is only stored and
         * reported back.
         */
        private void setStartTime(int startTime, BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "setStartTime:### id=" + playerId);
            this.startTime = startTime * 1000;
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Accepts 0 to 1 inclusive and applies it to both channels. For example, 1.5 is logged and
         * ignored, with no reply.
         */
        private void setVolume(float volume, BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "setVolume:### id=" + playerId);
            if (volume < 0 || volume > 1) {
                RVLogger.d("PlayerInstance", "setVolume invalid param.");
                return;
            }
            this.volume = volume;
            mediaPlayer.setVolume(volume, volume);
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        private void getVolume(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getVolume:### id=" + playerId);
            JSONObject response = createResponse();
            response.put(VOLUME_KEY, volume);
            callback.sendJSONResponse(response);
            this.lastCallback = callback;
        }

        /**
         * Applied to the MediaPlayer at once and kept in the field so that setSrc can reapply it
         * after reset().
         */
        private void setLoop(boolean loop, BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "setLoop:### id=" + playerId);
            this.loop = loop;
            mediaPlayer.setLooping(loop);
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        private void getLoop(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getLoop:### id=" + playerId);
            JSONObject response = createResponse();
            response.put(LOOP_KEY, loop);
            callback.sendJSONResponse(response);
            this.lastCallback = callback;
        }

        private void getAutoPlay(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getAutoPlay:### id=" + playerId);
            JSONObject response = createResponse();
            response.put(AUTOPLAY_KEY, autoplay);
            callback.sendJSONResponse(response);
            this.lastCallback = callback;
        }

        /**
         * Only stores the flag, so setting autoplay after setSrc does not start playback. It takes
         * effect on the next setSrc or cache-ready callback.
         */
        private void setAutoPlay(BridgeCallback callback, boolean auto) {
            RVLogger.d("PlayerInstance", "setAutoPlay:### id=" + playerId);
            this.autoplay = auto;
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Same base shape as sendSuccess, returned so callers can add the option value before
         * sending.
         */
        private JSONObject createResponse() {
            JSONObject response = new JSONObject();
            response.put("success", true);
            response.put(AUDIO_PLAYER_ID_KEY, playerId);
            return response;
        }
    }

    /**
     * Only a Boolean true under enableMultiAudio counts. The string "true", a missing key or
     * missing launch params all give false.
     */
    private static boolean isMultiAudioEnabled(App app) {
        if (app == null || app.getData(AppConfigModel.class) == null || app.getData(AppConfigModel.class).getAppLaunchParams() == null) {
            return false;
        }
        JSONObject json = app.getData(AppConfigModel.class).getAppLaunchParams();
        Object multi = json.get("enableMultiAudio");
        if (multi instanceof Boolean) {
            return (boolean) multi;
        }
        return false;
    }

    /**
     * Passed to each PlayerInstance that the actions create.
     */
    private String appId;

    /**
     * Reads the async switch once. When it is on, it starts the "foreGround-Audio" thread before
     * any action can post to it.
     */
    @Override
    public void onInitialized() {
        asyncEnabled = isAsyncThreadEnabled();
        if (asyncEnabled) {
            handlerThread = new HandlerThread("foreGround-Audio");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

    }

    @Override
    public void onFinalized() {
        // Cleanup goes through runSafely, so in async mode it is queued behind actions already
        // posted to the handler thread.
        runSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Map.Entry<String, PlayerInstance> item : players.entrySet()) {
                        if (item.getValue() != null) {
                            item.getValue().release();
                        }
                    }
                    players.clear();
                } finally {
                    try {
                        // Drops any tasks still queued and lets the looper exit after its current
                        // message. When async is off, handler and handlerThread are null, and the
                        // resulting exception is caught and logged.
                        handler.removeCallbacksAndMessages(null);
                        handlerThread.quitSafely();
                    } catch (Throwable t) {
                        RVLogger.e("unexpected error", t);
                    }

                }
            }
        });
    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Defaults to false, and a missing proxy or any failure reading config also gives false.
     */
    private boolean isAsyncThreadEnabled() {
        boolean enable = false;
        try {
            IConfigProxy proxy = RVProxy.get(IConfigProxy.class);
            if (proxy != null) {
                enable = "true".equalsIgnoreCase(proxy.getConfigsByGroupAndName(
                        "triver_common_config", "audio_enable_async_thread", "false"));
            }
        } catch (Throwable t) {
            RVLogger.e("enableRunOnAsyncThread", t);
        }

        return enable;
    }
}
