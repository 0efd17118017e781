/*
 * Decides, on a back press, whether the page first gets a closeWindow event or the app exits at
 * once. onGoBack either calls the subclass's performExit directly, or records the callback and
 * send time in the shared BridgeCallback2 and sends closeWindow to the app. The render's reply
 * then clears the waiting flag. It either swallows the exit, when the reply asks to prevent and
 * the app is on the configured access list, or posts performExit to the UI executor.
 */
package com.alibaba.triver.app;

import android.text.TextUtils;

import com.alibaba.ariver.app.AppUtils;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.utils.CommonUtils;

import java.util.Map;

/**
 * 返回事件触发时，决定抛给前端处理或者直接关闭
 */
public abstract class ClosePerform {

    private static final String LOG_TAG = "AriverEngine:ClosePerform";

    private App app;
    private AppModel appModel;
    private Boolean closeWindowConfig = null;
    private BridgeCallback2 bridgeCallback = new BridgeCallback2();

    public ClosePerform(App app) {
        this.app = app;
        if (app != null) {
            appModel = app.getData(AppModel.class);
        }
    }

    /**
     * Reads the closeWindowAccessList entry of the triver_white_list_config group as a JSON array.
     * It returns true only when that array holds this app's id; a null app, a missing or empty
     * entry, or any exception while reading or parsing gives false.
     */
    protected boolean isCloseWindowInterceptEnabled() {
        if (app == null) {
            return false;
        }

        try {
            Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if ( null != configMap) {
                String access = configMap.get("closeWindowAccessList");
                if (!TextUtils.isEmpty(access)) {
                    JSONArray accessList = JSON.parseArray(access);
                    if (accessList != null) {
                        return accessList.contains(app.getAppId());
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("Triver:CloseWindowPerform", "enableInterceptBack() getAccessList error", e);
        }
        return false;
    }

    /**
     * 处理物理返回键的事件,通过回调方式返回执行结果
     */
    public void onGoBack(GoBackCallback goBackCallback) {

        long now = System.currentTimeMillis();
        //等待前端回调中，或距上次发送不超过500ms时直接退出
        boolean bridgeNonExist = bridgeCallback.waitingForRender;
        // lastSendTime starts at 0, so the first press sees a very large gap and goes to the
        // render; a second press 300 ms after a send gives 300 <= 500 and exits directly.
        long timePassedFromLastSend = now - bridgeCallback.lastSendTime;
        boolean sentRecently = timePassedFromLastSend <= 500;
        if (bridgeNonExist || sentRecently) {
            RVLogger.d(LOG_TAG, "ignore bridge, perform exit!");
            performExit(goBackCallback);
        } else {
            RVLogger.d(LOG_TAG, "send closeWindow event to bridge!");
            // The pending state is recorded before sending, so a further press or the reply sees
            // it even if the reply comes back quickly.
            bridgeCallback.waitingForRender = true;
            bridgeCallback.lastSendTime = now;
            bridgeCallback.setGoBackCallback(goBackCallback);
            sendCloseWindowToApp();
        }
    }

    private void sendCloseWindowToApp() {
        AppUtils.sendToApp(app, "closeWindow", null, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject params) {
                if (bridgeCallback != null) {
                    bridgeCallback.onCallBack(params);
                }
            }
        });
    }


    protected abstract void performExit(GoBackCallback goBackCallback);

    /**
     * Reply handler shared across presses: waitingForRender stays true from a send until the
     * render answers, and while it is true every further press exits directly.
     */
    public class BridgeCallback2 implements
            SendToRenderCallback {

        public boolean waitingForRender = false;
        public long lastSendTime = 0;
        public GoBackCallback goBackCallback;

        public void setGoBackCallback(GoBackCallback goBackCallback) {
            this.goBackCallback = goBackCallback;
        }

        @Override
        public void onCallBack(JSONObject params) {
            waitingForRender = false;
            boolean prevented = false;
            // When unableCloseWindowEventIntercept is on, the prevent flags are not read and every
            // reply leads to an exit.
            if (!CommonUtils.unableCloseWindowEventIntercept()) {
                prevented = JSONUtils.getBoolean(params, "prevent", false)
                          || JSONUtils.getBoolean(params, "prevented", false);

                if (closeWindowConfig == null) {
                    //读一次，后面不再更新
                    closeWindowConfig = isCloseWindowInterceptEnabled();
                }
                RVLogger.d(LOG_TAG, "closeWindow event prevent " + prevented + " with cfgOpen: " + closeWindowConfig);
                // Both conditions are needed: a prevent from an app not on the access list still
                // exits.
                if (prevented && closeWindowConfig) {
                    //处理，阻止事件
                    return;
                }
            }
            //通知UI线程退出
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    performExit(goBackCallback);
                }
            });
        }

    }
}
