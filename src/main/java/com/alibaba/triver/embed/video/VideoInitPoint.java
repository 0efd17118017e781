/*
 * Registers TriverEmbedVideoView under the embed-view name "video" whenever an app starts, so page
 * video elements are rendered by it. If that throws, the catch logs the exception and makes the
 * same registration again outside any guard.
 */
package com.alibaba.triver.embed.video;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.fullscreenvideo.TriverEmbedVideoView;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;

import java.io.Serializable;

public class VideoInitPoint implements AppStartPoint, Serializable{
    @Override
    public void onAppStart(App app) {
        try {
            // The provider takes the view class as its canonical name string.
            WVEmbedViewProvider.registerEmebedView("video", TriverEmbedVideoView.class.getCanonicalName());
            RVLogger.e("VideoInitPoint", "use TRiver default video");
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("VideoInitPoint", "TriverEmbedTBVideoView class not found : " + e.getMessage());
            WVEmbedViewProvider.registerEmebedView("video", TriverEmbedVideoView.class.getCanonicalName());
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
