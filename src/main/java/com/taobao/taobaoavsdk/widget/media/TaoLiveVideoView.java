package com.taobao.taobaoavsdk.widget.media;

import android.os.Build;

/**
 * The live video view; its render views read the SDK level from which a SurfaceTexture is reused.
 */
public class TaoLiveVideoView {
    /** TextureView.setSurfaceTexture, which the reuse calls, came with this level. */
    public static final int SURFACE_REUSE_SDK_INT = Build.VERSION_CODES.JELLY_BEAN;
}
