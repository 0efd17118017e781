/*
 * Keeps a process-wide registry of AlibcBaseContainer instances keyed by container name and routes
 * page operations to them. registerContainer loads a class by reflection, creates it, and calls
 * initContainer before storing it. A container must therefore be registered before loadUrl,
 * reload, goBack or closeContainer can reach it; lookups that find nothing only log or do nothing.
 * For the two known container classes it also records an SDK in AlibcSdkManager and removes it
 * again on failure. The loadUrl forms that take extData dispatch only when that SDK is reported as
 * supported.
 */
package com.alibaba.alibcprotocol.container;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.container.callback.AlibcContainerCallback;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcPluginCallback;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlibcContainerManager {

    private final static String logTag = AlibcContainerManager.class.getSimpleName();

    /**
     * Shared through a ConcurrentHashMap. This class only ever adds entries, so a registered
     * container stays for the life of the process.
     */
    private static final Map<String, AlibcBaseContainer> containers = new ConcurrentHashMap<>();

    /**
     * 注册容器
     * @param containerName
     * @param containerClassName
     * @param tradeContext
     * @param alibcContainerCallback
     */
    public static void registerContainer(final String containerName, final String containerClassName,
                                         AlibcTradeContext tradeContext, AlibcContainerCallback alibcContainerCallback) {
        // The first registration wins: a name that is already mapped keeps its container, and the
        // new class name and callbacks are ignored. This check sits outside the try, so once the
        // map holds an entry, a null name throws NullPointerException to the caller.
        if (!containers.isEmpty() && containers.get(containerName) != null) {
            return;
        }

        // Failures while loading, instantiating or initializing land in the catch below. The map
        // is left untouched, so a later call with the same name can retry.
        try {
            Class cls = Class.forName(containerClassName);
            // A class that exists but does not implement AlibcBaseContainer is skipped silently:
            // nothing is logged, no SDK is recorded, and nothing is stored.
            if (!AlibcBaseContainer.class.isAssignableFrom(cls)) {
                return;
            }

            // The SDK entry is recorded before instantiation. If construction or initContainer
            // then throws, the catch block unregisters it again, so the entry survives only when
            // the container reaches the map.
            if (containerClassName.equals("com.alibaba.alibctriver.container.AlibcTRiverContainer")) {
                AlibcSdkManager.getInstance().registerSDK("triver_sdk", containerClassName);
            }
            if (containerClassName.equals("com.alibaba.alibcwebview.instance.AlibcWebViewContainer")) {
                AlibcSdkManager.getInstance().registerSDK("webview_sdk", containerClassName);
            }

            AlibcLogger.i(logTag, "container component exist: " + containerClassName);
            // Class.newInstance needs an accessible no-argument constructor, and it rethrows any
            // checked exception that constructor throws without wrapping it.
            AlibcBaseContainer baseContainer = (AlibcBaseContainer) cls.newInstance();
            // These register callbacks only log. Their outcome does not decide whether the
            // container is stored below.
            AlibcPluginCallback alibcPluginCallback = new AlibcPluginCallback() {
                @Override
                public void onRegisterSuccess() {
                    AlibcLogger.i(logTag, "container register success: " + containerClassName);
                }

                @Override
                public void onRegisterFail(int code, String msg) {
                    AlibcLogger.e(logTag, "container register fail: code = " + code + ", msg = " + msg);
                }
            };

            baseContainer.initContainer(tradeContext, alibcPluginCallback, alibcContainerCallback);
            // Stored only after initContainer returns normally, so a container whose
            // initialization throws is never put in the map.
            containers.put(containerName, baseContainer);
        } catch (Exception e) {
            // Besides this log, the two known container classes have their SDK entry removed and a
            // failure event saved; any other class is only logged.
            AlibcLogger.e(logTag, "load container instance error: " + e.getMessage());
            if (containerClassName.equals("com.alibaba.alibctriver.container.AlibcTRiverContainer")) {
                AlibcSdkManager.getInstance().unRegisterSdk("triver_sdk");
                AlibcLogger.saveLog("baichuan", "TRIVER_INIT_FAIL", "TRIVER_SDK_INIT", "triver sdk init fail", new HashMap<String, String>(), "error");
            }
            if (containerClassName.equals("com.alibaba.alibcwebview.instance.AlibcWebViewContainer")) {
                AlibcSdkManager.getInstance().unRegisterSdk("webview_sdk");
                AlibcLogger.saveLog("baichuan", "WEBVIEW_INIT_FAIL", "WEBVIEW_SDK_INIT", "webview sdk init fail", new HashMap<String, String>(), "error");
            }
        }

    }

    /**
     * 加载url
     * @param containerName
     * @param url
     * @param extData
     */
    public static void loadUrl(String containerName, String url, String extData) {
        // The timer starts just before a map lookup, so the logged "create container instance
        // cost" measures only that lookup.
        long start = System.currentTimeMillis();

        // A null or empty containerName makes the whole call a silent no-op.
        if (!TextUtils.isEmpty(containerName)) {
            AlibcBaseContainer container = containers.get(containerName);
            AlibcLogger.i(logTag, "create container instance cost: " + (System.currentTimeMillis() - start));
            if (container != null) {
                // Dispatch needs both a known name and its SDK: "miniapp" requires triver_sdk, and
                // "h5" requires webview_sdk. Any other name is logged as unsupported and not
                // loaded, even if it is registered. For example, loadUrl("h5", url, data) runs
                // only when webview_sdk is supported.
                if (("miniapp".equals(containerName) && AlibcSdkManager.getInstance().supportComponent("triver_sdk"))
                        || ("h5".equals(containerName) && AlibcSdkManager.getInstance().supportComponent("webview_sdk"))) {
                    // Null is passed as the RouteRequest, so the container gets no routing info.
                    // The success flow log is written only after runTask returns.
                    container.runTask(null, url, extData);

                    Map<String, String> params = new HashMap<>();
                    params.put("type", containerName);
                    params.put("url", url);
                    AlibcLogger.flowLog("baichuan", "OPEN@APP_INNER_SUCCESS", "BC_API_CALL", "应用内加载", params);
                } else {
                    AlibcLogger.e(logTag, "component of " + containerName + " is not support");
                }
            } else {
                AlibcLogger.e(logTag, "get container instance fail");
            }
        }

    }

    /**
     * 加载url
     * @param routeRequest 路由信息
     * @param containerName
     * @param url
     * @param extData
     */
    public static void loadUrl(RouteRequest routeRequest, String containerName, String url, String extData) {
        // Uses the same lookup and SDK gating as the three-argument form, but forwards
        // routeRequest to the container.
        long start = System.currentTimeMillis();

        if (!TextUtils.isEmpty(containerName)) {
            AlibcBaseContainer container = containers.get(containerName);
            AlibcLogger.i(logTag, "create container instance cost: " + (System.currentTimeMillis() - start));
            if (container != null) {
                if (("miniapp".equals(containerName) && AlibcSdkManager.getInstance().supportComponent("triver_sdk"))
                        || ("h5".equals(containerName) && AlibcSdkManager.getInstance().supportComponent("webview_sdk"))) {
                    container.runTask(routeRequest, url, extData);

                    Map<String, String> params = new HashMap<>();
                    params.put("type", containerName);
                    params.put("url", url);
                    AlibcLogger.flowLog("baichuan", "OPEN@APP_INNER_SUCCESS", "BC_API_CALL", "应用内加载", params);
                } else {
                    AlibcLogger.e(logTag, "component of " + containerName + " is not support");
                }
            } else {
                AlibcLogger.e(logTag, "get container instance fail");
            }
        }

    }

    /**
     * 加载url
     * @param containerName
     * @param url
     * @param alibcComponentReRenderCallback
     */
    public static void loadUrl(String containerName, String url, AlibcComponentReRenderCallback alibcComponentReRenderCallback) {
        // Unlike the extData forms, this one skips the SDK support check and logs nothing for a
        // missing container, so any registered name is dispatched.
        if (!TextUtils.isEmpty(containerName)) {
            AlibcBaseContainer container = containers.get(containerName);
            if (container != null) {
                container.runTask(url, alibcComponentReRenderCallback);

                Map<String, String> params = new HashMap<>();
                params.put("type", containerName);
                params.put("url", url);
                AlibcLogger.flowLog("baichuan", "OPEN@APP_INNER_SUCCESS", "BC_API_CALL", "应用内加载", params);
            }
        }
    }

    /**
     * 加载url
     * @param containerName
     * @param url
     * @param extData
     * @param task_type
     * @param context
     */
    public static void loadUrl(String containerName, String url, String extData, String task_type, Context context) {
        // Only the exact task_type "thirdWebView" takes the context path, and that value is also
        // passed to runTask as its second argument while extData is dropped. Any other value,
        // including null, falls back to the SDK-gated three-argument loadUrl and ignores context.
        if (TextUtils.equals("thirdWebView", task_type)) {
            if (!TextUtils.isEmpty(containerName)) {
                AlibcBaseContainer container = containers.get(containerName);
                if (container != null) {
                    container.runTask(url, task_type, context);

                    Map<String, String> params = new HashMap<>();
                    params.put("type", containerName);
                    params.put("url", url);
                    AlibcLogger.flowLog("baichuan", "OPEN@APP_INNER_SUCCESS", "BC_API_CALL", "应用内加载", params);
                }
            }
        } else {
            loadUrl(containerName, url, extData);
        }
    }

    /**
     * 刷新页面
     * @param containerName
     */
    public static void reload(String containerName) {
        // Has no empty-name guard: unknown names are ignored, but a null name makes the map lookup
        // throw NullPointerException.
        AlibcBaseContainer container = containers.get(containerName);
        if (container != null) {
            container.reload();
        }
    }

    /**
     * 页面回退
     * @param containerName
     * @param isComponentTerminated
     */
    public static void goBack(String containerName, boolean isComponentTerminated) {
        // Forwards isComponentTerminated unchanged; an unregistered name does nothing.
        AlibcBaseContainer container = containers.get(containerName);
        if (container != null) {
            container.goBack(isComponentTerminated);
        }
    }

    /**
     * 关闭容器
     * @param containerName
     * @param tradeContext
     */
    public static void closeContainer(String containerName, AlibcTradeContext tradeContext) {
        // The closed container stays in the map, so later loadUrl or reload calls with this name
        // still reach the same instance.
        AlibcBaseContainer container = containers.get(containerName);
        if (container != null) {
            container.closeContainer();
        }
    }

}
