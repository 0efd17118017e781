/*
 * Holds only compile-time String constants naming launch stages, counts, hit and miss flags,
 * memory readings and error events, with no methods or state. Each value is a short lower camel
 * case key, and most constant names start with KEY_STAGE_. Because they are static final String
 * constants, Java copies their values into every class that reads them at compile time, so a
 * changed value reaches those classes only after they are recompiled. When searching for where a
 * key is used, search by its value as well as by the constant name.
 */
package com.alibaba.triver.kit.api.common;

/**
 * DataKey event 参数
 */
public class TriverAppMonitorConstants {
    // 总阶段名
    /**
     * 新流程阶段
     */
    public final static String KEY_STAGE_NEW_STAGE = "newStage";

    /**
     * Launch stage keys whose values are the constant names in lower camel case, for example
     * KEY_STAGE_APP_START gives appStart.
     */
    public final static String KEY_STAGE_APP_START = "appStart";
    public final static String KEY_STAGE_RENDER_START = "renderStart";
    public final static String KEY_STAGE_APPX_CHECK_START = "appxCheckStart";
    public final static String KEY_STAGE_APP_LOADED = "appLoaded";
    /**
     * 页面加载
     */
    public final static String KEY_STAGE_PAGE_STAGE = "pageStage";
    /**
     * Page stage keys; KEY_STAGE_PLUGIN_SIGN_STAGE breaks the pattern, its value being
     * pluginSignCheck rather than a name ending in Stage.
     */
    public final static String KEY_STAGE_PAGE_START = "pageStart";
    public final static String KEY_STAGE_PLUGIN_SIGN_STAGE = "pluginSignCheck";
    public final static String KEY_STAGE_RENDER_READY = "renderReady";
    public final static String KEY_STAGE_PAGE_LOADED = "pageLoaded";
    /**
     * 渲染资源
     */
    public final static String KEY_STAGE_RENDER_RESOURCE_COUNT = "renderResourceCount";
    /**
     * Counterpart of the count key above; the two values differ only by the Failed part.
     */
    public final static String KEY_STAGE_RENDER_RESOURCE_FAILED_COUNT = "renderResourceFailedCount";
    /**
     * 框架初始化
     */
    public final static String KEY_STAGE_RENDER_FRAMEWORK_FINISH = "renderFrameworkFinish";
    /**
     * 主包加载开始
     */
    public final static String KEY_STAGE_MAIN_PACKAGE_LOAD_START = "mainPackageLoadStart";
    /**
     * 主包加载结束
     */
    public final static String KEY_STAGE_MAIN_PACKAGE_LOAD_FINISH = "mainPackageLoadFinish";

    // 工作线程预加载
    /**
     * 运行模式，主线程热启动、主线程冷启动、工作线程热启动、工作线程冷启动
     */
    public final static String KEY_STAGE_PROCESS_MODEL = "processModel";
    /**
     * Declared with the process model key, whose javadoc names four run modes, though only these
     * two process keys are defined here.
     */
    public final static String KEY_STAGE_MAIN_PROCESS = "mainProcess";
    public final static String KEY_STAGE_SUB_PROCESS = "subProcess";
    /**
     * 容器开始
     */
    public final static String KEY_STAGE_CONTAINER_START = "containerStart";

    /**
     * 工作线程工作开始
     */
    public final static String KEY_STAGE_WORKER_START = "workerStart";
    /**
     * 工作线程包开始加载
     */
    public final static String KEY_STAGE_PACKAGE_LOAD_START = "packageLoadStart";
    /**
     * 工作线程包加载结束
     */
    public final static String KEY_STAGE_PACKAGE_LOAD_FINISH = "packageLoadFinish";
    /**
     * 工作线程框架初始化结束,注意耗时统计存在重叠
     */
    public final static String KEY_STAGE_WORKER_FRAMEWORK_LOADED = "workerFrameworkLoaded";
    /**
     * 工作线程插件加载，指进程外的插件加载
     */
    public final static String KEY_STAGE_WORKER_PLUGIN_LOADED = "workerPluginLoaded";
    /**
     * 工作线程 APP 加载
     */
    public final static String KEY_STAGE_WORKER_APP_LOADED = "workerAppLoaded";
    /**
     * 工作线程 APPX加载
     */
    public final static String KEY_STAGE_WORKER_APPX_LOADED = "workerAppxLoaded";
    /**
     * 工作线程预加载命中
     */
    public final static String KEY_STAGE_WORKER_PRELOAD_HIT = "workerPreloadHit";


    /**
     * 容器结束
     */
    public final static String KEY_STAGE_CONTAINER_FINISH = "containerFinish";
    /**
     * 主包请求开始
     */
    public final static String KEY_STAGE_PACKAGE_REQUEST_START = "packageRequestStart";
    /**
     * 主包请求结束
     */
    public final static String KEY_STAGE_PACKAGE_REQUEST_FINISH = "packageRequestFinish";
    /**
     * 主包准备结束
     */
    public final static String KEY_STAGE_PACKAGE_PREPARE_FINISH = "packagePrepareFinish";

    /**
     * 激活(加载离线包、读取和拼装APPX）结束
     */
    public final static String KEY_STAGE_APPX_CHECK_FINISH = "appxCheckFinish";


    /**
     * 用户取消
     */
    public final static String KEY_STAGE_USER_CANCEL = "userCancel";
    /**
     * Second user cancel key; its value only adds _v2 to userCancel, so both stay distinct strings
     * and can be used side by side.
     */
    public final static String KEY_STAGE_USER_CANCEL_V2 = "userCancel_v2";


    /**
     * KEY_STAGE_APPINFO has the value appInfo, and the start and finish keys add Start and Finish
     * to that same word.
     */
    public final static String KEY_STAGE_PACKAGE = "package";
    public final static String KEY_STAGE_APPINFO = "appInfo";
    public final static String KEY_STAGE_APP_INFO_START = "appInfoStart";
    public final static String KEY_STAGE_APP_INFO_FINISH = "appInfoFinish";

    /**
     * 启动时内存
     */
    public final static String KEY_START_MEM = "startMemory";
    /**
     * Memory key declared beside KEY_START_MEM, with no javadoc of its own.
     */
    public final static String KEY_HIGH_MEM = "highMemory";



    // ucsdk性能测试
    public final static String UC_T2_TIME = "uc_t2_time";

    // 快照
    /**
     * 快照命中
     */
    public final static String KEY_STAGE_SNAPSHOT_HIT = "snapshotHit";
    /**
     * The value is weexSnapshotHit, without the View part of the constant name.
     */
    public final static String KEY_STAGE_WEEXVIEW_SNAPSHOT_HIT = "weexSnapshotHit";

    /**
     * 模板快照
     */
    public final static String KEY_STAGE_TEMPLATE_SNAPSHOT_HIT = "templateSnapshotHit";
    /**
     * Render variant of the template snapshot key; its value inserts Render before Hit.
     */
    public final static String KEY_STAGE_TEMPLATE_SNAPSHOT_RENDER_HIT = "templateSnapshotRenderHit";

    // 子进程预加载
    public final static String KEY_STAGE_SUB_PROCESS_PRELOAD_MISS = "subProcessPreloadMiss";


    // 渲染预加载
    public final static String KEY_STAGE_RENDER_PRELOAD_HIT = "renderPreloadHit";
    /**
     * Render preload miss keys, one for each of appx, snapshot and template version; look them up
     * by value, as the names and values are not spelled alike.
     */
    public final static String KEY_STAGE_RENDER_PRELOAD_APPX_MISS = "renderPreloadAppxMiss";
    public final static String KEY_STAGE_RENDER_PRELOAD_SNPASHOT_MISS = "renderPreloadSnapshotMiss";
    public final static String KEY_STAGE_RENDER_PRELOAD_TEMPLATE_VERSION_MISS = "renderPreloadTemplateVersionMiss";
    // abTest 标签
    public final static String KEY_AB_WORKER_TEST = "abTestTag";

    // 错误统计
    /**
     * jsError 错误
     */
    public final static String KEY_JS_ERROR = "jsError";
    /**
     * Kept apart from KEY_JS_ERROR by its own value, renderJSError, with JS in capitals.
     */
    public final static String KEY_RENDER_JS_ERROR = "renderJSError";
    /**
     * 新的白屏判断机制
     */
    public final static String KEY_WHITE_SCREEN_V2 = "whiteScreen_v2";
    /**
     * 旧的白屏逻辑
     */
    public final static String KEY_WHITE_SCREEN = "whiteScreen";
    /**
     * 错误页面
     */
    public final static String KEY_STAGE_ERROR_PAGE = "errorPage";

    /**
     * Start and end keys of a shop prefetch; their values read shopFetchPreFetchStart and
     * shopFetchPreFetchEnd.
     */
    public final static String KEY_SHOP_FETCH_PREFETCG_START = "shopFetchPreFetchStart";
    public final static String KEY_SHOP_FETCH_PREFETCG_END = "shopFetchPreFetchEnd";

    public final static String KEY_SHOP_ON_DOWNGRADE = "shopDowngrade";

    /**
     * Written as static final rather than final static like the rest of the file; Java treats both
     * orders the same.
     */
    public static final String KEY_STAGE_LOAD_MAIN_HTML = "loadMainHtml";
}
