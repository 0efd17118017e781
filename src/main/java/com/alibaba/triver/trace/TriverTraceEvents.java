/*
 * Defines string constants that name trace categories and trace events for init, render, worker,
 * JS, preload, process, app launch, app info, package download and loading. Category values are
 * slash-separated paths under "Triver/". Every event constant's value is identical to its
 * identifier, so the logged text changes only when the string literal itself is edited.
 */
package com.alibaba.triver.trace;

public class TriverTraceEvents {

    public static final String TRIVER_INIT_CATEGORY = "Triver/Init";


    /**
     * Start, success and fail form a triple, the naming pattern reused by the app info and preload
     * groups below.
     */
    public static final String INIT_ENGINE_START = "INIT_ENGINE_START";
    public static final String INIT_ENGINE_SUCCESS = "INIT_ENGINE_SUCCESS";
    public static final String INIT_ENGINE_FAIL = "INIT_ENGINE_FAIL";

    /**
     * Render creation events, with separate markers for an authorization render and a render
     * preload hit between start and success.
     */
    public static final String CREATE_RENDER_START = "CREATE_RENDER_START";
    public static final String CREATE_AUTHORIZE_RENDER = "CREATE_AUTHORIZE_RENDER";
    public static final String RENDER_PRELOAD_HIT = "RENDER_PRELOAD_HIT";
    public static final String CREATE_RENDER_SUCCESS = "CREATE_RENDER_SUCCESS";

    /**
     * Main HTML load, snapshot, render destroy and WebView error events, with separate constants
     * for a permission failure and an SSL error.
     */
    public static final String LOAD_MAIN_HTML = "LOAD_MAIN_HTML";
    public static final String LOAD_MAIN_HTML_PERMISSION_FAIL = "LOAD_MAIN_HTML_PERMISSION_FAIL";
    public static final String LOAD_MAIN_HTML_FINISHED = "LOAD_MAIN_HTML_FINISHED";
    public static final String LOAD_SNAPSHOT = "LOAD_SNAPSHOT";
    public static final String RENDER_TEMPLATE_SNAPSHOT = "RENDER_TEMPLATE_SNAPSHOT";
    public static final String RENDER_DESTROY = "RENDER_DESTROY";
    public static final String ON_WEBVIEW_ERROR = "ON_WEBVIEW_ERROR";
    public static final String ON_WEBVIEW_SSL_ERROR = "ON_WEBVIEW_SSL_ERROR";

    /**
     * Worker events, running from creation through loading of appx, index and plugin scripts to
     * destroy.
     */
    public static final String CREATE_WORKER = "CREATE_WORKER";
    public static final String WORKER_PRELOAD_HIT = "WORKER_PRELOAD_HIT";
    public static final String LOAD_APPX = "LOAD_APPX";
    public static final String LOAD_INDEX_JS = "LOAD_INDEX_JS";
    public static final String LOAD_PLUGIN_JS = "LOAD_PLUGIN_JS";
    public static final String WORKER_DESTROY = "WORKER_DESTROY";

    /**
     * JS errors are split by where they come from, worker or render.
     */
    public static final String WORKER_JS_ERROR = "WORKER_JS_ERROR";
    public static final String RENDER_JS_ERROR = "RENDER_JS_ERROR";

    /**
     * Appx events: a remote log entry plus app-loaded and page-loaded markers.
     */
    public static final String REMOTE_APPX_LOG = "REMOTE_APPX_LOG";
    public static final String APPX_APP_LOADED = "APPX_APP_LOADED";
    public static final String APPX_PAGE_LOADED = "APPX_PAGE_LOADED";

    /**
     * Categories for preload, the launch stages (process, container, app info, node, package) and
     * runtime (render, worker, JS framework, JS log); each value mirrors its place in the slash
     * path.
     */
    public static final String PRELOAD_CATEGORY = "Triver/Preload";
    public static final String LAUNCH_PROCESS_CATEGORY = "Triver/Launch/Process";
    public static final String LAUNCH_CONTAINER_CATEGORY = "Triver/Launch/Container";
    public static final String LAUNCH_APP_INFO_CATEGORY = "Triver/Launch/AppInfo";
    public static final String LAUNCH_NODE_CATEGORY = "Triver/Launch/Node";
    public static final String LAUNCH_PACKAGE_CATEGORY = "Triver/Launch/Package";
    public static final String RUNTIME_RENDER_CATEGORY = "Triver/Runtime/Render";
    public static final String RUNTIME_WORKER_CATEGORY = "Triver/Runtime/Worker";
    public static final String RUNTIME_JS_FRAMEWORK_CATEGORY = "Triver/Runtime/JSFramework";
    public static final String RUNTIME_JS_LOG_CATEGORY = "Triver/Runtime/JSLog";

    public static final String TRIVER_INIT = "TRIVER_INIT";

    public static final String TRIVER_NAV_INIT = "TRIVER_NAV_INIT";

    /**
     * Worker preload outcomes as start, success and failed; these values use FAILED rather than
     * FAIL.
     */
    public static final String WORKER_PRELOAD_START = "WORKER_PRELOAD_START";

    public static final String WORKER_PRELOAD_SUCCESS = "WORKER_PRELOAD_SUCCESS";

    public static final String WORKER_PRELOAD_FAILED = "WORKER_PRELOAD_FAILED";

    public static final String RENDER_PRELOAD_START = "RENDER_PRELOAD_START";

    public static final String RENDER_PRELOAD_SUCCESS = "RENDER_PRELOAD_SUCCESS";

    public static final String RENDER_PRELOAD_FAILED = "RENDER_PRELOAD_FAILED";


    // for process
    public static final String PROCESS_INIT_FINISH = "PROCESS_INIT_FINISH";
    /**
     * Process completion events, with a distinct event for the first process init.
     */
    public static final String PROCESS_RELEASE_FINISH = "PROCESS_RELEASE_FINISH";
    public static final String PROCESS_RESET_FINISH = "PROCESS_RESET_FINISH";
    public static final String FIRST_PROCESS_INIT_FINISH = "FIRST_PROCESS_INIT_FINISH";

    // for app
    public static final String START_APP_BEGIN = "START_APP_BEGIN";
    /**
     * App start and restart each have begin and success events, alongside start failure, activity
     * creation, loading show, exit and error, app exit and moving to the background.
     */
    public static final String START_APP_SUCCESS = "START_APP_SUCCESS";
    public static final String RESTART_APP_BEGIN = "RESTART_APP_BEGIN";
    public static final String RESTART_APP_SUCCESS = "RESTART_APP_SUCCESS";
    public static final String START_APP_FAIL = "START_APP_FAIL";
    public static final String ACTIVITY_CREATE = "ACTIVITY_CREATE";
    public static final String APP_LOADING_SHOW_SUCCESS = "APP_LOADING_SHOW_SUCCESS";
    public static final String APP_LOADING_EXIT_SUCCESS = "APP_LOADING_EXIT_SUCCESS";
    public static final String APP_LOADING_SHOW_ERROR = "APP_LOADING_SHOW_ERROR";
    public static final String APP_EXIT_SUCCESS = "APP_EXIT_SUCCESS";
    public static final String APP_MOVE_BACKGROUND_SUCCESS = "APP_MOVE_BACKGROUND_SUCCESS";

    /**
     * App info triple plus a description event.
     */
    public static final String APP_INFO_START = "APP_INFO_START";
    public static final String APP_INFO_SUCCESS = "APP_INFO_SUCCESS";
    public static final String APP_INFO_FAIL = "APP_INFO_FAIL";
    public static final String APP_INFO_DESC = "APP_INFO_DESC";

    /**
     * Creation, enter and exit events for the app, mirrored for pages below.
     */
    public static final String START_APP_CREATE = "START_APP_CREATE";
    public static final String APP_ENTER = "APP_ENTER";
    public static final String APP_EXIT = "APP_EXIT";

    public static final String START_PAGE_CREATE = "START_PAGE_CREATE";
    public static final String PAGE_ENTER = "PAGE_ENTER";
    public static final String PAGE_EXIT = "PAGE_EXIT";

    public static final String IS_AVAILABLE = "IS_AVAILABLE";

    /**
     * Package download and install events, plus the lookup of the install path.
     */
    public static final String DOWNLOAD_START = "DOWNLOAD_START";
    public static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    public static final String INSTALL_SUCCESS = "INSTALL_SUCCESS";
    public static final String GET_INSTALL_PATH = "GET_INSTALL_PATH";

    /**
     * Main package load start and finish are kept separate from the point at which all packages
     * have loaded.
     */
    public static final String MAIN_PACKAGE_LOAD_START = "MAIN_PACKAGE_LOAD_START";
    public static final String MAIN_PACKAGE_LOAD_FINISH = "MAIN_PACKAGE_LOAD_FINISH";
    public static final String ALL_PACKAGE_LOAD_FINISH = "ALL_PACKAGE_LOAD_FINISH";

}
