/*
 * Tracks registered SDKs by name in a process-wide list used through a lazily created singleton.
 * registerSDK accepts a name only if the given class can be loaded, so registering also checks
 * that the SDK is present. verifySdkExist and unRegisterSdk then query and remove names. The two
 * support checks compare a name against fixed lists in AlibcProtocolConstant, and
 * AlibcRegisterResult carries the outcome code and, for a missing class, a message.
 */
package com.alibaba.alibcprotocol.manager;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK注册管理器
 */
public class AlibcSdkManager {
    private static final String logTag = AlibcSdkManager.class.getSimpleName();

    /**
     * Static, so every caller shares it; CopyOnWriteArrayList lets contains and iteration run
     * without locking.
     */
    private static final CopyOnWriteArrayList<String> registeredSdks = new CopyOnWriteArrayList<>();
    /**
     * Holder idiom: the instance is created when this nested class is first initialized, that is,
     * on the first getInstance call.
     */
    private static class Instance {
        private static AlibcSdkManager instance = new AlibcSdkManager();
    }

    public static AlibcSdkManager getInstance() {
        return Instance.instance;
    }

    private AlibcSdkManager() {
    }

    /**
     * 注册SDK
     * @param sdkName sdk名
     * @param className 内部需要用到的某个类名
     * @return AlibcRegisterResult
     */
    public AlibcRegisterResult registerSDK(String sdkName, String className) {
        try {
            // A name already registered returns SDK_REGISTER_AD without loading the class again.
            if (!registeredSdks.isEmpty() && registeredSdks.contains(sdkName)) {
                return new AlibcRegisterResult(AlibcRegisterResult.SDK_REGISTER_AD);
            }

            try {
                // Loading the class only proves it exists and creates no instance; a missing class
                // returns a failure result carrying "sdk not exist".
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                AlibcLogger.e(logTag, sdkName + " is not exist: " + e.getMessage());
                return new AlibcRegisterResult(AlibcRegisterResult.SDK_REGISTER_FAIL, "sdk not exist");
            }

            registeredSdks.add(sdkName);
        } catch (Exception e) {
            // Any other exception, such as the NullPointerException from Class.forName on a null
            // class name, is only logged, and the method then falls through to the success result.
            AlibcLogger.e(logTag, "register sdk exception: " + e.getMessage());
        }

        return new AlibcRegisterResult(AlibcRegisterResult.SDK_REGISTER_SUCCESS);
    }

    /**
     * 注销sdk
     * @param sdkName sdk名
     */
    public void unRegisterSdk(String sdkName) {
        // Null or empty names are ignored, and removing a name that was never registered has no
        // effect.
        if (TextUtils.isEmpty(sdkName)) {
            return;
        }
        registeredSdks.remove(sdkName);
    }

    /**
     * 校验sdk是否存在
     * @param sdkName sdk名
     * @return boolean
     */
    public boolean verifySdkExist(String sdkName) {
        boolean result = false;
        if (!TextUtils.isEmpty(sdkName) && registeredSdks.contains(sdkName)) {
            result = true;
        }
        return result;
    }

    /**
     * 是否支持注册该组件
     * @param componentName componentName
     * @return boolean
     */
    public boolean supportComponent(String componentName) {
        boolean support = false;
        // componentName must not be null because equals is called on it; a match with any
        // COMPONENT_LIST entry returns true.
        for (String item : AlibcProtocolConstant.COMPONENT_LIST) {
            if (componentName.equals(item)) {
                support = true;
                break;
            }
        }
        return support;
    }

    /**
     * 是否支持注册该自定义组件
     * @param comp comp
     * @return boolean
     */
    public boolean supportComp(String comp) {
        boolean support = false;
        for (String item : AlibcProtocolConstant.CLASS_LIST) {
            // Here equals is called on the list item, so a null comp gives false instead of an
            // exception.
            if (item.equals(comp)) {
                support = true;
                break;
            }
        }
        return support;
    }

    /**
     * result holds one of the three SDK_REGISTER_* codes and defaults to SDK_REGISTER_FAIL.
     */
    public static class AlibcRegisterResult {
        public static final int SDK_REGISTER_SUCCESS = 0;
        public static final int SDK_REGISTER_FAIL = 1;
        public static final int SDK_REGISTER_AD = 2;

        public int errorCode;
        public String errorMessage;
        public int result = SDK_REGISTER_FAIL;

        public AlibcRegisterResult() {
        }

        public AlibcRegisterResult(int result) {
            this.result = result;
        }

        /**
         * Leaves result at its default, SDK_REGISTER_FAIL, and stores the code in errorCode:
         * (SDK_REGISTER_FAIL, "sdk not exist") gives errorCode 1 and result 1.
         */
        public AlibcRegisterResult(int code, String message) {
            this.errorCode = code;
            this.errorMessage = message;
        }
    }
}
