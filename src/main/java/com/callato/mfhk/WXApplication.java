/*
 * Runs at process start and prepares shared services before any screen appears. The context and
 * preference helpers come first. Next the Weex engine starts and the app's modules and custom
 * element tags are registered. The pay and Huawei helpers follow, and last the trade SDK starts
 * asynchronously, with its outcome only logged.
 */
package com.callato.mfhk;

import android.app.Application;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.callato.mfhk.extend.WXEventModule;
import com.callato.mfhk.extend.WXImageModule;
import com.callato.mfhk.util.ContextUtil;
import com.callato.mfhk.util.HuaweiUtil;
import com.callato.mfhk.util.SharedUtil;
import com.callato.mfhk.util.WXPayUtil;
import com.callato.mfhk.widget.ShadowBoxView;
import com.callato.mfhk.widget.WXGradientTextView;
import com.callato.mfhk.widget.WXLuckDrawView;
import com.callato.mfhk.widget.WXRecordView;
import com.callato.mfhk.widget.WXRecordViewX;
import com.renvoro.nb_trade.callback.AlibcTradeInitCallback;
import com.renvoro.nb_trade.core.AlibcTradeSDK;

import java.util.HashMap;

import org.apache.weex.WXSDKEngine;

/**
 * Starts what the screens rely on: context and flags, the Weex engine with the app's modules
 * and components, pay and analytics, and the trade SDK.
 */
public class WXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up first because other helpers, such as PicUtil, read the app context and stored
        // flags through them.
        ContextUtil.init(this);
        SharedUtil.init(this);
        WXSDKEngine.initialize(this);
        // These names are how Weex pages reach the modules (e.g. "event") and which element tags
        // they can use (e.g. "luck-draw"); renaming one breaks the pages that use it.
        WXSDKEngine.registerModule("event", WXEventModule.class);
        WXSDKEngine.registerModule("image", WXImageModule.class);
        WXSDKEngine.registerComponent("luck-draw", WXLuckDrawView.class);
        WXSDKEngine.registerComponent("record-view", WXRecordView.class);
        WXSDKEngine.registerComponent("record-view-x", WXRecordViewX.class);
        WXSDKEngine.registerComponent("gradient-text", WXGradientTextView.class);
        WXSDKEngine.registerComponent("shadow-box", ShadowBoxView.class);
        WXPayUtil.getInstance().init(this);
        HuaweiUtil.init(this);
        // Initialization continues in the background; success and failure only write a log line
        // with the code and message, and nothing else is notified.
        AlibcTradeSDK.asyncInit(this, new HashMap<>(), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                AlibcLogger.i("WXApplication", "trade SDK init success");
            }

            @Override
            public void onFailure(int code, String msg) {
                AlibcLogger.e("WXApplication", "trade SDK init fail: code = " + code + ", msg = " + msg);
            }
        });
    }
}
