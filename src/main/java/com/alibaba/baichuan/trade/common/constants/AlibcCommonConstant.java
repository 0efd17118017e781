/*
 * Shared constants for the common SDK: log group and status strings passed to AlibcLogger,
 * parameter-name keys, error codes and messages for each init stage, BC-prefixed error
 * identifiers, and two mutable flags for config-request state.
 */
package com.alibaba.baichuan.trade.common.constants;

public class AlibcCommonConstant {
    public static final String UT_INIT_TAG = "UTInit";
    public static final String SECURITY_INIT_TAG = "SecurityInit";
    public static final String MTOP_INIT_TAG = "MtopInit";
    public static final String SDK_INIT_TAG = "bcSdkInit";
    /**
     * Used both as the AlibcLogger group for init records and as the TLog group name in
     * AlibcTradeCommon.
     */
    public static final String GROUP = "baichuan";
    /**
     * Status strings passed to AlibcLogger.saveLog: normal for successful stages and error for
     * failed ones.
     */
    public static final String LOG_STATUS_NORMAL = "normal";
    public static final String LOG_STATUS_ERROR = "error";
    public static final String UT_SDK_TAG = "ut_sdk";
    public static final String SECURITY_SDK_TAG = "security_sdk";
    public static final String MTOP_SDK_TAG = "mtop_sdk";
    public static final String BIZ_TYPE = "bizType";
    public static final String PLATFORM = "platform";
    public static final String APPKEY = "appkey";
    public static final String APP_VERSION = "app_version";
    public static final String SDK_VERSION = "sdk_version";
    public static final String MD5_SALT = "YOUR_MD5_SALT";
    public static final String OPEN_BIZ = "baichuan";
    /**
     * Stage error codes are 100 for security, 200 for UT and 300 for mtop. AlibcTradeCommon sets
     * the UT and mtop codes itself, while the security stage copies its code from the security
     * guard's result.
     */
    public static final int UT_INIT_FAIL_ERROR_CODE = 200;
    public static final String UT_INIT_FAIL_ERROR_MSG = "UT初始化失败";
    public static final int SECURITY_INIT_FAIL_ERROR_CODE = 100;
    public static final String SECURITY_INIT_FAIL_ERROR_MSG = "安全初始化失败";
    public static final int MTOP_INIT_FAIL_ERROR_CODE = 300;
    public static final String MTOP_INIT_FAIL_ERROR_MSG = "mtop初始化失败";
    public static String BC_LAUNCH_COUNT = "LaunchCount";
    public static final String BC_LAUNCH_GROUP = "BCLaunch";
    public static final String BC_LAUNCH_START_TIME = "BCLaunchStartTime";
    public static final String OPEN_ERROR_CODE = "错误码";
    public static final String SECURITY_AUTH_CODE = "baichuan";

    /**
     * BC-prefixed string codes, separate from the numeric stage codes.
     */
    public static final String SDK_NOT_INITIALIZED = "BC1000";
    public static final String SDK_INITIAL_FAIL = "BC1001";
    public static final String TAOKE_PARAM_ERROR = "BC1002";
    public static final String BIZ_PARAM_ERROR = "BC1003";
    public static final String SUITE_CODE_PARSE_EXCEPTION = "BC1004";
    public static final String SUITE_CODE_NOT_MATCH = "BC1005";
    public static final String CPS_CONVERT_URL_FAIL = "BC1006";
    public static final String EXECUTE_APPLINK_FAIL = "BC1007";
    public static final String UTF_8 = "UTF-8";
    // 全局配置是否请求成功的标识
    public static boolean BASE_CONFIG_REQUEST_SUCCESS = false;
    // 套件配置是否请求成功的标识
    public static boolean SUITE_CONFIG_REQUEST_SUCCESS = false;
    // 无效HttpResponse的Code
    public static final int HTTP_INVALID_RESPONSE_CODE = -999;

    /**
     * Returned by AlibcTradeCommon.init when the Application is null, before any stage runs.
     */
    public static final int PARAM_INVALID_CODE = -1;
    public static final String PARAM_INVALID_MSG = "context or sdkVersion is empty";
}
