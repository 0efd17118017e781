/*
 * Defines launch error codes and turns a raw stage, code and message into one ErrorWrapper shape.
 * mapError branches first on the stage name and then on the raw code. Known codes become an enum
 * constant whose message comes from string resources, and unknown ones keep the caller's text,
 * sometimes under a step prefix. The two static checks accept a code both bare and with the
 * AI_CODE_ prefix that mapError adds.
 */
package com.alibaba.triver.kit.api.error;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.R;
import com.alibaba.triver.kit.api.utils.InternationalUtil;

/**
 * Codes for the app info (AI_), package (PKG_REQ_), appx and container (CTN_) steps; every
 * errorCode string equals its constant name.
 */
public enum TriverErrors {

    AI_EMPTY_REQUEST_APP("AI_EMPTY_REQUEST_APP", R.string.triver_appinfo_empty_request_app),// 请求的小程序参数有误
    AI_SYSTEM_ERROR("AI_SYSTEM_ERROR", R.string.triver_system_error),
    AI_NO_APP_INFO("AI_NO_APP_INFO", R.string.triver_ai_no_app_info),// 获取小程序信息为空
    AI_RPC_EXCEPTION("AI_RPC_EXCEPTION", R.string.triver_ai_rpc_error),// 获取小程序Appinfo失败, 可重试
    AI_TIMEOUT("AI_TIMEOUT", R.string.triver_ai_timeout),// 获取小程序Appinfo超时, 可重试
    PKG_REQ_TIMEOUT("PKG_REQ_TIMEOUT", R.string.triver_pkg_req_timeout),// 下载小程序包超时, 可重试
    PKG_REQ_UNZIP_EXCEPTION("PKG_REQ_UNZIP_EXCEPTION", R.string.triver_pkg_unzip_error),// 解压小程序包失败, 可重试
    PKG_REQ_DOWNLOAD_ERROR("PKG_REQ_DOWNLOAD_ERROR", R.string.triver_pkg_req_error),// 下载小程序包固定错误, 可重试
    PKG_REQ_PLUGIN_UNZIP_EXCEPTION("PKG_REQ_PLUGIN_UNZIP_EXCEPTION", R.string.triver_pkg_plugin_unzip_error),// 解压依赖离线包失败
    PKG_REQ_PLUGIN_DOWNLOAD_ERROR("PKG_REQ_PLUGIN_DOWNLOAD_ERROR", R.string.triver_pkg_plugin_req_error),// 下载依赖离线包失败
    APPX_CHECK_FAILED("APPX_CHECK_FAILED", R.string.triver_appx_check_fail),// 抽取 appx 失败
    CTN_LAUNCH_NO_URL("CTN_LAUNCH_NO_URL", R.string.triver_ctn_launch_no_url),// 打开容器失败，URL为空
    CTN_ENGINE_INIT_FAIL("CTN_ENGINE_INIT_FAIL", R.string.triver_ctn_engine_init_fail),// 打开容器失败，容器未初始化
    ;

    public String errorCode;
    public int errorMsgResId;

    TriverErrors(String errorCode, int errorMsgResId) {
        this.errorCode = errorCode;
        this.errorMsgResId = errorMsgResId;
    }

    /**
     * Same shape as TriverError.toJson: a fresh object holding errorCode and the message looked up
     * from errorMsgResId.
     */
    public JSONObject toJson() {
        JSONObject errObj = new JSONObject();
        errObj.put("errorCode", errorCode);
        errObj.put("errorMsg", InternationalUtil.getString(errorMsgResId));
        return errObj;
    }

    private static final String TAG = "TriverErrors";
    /**
     * Prefixes that mapError puts before raw codes it has no constant for, so the resulting code
     * still shows which step failed.
     */
    private static final String PKG_REQ_PREFIX = "PKG_REQ_ERROR_";
    private static final String APP_INFO_PREFIX = "AI_CODE_";
    private static final String PKG_REQ_PLUGIN_PREFIX = "PKG_REQ_PLUGIN_ERROR_";
    /**
     * In download failure messages, the text before the first occurrence of this separator becomes
     * the code.
     */
    public static final String SPLIT = "|";
    /**
     * Appended to StepType.OFFLINE.name() to form the dependency stage name, OFFLINEPlugin.
     */
    public static final String STAGE_PLUGIN = "Plugin";
    public static final String ENGINE_INIT_FAIL_CODE = "0";

    /**
     * Any stage and code pair left unmatched falls through to the last line, which keeps the code
     * and message unchanged with needShowErrorMsg false. For example, stage UPDATE with code 2
     * gives AI_RPC_EXCEPTION, while OFFLINE with code 1 stays code 1. Each enum overload call
     * passes a constant, so the result is never null.
     */
    public static ErrorWrapper mapError(String stage, String errorCode, String errorMsg) {
        if(TextUtils.equals(stage, StepType.UPDATE.name())) { // 获取 App
            if(TextUtils.equals(errorCode, AI_SYSTEM_ERROR.errorCode)) {
                return ErrorWrapper.convertFrom(AI_SYSTEM_ERROR);
            } else if (TextUtils.equals(errorCode, AI_EMPTY_REQUEST_APP.errorCode)) {
                return ErrorWrapper.convertFrom(AI_EMPTY_REQUEST_APP);
            } else if("1".equals(errorCode)) {
                return ErrorWrapper.convertFrom(AI_NO_APP_INFO);
            } else if("2".equals(errorCode)) {
                return ErrorWrapper.convertFrom(AI_RPC_EXCEPTION);
            } else if("3".equals(errorCode)) {
                return ErrorWrapper.convertFrom(AI_TIMEOUT);
            } else {
                // 其他拿不到的错误，直接把业务侧返回的信息展示
                return ErrorWrapper.convertFrom(APP_INFO_PREFIX + errorCode, errorMsg).setNeedShowErrorMsg(true);
            }
        } else if(TextUtils.equals(stage, StepType.OFFLINE.name())) { // 获取主包
            if("3".equals(errorCode)) {
                return ErrorWrapper.convertFrom(PKG_REQ_TIMEOUT);
            } else if("5".equals(errorCode)) {
                return ErrorWrapper.convertFrom(PKG_REQ_UNZIP_EXCEPTION);
            } else if("4".equals(errorCode)) {
                // A message like 404|not found yields PKG_REQ_ERROR_404 with the whole message
                // kept. Without the separator, indexOf returns -1 and substring throws, as does a
                // null message, so the catch falls back to PKG_REQ_DOWNLOAD_ERROR with the
                // original message.
                try {
                    String code = errorMsg.substring(0, errorMsg.indexOf(SPLIT));
                    return ErrorWrapper.convertFrom(PKG_REQ_PREFIX + code, errorMsg).setNeedShowErrorMsg(true);
                } catch (Exception exception) {
                    RVLogger.e(TAG, exception);
                    return ErrorWrapper.convertFrom(PKG_REQ_DOWNLOAD_ERROR.errorCode, errorMsg);
                }
            }
        } else if(TextUtils.equals(stage, StepType.OFFLINE.name() + STAGE_PLUGIN)) { // 获取依赖
            if("5".equals(errorCode)) {
                return ErrorWrapper.convertFrom(PKG_REQ_PLUGIN_UNZIP_EXCEPTION);
            } else if("4".equals(errorCode)) {
                // Same split as for the main package, with the plugin prefix and plugin fallback.
                try {
                    String code = errorMsg.substring(0, errorMsg.indexOf(SPLIT));
                    return ErrorWrapper.convertFrom(PKG_REQ_PLUGIN_PREFIX + code, errorMsg).setNeedShowErrorMsg(true);
                } catch (Exception e) {
                    RVLogger.e(TAG, "plugin: " + e);
                    return ErrorWrapper.convertFrom(PKG_REQ_PLUGIN_DOWNLOAD_ERROR.errorCode, errorMsg);
                }
            }
        } else if (TextUtils.equals(stage, StepType.START.name())) { // 打开
            if ("6".equals(errorCode)) {
                // Only the code comes from the constant; the message stays the caller's, not the
                // resource text.
                return ErrorWrapper.convertFrom(CTN_LAUNCH_NO_URL.errorCode, errorMsg);
            }
        } else {
            // Reached by any stage not named above, null included; codes 7 and 0 are recognised
            // only here.
            if ("7".equals(errorCode)) {
                return ErrorWrapper.convertFrom(APPX_CHECK_FAILED.errorCode, errorMsg);
            }
            if (ENGINE_INIT_FAIL_CODE.equals(errorCode)) {
                return ErrorWrapper.convertFrom(CTN_ENGINE_INIT_FAIL);
            }
        }
        return ErrorWrapper.convertFrom(errorCode, errorMsg);
    }

    /**
     * 判断当前的错误码是否需要触发小程序更新
     */
    public static boolean isUpdateErrorCode(String errorCode) {
        // Accepts the code both bare and with the AI_CODE_ prefix that mapError adds.
        return TextUtils.equals("AI_CODE_2111", errorCode) || TextUtils.equals("2111", errorCode);
    }
    /**
     * 检测某错误码是否属于有效的 Mtop 请求，Mtop 接口的错误码格式有“xxxxxx”和“AI_CODE_xxxxxx”两种
     */
    public static boolean isMtopErrorCodeMatch(String errorCode, String code) {
        if (errorCode == null) {
            return false;
        }
        // A prefix test, not equality: code 21 also matches 2111 and AI_CODE_2111, and an empty
        // code matches any non-null errorCode.
        return errorCode.startsWith(code) || errorCode.startsWith(APP_INFO_PREFIX + code);
    }

    /**
     * 为兼容原有错误码格式，抹平错误码格式差异，
     */
    public static class ErrorWrapper {
        public String errorCode;
        public String errorMsg;
        /**
         * 如果后台返回了特定的具体原因需要特殊处理展示
         * 是否需要后台返回的 errorMsg
         */
        public boolean needShowErrorMsg = false;

        /**
         * Private, so instances come only from the convertFrom factories.
         */
        private ErrorWrapper(){}

        /**
         * Returns this so it can be chained onto convertFrom, as mapError does.
         */
        ErrorWrapper setNeedShowErrorMsg(boolean need) {
            this.needShowErrorMsg = need;
            return this;
        }

        /**
         * Copies the enum's code and resolves its message from the resource id; returns null only
         * when given null.
         */
        static ErrorWrapper convertFrom(TriverErrors triverErrors) {
            if(triverErrors != null) {
                ErrorWrapper errorWrapper = new ErrorWrapper();
                errorWrapper.errorCode = triverErrors.errorCode;
                errorWrapper.errorMsg = InternationalUtil.getString(triverErrors.errorMsgResId);
                return errorWrapper;
            } else {
                return null;
            }
        }

        /**
         * Stores both strings as given, null included, with no resource lookup.
         */
        static ErrorWrapper convertFrom(String errorCode, String errorMsg) {
            ErrorWrapper errorWrapper = new ErrorWrapper();
            errorWrapper.errorCode = errorCode;
            errorWrapper.errorMsg = errorMsg;
            return errorWrapper;
        }
    }
}
