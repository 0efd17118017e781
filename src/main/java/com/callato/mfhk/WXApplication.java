package com.callato.mfhk;

import android.app.Application;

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

import org.apache.weex.WXSDKEngine;

/**
 * Starts what the screens rely on: context and flags, the Weex engine with the app's modules
 * and components, pay and analytics.
 */
public class WXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.init(this);
        SharedUtil.init(this);
        WXSDKEngine.initialize(this);
        WXSDKEngine.registerModule("event", WXEventModule.class);
        WXSDKEngine.registerModule("image", WXImageModule.class);
        WXSDKEngine.registerComponent("luck-draw", WXLuckDrawView.class);
        WXSDKEngine.registerComponent("record-view", WXRecordView.class);
        WXSDKEngine.registerComponent("record-view-x", WXRecordViewX.class);
        WXSDKEngine.registerComponent("gradient-text", WXGradientTextView.class);
        WXSDKEngine.registerComponent("shadow-box", ShadowBoxView.class);
        WXPayUtil.getInstance().init(this);
        HuaweiUtil.init(this);
    }
}
