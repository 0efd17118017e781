/*
 * On app start, registers the embed view class for the "live-player" tag with WVEmbedViewProvider,
 * then tries to register the "live-pusher" tag as well. The two registrations sit in separate try
 * blocks, so a failure in the first is only logged and the second is still attempted.
 */
package com.alibaba.triver.tblive;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;
import com.taobao.media.TriverEmbedLiveView;

import java.io.Serializable;

/**
 * Registers the live player and, when available, the live pusher embed views on app start.
 */
public class TBLiveInitPoint implements AppStartPoint, Serializable {

    public static final String TAOLIVE_SHOW_MINILIVE_ACTION = "com.taobao.taolive.miniLiveRoom.action";

    public TBLiveInitPoint() {
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onAppStart(App app) {
        try {
            WVEmbedViewProvider.registerEmebedView("live-player", TriverEmbedLiveView.class.getCanonicalName());
        } catch (Throwable ignore) {
            RVLogger.w("TBLiveInitPoint", Log.getStackTraceString(ignore));
        }
        Class triverPusherClazz = null;
        // The pusher view is looked up by name at run time, so a build without that class still
        // starts; the resulting exception is caught and logged, and the tag is not registered.
        try {
            triverPusherClazz = Class.forName("com.taobao.embedpush.TriverEmbedLivePusherView");
            if(triverPusherClazz == null) {
                return;
            }
            WVEmbedViewProvider.registerEmebedView("live-pusher", triverPusherClazz.getCanonicalName());
            RVLogger.e("TBLiveInitPoint", "use TriverEmbedLivePusher");
        } catch (Throwable ignore) {
            RVLogger.w(Log.getStackTraceString(ignore));
            RVLogger.e("TBLiveInitPoint", "TriverEmbedLivePusherView class not found : " +ignore.getMessage());
        }
    }

}
