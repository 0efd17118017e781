/*
 * Holds the playback settings for one player: source URLs, start and end positions, retries,
 * decoding, buffering, display and request headers. It also defines int constants for player type,
 * status, log level, cache mode, decode mode and scale mode. Every field is public and mutable,
 * and callers set fields directly. Outside the class an instance can only be built with a URL,
 * since the no-argument constructor is private. copy(), and clone() through it, produce a new
 * instance with every field assigned across. All fields are Strings or primitives, so changing the
 * copy leaves the original untouched.
 */
package com.taobao.taobaoavsdk.widget.media;

public class PlayerOptions {
    /**
     * Overrides Object.clone by delegating to copy, so no Cloneable check or
     * CloneNotSupportedException is involved. It returns Object, so callers must cast.
     */
    @Override
    public Object clone(){
        return this.copy();
    }

    public final static int PLAYER_TYPE_SYSTEM = 1;
    public final static int PLAYER_TYPE_IJK = 2;
    public final static int PLAYER_TYPE_EXO = 3;

    public final static int STATUS_IDLE = 0;
    public final static int STATUS_PREPARED = 1;
    public final static int STATUS_STARTED = 2;

    public final static int LOG_LEVEL_INFO = 1;
    public final static int LOG_LEVEL_WARN = 2;
    public final static int LOG_LEVEL_ERROR = 3;

    public final static int CACHE_MODE_ON = 1;
    public final static int CACHE_MODE_OFF = 0;
    public final static int CACHE_MODE_AUTO = 3;
    public final static int DECODE_SOFT = 0;
    public final static int DECODE_HARD = 1;

    public final static int SCALE_FIT = 1;
    public final static int SCALE_FILL = 2;
    public final static int SCALE_STRETCH = 3;

    public String url;//url
    public String backupUrl;//备份url
    public String playUrl;//播放url
    public int bitrate;//码率
    public String format;//码流格式
    public String title;
    public boolean autoPlay;
    /**
     * autoStart is a separate field from autoPlay. autoStart starts as true while autoPlay starts
     * as false, and copy carries both.
     */
    public boolean autoStart = true;//是否自动开始播放
    public int startTime = -1;//起播位置
    public boolean looping = false;//是否循环播放
    public boolean keepScreenOn = true;//播放时是否保持屏幕常亮
    public boolean isLive;//是否算live模式
    public boolean hardwareDecode;//是否硬件解码
    public boolean muted = false;//是否禁音
    /**
     * Still carried over by copy even though it is deprecated.
     */
    @Deprecated
    public int legacyMode = 0;
    public String referer;//Referer

    public int bufferMode = 0;//缓冲策略
    public int seekMode = 0;//seek模式
    public String scheme;//应用scheme

    public String appKey;//appkey
    public String token;//Token
    public int width;//渲染宽度
    public String pageId;//页面标识
    public String tag;//用户自定义标识
    public boolean preload;//是否预加载
    public String vid;//点播视频id
    public int priority = -1;//播放优先级
    /**
     * Default 3 is the same value as SCALE_STRETCH.
     */
    public int scaleMode = 3;//缩放模式
    public String userAgent;//user-agent

    public int retryCount = 2; //重试次数
    public int retryInterval = 1; //重试间隔
    public int startPosition = 0;//播放开始位置
    public String sid;//sid标识
    public String hostIp;//host

    public String cdn;//cdn厂商标识
    public int endTime = -1;//结束时间
    public int speed = 1;
    public String cookie;

    public int flags = 0;
    public String extra;

    public boolean lowLatency;
    public String codec;


    public boolean showLoading;//启播是否loading页面
    public boolean forceRetry;//播放失败是否连续重试
    public String region;//优先接入节点

    public String liveType;//直播类型

    public boolean debug;//打开调试日志

    public int timeout;
    /**
     * Keeps outside callers from building options without a URL. copy also goes through the URL
     * constructor.
     */
    private PlayerOptions() {
    }

    public PlayerOptions(String url) {
        this.url = url;
    }

    public PlayerOptions(String url, String backupUrl) {
        this.url = url;
        this.backupUrl = backupUrl;
    }

    /**
     * Builds the new instance through the one-argument constructor and then assigns each remaining
     * field, backupUrl included. Any field added to the class must also be added here. Otherwise
     * copies and clones silently get its default value.
     */
    public PlayerOptions copy() {
        PlayerOptions newOptions = new PlayerOptions(this.url);

        newOptions.title = this.title;
        newOptions.autoPlay = this.autoPlay;
        newOptions.autoStart = this.autoStart;
        newOptions.isLive = this.isLive;
        newOptions.keepScreenOn = this.keepScreenOn;

        newOptions.appKey = this.appKey;
        newOptions.token = this.token;
        newOptions.width = this.width;
        newOptions.bufferMode = this.bufferMode;
        newOptions.seekMode = this.seekMode;
        newOptions.pageId = this.pageId;
        newOptions.tag = this.tag;
        newOptions.referer = this.referer;
        newOptions.looping = this.looping;
        newOptions.vid = this.vid;
        newOptions.priority = this.priority;
        newOptions.scaleMode = this.scaleMode;
        newOptions.userAgent = this.userAgent;

        newOptions.retryCount = this.retryCount;
        newOptions.retryInterval = this.retryInterval;
        newOptions.startPosition = this.startPosition;
        newOptions.sid = this.sid;
        newOptions.hostIp = this.hostIp;
        newOptions.playUrl = this.playUrl;
        newOptions.backupUrl = this.backupUrl;
        newOptions.scheme = this.scheme;
        newOptions.region = this.region;

        newOptions.bitrate = this.bitrate;
        newOptions.format = this.format;
        newOptions.cdn = this.cdn;
        newOptions.endTime = this.endTime;
        newOptions.startTime = this.startTime;
        newOptions.speed = this.speed;
        newOptions.cookie = this.cookie;

        newOptions.hardwareDecode = this.hardwareDecode;
        newOptions.muted = this.muted;

        newOptions.lowLatency = this.lowLatency;
        newOptions.codec = this.codec;
        newOptions.preload = this.preload;
        newOptions.showLoading = this.showLoading;
        newOptions.forceRetry = this.forceRetry;
        newOptions.liveType = this.liveType;
        newOptions.extra = this.extra;
        newOptions.flags = this.flags;
        newOptions.legacyMode = this.legacyMode;

        newOptions.debug = this.debug;

        newOptions.timeout = this.timeout;

        return newOptions;
    }
}
