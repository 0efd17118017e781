/*
 * Holds string constants for user-tracking logs: the keys of logged fields, the names of exception
 * events, and the event IDs, with no logic of its own. The values are sent as literal strings, so
 * changing one changes what is recorded under it, and each value should stay distinct within its
 * group.
 */
package com.alibaba.baichuan.trade.common.ut;

public class UserTrackConstant {
    /**
     * Same text as SDK_TYPE_ULTIMATE, but used as the value paired with the FROM key rather than
     * as a key itself.
     */
    public static final String FROM_VALUE = "ultimate";

    /*
     * 日志字段信息
     */
    public static final String FROM                = "from";
    /**
     * Field keys start here. Each value is the literal name written into the log record, and
     * several differ from their constant names; for example, CONVERT_STATUS writes plain "status".
     */
    public static final String APPKEY              = "appkey";
    public static final String UTDID               = "utdid";
    public static final String CONFIG_VER          = "configVer";
    public static final String CONFIG_VER_OLD      = "configVerOld";
    public static final String CONTAINER_TYPE      = "containerType";
    public static final String ERR_CODE            = "errorCode";   //错误码
    public static final String ERR_MSG             = "errorMsg";    //错误信息
    public static final String CONVERT_STATUS      = "status";
    public static final String YBHPSS              = "ybhpss";
    public static final String URL_TYPE            = "urlType";
    public static final String COST_TIME           = "costTime";
    public static final String ERROR_TYPE          = "errorType";
    public static final String RESULT_URL          = "resultUrl";
    public static final String USERID              = "userId";
    public static final String OPEN_TYPE           = "openType"; // 唤端方式
    public static final String JUMP_TYPE           = "jumpType"; // 跳转方式
    public static final String PARAM               = "param";
    public static final String TTID               = "ttid";
    public static final String PLUGIN_ID           = "pluginId";
    public static final String SIGN                = "sign";
    public static final String ORIGINAL_URL        = "originalUrl";
    public static final String SESSION_VALID       = "sessionValid";
    public static final String SDK_TYPE            = "sdkType";
    public static final String SUITE_CODE          = "suiteCode";
    public static final String IS_SUCCESS          = "isSuccess";
    public static final String SDK_VERSION         = "sdkVersion";
    public static final String LAUNCH_TB           = "launchTB";
    public static final String RECOVERY_ID         = "bcRecoveryId";
    public static final String TB_INSTALLED        = "tbInstalled";
    /**
     * Field key written as "uc_t2_time". The related event further down, E_UC_T2_TIME, uses a
     * different value, "page_loadT2Time".
     */
    public static final String T2_TIME             = "uc_t2_time";

    /**
     * Shares its value with FROM_VALUE, so a check against either one matches the same logged
     * text.
     */
    public static final String SDK_TYPE_ULTIMATE = "ultimate";

    /*
     * 异常事件
     */
    public static final String E_CONVERT_UNION     = "taokeBiz_aliTradesdk";           //通用转链接
    /**
     * Most event names end in "_aliTradesdk", but some end in "_Alibctriver" and others, such as
     * E_LAUNCH_TB and E_TOP_AUTH, have no such suffix, so a suffix cannot be assumed when adding
     * or matching events.
     */
    public static final String E_BUILD_REQUEST     = "request_build_aliTradesdk";      //生成请求
    public static final String E_BASE_CONFIG       = "sdk_config_aliTradesdk";         //基础配置
    public static final String E_CONTAINER_LOAD    = "api_containerLoad_aliTradesdk";  //容器加载
    // 小程序转链接
    public static final String E_CONVERT_MINIAPP_TO_H5
                                                    = "api_convertMiniappToH5_aliTradesdk";
    public static final String E_URL_LOAD_COST     = "url_miniappLoad_aliTradesdk";    //小程序加载
    public static final String E_SUITE_CONFIG      = "es_config_aliTradesdk";          //套件配置
    /**
     * Differs from E_COMPONENT_BY_CODE below ("api_componentByCode_aliTradesdk"), so the two are
     * recorded as separate events.
     */
    public static final String E_GET_COMPONENT_BY_CODE       = "api_getComponentByCode_aliTradesdk";
    public static final String E_SHOW_APPLINK      = "api_applink_aliTradesdk";
    public static final String E_LAUNCH_TB         = "api_launch_tb";
    public static final String E_LOGIN             = "api_login_aliTradesdk";
    public static final String E_OPEN_BY_CODE                = "api_openByCode_aliTradesdk";
    public static final String E_OPEN_BY_URL                 = "api_openByUrl_aliTradesdk";
    public static final String E_TOP_AUTH          = "api_topAuth";
    public static final String E_SDK_INIT          = "api_sdkInit_aliTradesdk";
    public static final String E_SDK_LOG_UPLOAD    = "api_logUpload_aliTradesdk";
    public static final String E_ENTRANCE_CALL     = "api_entranceCall_aliTradesdk";
    public static final String E_SUITE_CONFIG_PREFETCH = "api_suiteConfigPrefetch_Alibctriver";
    public static final String E_OPEN_INTERCEPT    = "api_openIntercept_aliTradesdk";
    public static final String E_COMPONENT_BY_CODE = "api_componentByCode_aliTradesdk";

    // 插件预加载
    public static final String E_PLUGIN_PRELOAD = "api_dyPluginPreload_Alibctriver";
    // UC内核下载
    public static final String E_UCCORE_DOWNLOAD = "uc_core_download";
    // UC T2时间
    public static final String E_UC_T2_TIME = "page_loadT2Time";

    /*
     * 事件ID
     */
    public static final String CUSTOM_EVENT        = "19999";
    /**
     * Event IDs are numeric but held as strings, so they are passed and compared as text.
     */
    public static final String CLICK_EVENT         = "2101";
    public static final String EXPORT_EVENT        = "2201";
}
